/*
 * Returns the ten digits 0 to 9 as strings, each exactly once, in a new random order on every
 * call.
 */
package com.welmebex.mp.lib.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardUtils {

	/**
	 * 乱序的 0-9，用于密码键盘
	 */
	public static List<String> getShuffledDigits() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			list.add(String.valueOf(i));
		}
		Collections.shuffle(list);
		return list;
	}
}
