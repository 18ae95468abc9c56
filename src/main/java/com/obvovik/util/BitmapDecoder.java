package com.obvovik.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
	/**
	 * Decodes the resource subsampled by the largest power of 2 that keeps it at least
	 * reqWidth x reqHeight; 0 leaves that side unconstrained.
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		while ((reqWidth > 0 || reqHeight > 0)
				&& (reqWidth <= 0 || options.outWidth / (sampleSize * 2) >= reqWidth)
				&& (reqHeight <= 0 || options.outHeight / (sampleSize * 2) >= reqHeight)) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap getBitmapFromResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}
}
