/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.debug;

import java.util.HashSet;
import java.util.Set;

/**
 * Trace output switched by one-character flags. Flag '+' is on from the start; all others start
 * off.
 */
public class YeriDebug {

	private static final YeriDebug yeriDebug = new YeriDebug();

	private final Set<Character> enabledFlagSet = new HashSet<Character>();

	private YeriDebug() {
		enabledFlagSet.add('+');
	}

	public static YeriDebug getYeriDebug() {
		return yeriDebug;
	}

	public void setFlagEnabled(char flag, boolean enabled) {
		if (enabled) {
			enabledFlagSet.add(flag);
		} else {
			enabledFlagSet.remove(flag);
		}
	}

	/**
	 * Sets every character of the string as a flag.
	 */
	public void setFlagEnabled(String flags, boolean enabled) {
		for (char flag : flags.toCharArray()) {
			setFlagEnabled(flag, enabled);
		}
	}

	public void traceln(char flag, String message) {
		if (enabledFlagSet.contains(flag)) {
			System.out.println(message);
		}
	}

	public static void ASSERT(boolean condition) {
		if (!condition) {
			throw new AssertionError("Assertion failed");
		}
	}
}
