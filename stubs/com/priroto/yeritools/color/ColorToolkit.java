/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.color;

import java.awt.Color;

public class ColorToolkit {

	/**
	 * Six hex digits without '#', for example "CD4614".
	 */
	public static String getRGBString(Color color) {
		return String.format("%06X", color.getRGB() & 0xFFFFFF);
	}

	private ColorToolkit() {
	}
}
