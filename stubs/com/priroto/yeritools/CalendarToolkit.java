/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CalendarToolkit {

	/**
	 * Year, month and day without separators, for example "20261218".
	 */
	public static DateFormat YERI_DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	private CalendarToolkit() {
	}
}
