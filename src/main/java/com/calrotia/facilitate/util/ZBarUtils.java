/*
 * Renders text as a square QR code bitmap with ZXing, sized in density-independent pixels. Empty
 * or null text and encoder failures both give null.
 */
package com.calrotia.facilitate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class ZBarUtils {

	/** A QR code of the text, 240dp square; null for empty text. */
	public static Bitmap createImage(Context context, String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		// The side is 240dp in pixels, e.g. 720 pixels at density 3.
		int size = (int) (240 * context.getResources().getDisplayMetrics().density);
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A one-module quiet zone around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// The matrix is read as (x, y), and the pixel array is filled row by row, so
					// the index is y * size + x.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
