package com.obvovik.util;

import android.os.Environment;

import java.io.File;

/**
 * Files on the SD card. Paths given to the instance methods are relative to the SD card root.
 */
public class FileUtils {
	private String SDPATH = Environment.getExternalStorageDirectory() + "/";

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on the SD card.
	 */
	public static long getAvailableExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * Both paths are absolute.
	 */
	public static boolean rename(String from, String to) {
		return new File(from).renameTo(new File(to));
	}
}
