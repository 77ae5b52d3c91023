/*
 * Reads a stream to its end in 4 KB chunks and decodes it as UTF-8. The stream is closed in every
 * case, and a read error returns an empty string, dropping whatever was read.
 */
package com.welmebex.mp.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ToolsUtil {

	/**
	 * 读出整个流（UTF-8）并关闭
	 */
	public static String readAssets(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		try {
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
