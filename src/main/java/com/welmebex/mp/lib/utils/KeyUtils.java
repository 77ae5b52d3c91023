/*
 * Signs request strings with HMAC-MD5 keyed by Constant.md5Key, checks answer signatures by
 * recomputing them, and builds order ids.
 */
package com.welmebex.mp.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名工具：HMAC-MD5（密钥 Constant.md5Key，UTF-8），小写十六进制
 */
public class KeyUtils {

	/**
	 * 生成签名
	 */
	public static String getMD5Str(String str) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(Constant.md5Key.getBytes("UTF-8"), "HmacMD5"));
			byte[] b = mac.doFinal(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Each of the 16 bytes becomes two hex digits, so 10 gives 0a and a successful
				// result is 32 characters.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.i("KeyUtils", "sign failed: " + e);
			// Any failure, such as a null md5Key, yields an empty string rather than an exception.
			return "";
		}
	}

	/**
	 * 校验应答签名
	 */
	public static boolean getMd5ReStr(String str, String sign) {
		// A null sign gives false.
		return sign != null && sign.equalsIgnoreCase(getMD5Str(str));
	}

	/**
	 * 订单号：yyyyMMdd-商户号-HHmmss
	 */
	public static String createOrderID(String mid) {
		// One Date feeds both parts, so date and time are the same instant; Locale.US keeps the
		// digits ASCII.
		Date now = new Date();
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + "-" + mid + "-"
				+ new SimpleDateFormat("HHmmss", Locale.US).format(now);
	}
}
