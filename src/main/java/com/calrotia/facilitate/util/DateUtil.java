/*
 * Formats a Date as year-month-day text, using a new formatter on each call.
 */
package com.calrotia.facilitate.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The date as "yyyy-MM-dd". */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
