package com.calrotia.facilitate.util;

import android.util.Log;

public class LogUtil {
	/**
	 * Messages below LEVEL are dropped. With DEBUG as the default, VERBOSE never prints unless
	 * LEVEL is lowered.
	 */
	public static int LEVEL = Log.DEBUG;

	/**
	 * Send a DEBUG log message
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		LogUtil.log(Log.DEBUG, tag, msg);
	}

	/**
	 * Send an INFO log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		LogUtil.log(Log.INFO, tag, msg);
	}

	/**
	 * Send a WARN log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		LogUtil.log(Log.WARN, tag, msg);
	}

	/**
	 * Send an ERROR log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		LogUtil.log(Log.ERROR, tag, msg);
	}

	/**
	 * what level to print
	 * 
	 * @param level
	 * @param tag
	 * @param msg
	 */
	public static void log(int level, String tag, String msg) {
		if (level < LogUtil.LEVEL)
			return;
		else {
			// Every message is prefixed with "[Facilitate]". The tag is left unchanged.
			String pre = "[Facilitate]";
			StringBuffer sb = new StringBuffer();
			sb.append(pre);
			sb.append(msg);
			msg = sb.toString();
			if (level == Log.DEBUG)
				Log.d(tag, msg);
			if (level == Log.INFO)
				Log.i(tag, msg);
			if (level == Log.ERROR)
				Log.e(tag, msg);
			// WARN and VERBOSE are written through Log.e, so they appear at error priority.
			if (level == Log.WARN)
				Log.e(tag, msg);
			if (level == Log.VERBOSE)
				Log.e(tag, msg);
		}
	}
}
