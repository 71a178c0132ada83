/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StatisticsToolkit {

	public enum PredicateQuantifier {
		ALL
	}

	/**
	 * -1, 0 or 1 by the sign of the value.
	 */
	public static int getCompareValue(double value) {
		return (int) Math.signum(value);
	}

	/**
	 * Rounded to 10^exponent: (12.34567, -2) gives "12.35".
	 */
	public static String getRoundedString(double value, int exponent) {
		return BigDecimal.valueOf(value).setScale(-exponent, RoundingMode.HALF_UP).toPlainString();
	}

	private StatisticsToolkit() {
	}
}
