package com.calrotia.facilitate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.calrotia.facilitate.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	/** Longest side of a picture saved for upload. */
	private static final int MAX_SIDE = 1280;

	/** A camera intent that writes the photo to a new file in the app's picture folder. */
	public static Intent takeBigPicture(Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newImageFile(context)));
		return intent;
	}

	/** The file path of the picture: data's Uri (gallery) or else the source intent's EXTRA_OUTPUT. */
	public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
		Uri uri = data != null ? data.getData() : null;
		if (uri == null && sourceIntent != null) {
			uri = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		}
		if (uri == null) {
			return null;
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			return null;
		}
		return uri.getPath();
	}

	/** Decodes src, scales it down to at most MAX_SIDE pixels and writes it as JPEG to destPath; null on failure. */
	public static String saveBitmapToFile(File src, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		try {
			FileOutputStream out = new FileOutputStream(destPath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return destPath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			bitmap.recycle();
		}
	}

	/** Opens the camera (request code 5001); the photo goes to Constants.IMAGE_URI_FROM_CAMERA. */
	public static void openCameraImage(Activity activity) {
		Constants.IMAGE_URI_FROM_CAMERA = Uri.fromFile(newImageFile(activity));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Constants.IMAGE_URI_FROM_CAMERA);
		activity.startActivityForResult(intent, 5001);
	}

	/** Opens the gallery to pick a picture (request code 5002). */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 5002);
	}

	private static File newImageFile(Context context) {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
