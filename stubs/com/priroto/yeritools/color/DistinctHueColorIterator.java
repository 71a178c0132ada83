/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.color;

import com.priroto.yeritools.math.FractalIterator;

import java.awt.Color;

/**
 * Colours whose hues come from the fractions of a FractalIterator, so neighbours differ.
 */
public class DistinctHueColorIterator {

	private final FractalIterator fractalIterator;
	private float saturation = 1.0f;

	public DistinctHueColorIterator(FractalIterator fractalIterator) {
		this.fractalIterator = fractalIterator;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public Color next() {
		float hue = fractalIterator.next().floatValue();
		return Color.getHSBColor(hue, saturation, 1.0f);
	}
}
