/*
 * Reads a whole file into a lowercase hex string, or returns null when opening or reading fails.
 */
package com.calrotia.facilitate.util;

import com.calrotia.facilitate.entity.Order;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;

public class JsonUtils {

	public static String orderToJson(Order order) {
		return null;
	}


	public static String FileToString(File file) {
		FileInputStream fis = null;
		String picToString = null;
		try {
			fis = new FileInputStream(file);
			// The buffer is sized from available() and filled with one read; the stream is closed
			// in finally whether or not the read succeeded.
			byte[] bfile = new byte[fis.available()];

			fis.read(bfile);
			picToString = new String(Hex.encodeHex(bfile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return picToString;
	}
}
