/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools;

public class YeriToolkit {

	/**
	 * Changes the given object in place.
	 */
	public interface Modifier<T> {
		void modify(T t);
	}

	/**
	 * True for "true", "yes", "y" and "1" in any case; anything else, null included, is false.
	 */
	public static boolean parseBoolean(String s) {
		if (s == null) {
			return false;
		}
		String value = s.trim().toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals("y") || value.equals("1");
	}

	private YeriToolkit() {
	}
}
