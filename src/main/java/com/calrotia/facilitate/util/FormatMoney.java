/*
 * Formats amounts as currency strings, converting fen to yuan where the input is a string, and
 * masks card numbers. The money methods share one rule: above 1000 the grouping pattern applies,
 * otherwise plain two decimals.
 */
package com.calrotia.facilitate.util;

import java.text.DecimalFormat;

public class FormatMoney {

	/**
	 * 格式化金额为 几千几百元
	 */
	public static String fromatMoney(Double money) {
		String style = "";
		DecimalFormat df = new DecimalFormat();
		// Exactly 1000 takes the plain branch: 1000 gives "1000.00", while 1234.5 gives
		// "1,234.50". The argument must not be null, since it is unboxed.
		if (money > 1000) {
			 style = "0,000.00";
			df.applyPattern(style);
		} else {
			 style = "0.00";
			df.applyPattern(style);
		}
		return "¥ " + df.format(money);
	}
	/**
	 * 格式化金额为 几千几百元
	 */
	public static String fromatMoneyString(Double money) {
		String style = "";
		DecimalFormat df = new DecimalFormat();
		if (money >1000) {
			 style = "0,000.00";
			df.applyPattern(style);
		} else {
			 style = "0.00";
			df.applyPattern(style);
		}
		return df.format(money);
	}

	/**
	 * double 类型的金额转为两位小数的字符串
	 * 
	 * @param d
	 * @return
	 */
	public static String formatMoneyToString(Double d) {
		// The pattern requires no integer digit, so 0.5 becomes ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(d);
	}

	/**
	 * 格式化金额为 几千几百元
	 */
	public static String fromatMoneyStrng2(String m) {
		String style = "";
		DecimalFormat df = new DecimalFormat();
		// Input is in fen: "123456" becomes 1234.56 and then "¥1,234.56".
		Double money = Double.parseDouble(m) / 100;
		if (money > 1000) {
			 style = "0,000.00";
			df.applyPattern(style);
		} else  {
			 style = "0.00";
			df.applyPattern(style);
		}
		return "¥" + df.format(money);
	}

	/**
	 * 格式化金额为 几千几百元(字符串)
	 */
	public static String fromatMoneyStrng3(String money) {

		return "¥" + money;
	}

	/***
	 * 格式化 银行卡卡号
	 * 
	 * @param cardNo
	 * @return
	 */
	public static String fromatCardNum(String cardNo) {
		String mCardNo = "";
		if (cardNo!=null&&!cardNo.equals("")) {
			// Keeps six leading and four trailing characters around five stars, whatever the
			// length; the input needs at least six characters.
			mCardNo = cardNo.substring(0, 6) + "*****" + cardNo.substring(cardNo.length() - 4);
		}
		return mCardNo;
	}

	/**
	 * 格式化验收sn
	 * 
	 * @param m
	 * @return
	 */
	public static String fromatACKSN(String m) {
		String sn = "";
		// Drops only the character at index 3, so "ABCDEFG" gives "ABCEFG"; the input needs at
		// least four characters.
		String tail = m.substring(4, m.length());
		sn = m.substring(0, 3) + tail;
		return sn;
	}

	/**
	 * 格式化金额为 两位小数点形式(分为单位)
	 */
	public static String formatFenToYuan(String m) {
		String money = "";
		// Null or blank input gives "¥0.00" instead of being parsed.
		if (m != null && !m.trim().equals("")) {
			String style = "";
			DecimalFormat df = new DecimalFormat();
			Double money_double = Double.parseDouble(m) / 100;
			if (money_double > 1000) {
				 style = "0,000.00";
				df.applyPattern(style);
			} else  {
				 style = "0.00";
				df.applyPattern(style);
			}

			money = "¥" + df.format(money_double);
		} else {
			money = "¥0.00";
		}
		return money;
	}

	/***
	 * 格式化 银行卡卡号
	 * 
	 * @param cardnum
	 * @return
	 */
	public static String formatCardNumber(String cardnum) {
		String mCardNo = "";
		if (cardnum != null && !cardnum.equals("")) {
			// A 16-digit number gives four digits, eight stars and four digits. The input needs at
			// least four characters; below eight the star count is negative and numberXing returns
			// an empty string.
			mCardNo = cardnum.substring(0, 4) + numberXing(cardnum.length() - 8) + cardnum.substring(cardnum.length() - 4);
		}
		return mCardNo;
	}

	/***
	 * 获得 len个 * 的字符串
	 * 
	 * @param len
	 * @return
	 */
	public static String numberXing(int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			sb.append("*");
		}
		return sb.toString();
	}

	public static String editText(String num) {
		LogUtil.e("num", num);
		// Adds a zero before a leading point, so ".5" parses as 0.5; the input must not be empty.
		if (num.substring(0, 1).equals(".")) {
			num = "0" + num;
		}
		// Yuan to fen, rounded to the nearest fen: "1.5" gives 150, "0.29" gives 29.
		int m = (int) Math.round(Double.parseDouble(num) * 100);

		return m + "";
	}
}
