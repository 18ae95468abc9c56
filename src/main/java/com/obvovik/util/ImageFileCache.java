/*
 * Keeps downloaded bitmaps as PNG files on external storage under a name derived from the URL.
 * getImage reads a file back, and saveBitmap writes one.
 */
package com.obvovik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of downloaded images in "小娱连/cache/" on the SD card, one PNG file per URL.
 */
public class ImageFileCache {
	private final File dir = new File(Environment.getExternalStorageDirectory(), "小娱连/cache");

	private File file(String url) {
		// The name is the hex hashCode plus the URL length: a 20-character URL with hash 255 gives
		// "ff_20.png". Two URLs with the same hash and length share a file.
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
	}

	/**
	 * null when the image is not cached.
	 */
	public Bitmap getImage(String url) {
		try {
			InputStream in = new FileInputStream(file(url));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, so an image that was never cached comes
			// back null.
			return null;
		}
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		// Nothing is written when storage is not mounted or the directory cannot be created.
		if (bitmap == null || !FileUtils.externalMemoryAvailable() || !(dir.isDirectory() || dir.mkdirs())) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(file(url));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
