/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.math;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields count fractions in [0, 1), each new one halving the largest gap left: 0, 1/2, 1/4, 3/4,
 * 1/8, 3/8 and so on.
 */
public class FractalIterator implements Iterator<Double> {

	private final int count;
	private int index = 0;

	public FractalIterator(int count) {
		this.count = count;
	}

	@Override
	public boolean hasNext() {
		return index < count;
	}

	@Override
	public Double next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// The bits of the index mirrored behind the binary point.
		double fraction = 0;
		double unit = 0.5;
		for (int i = index++; i > 0; i >>= 1) {
			fraction += (i & 1) * unit;
			unit /= 2;
		}
		return fraction;
	}
}
