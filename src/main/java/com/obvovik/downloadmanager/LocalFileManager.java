/*
 * Lists the files directly inside a directory on external storage whose names end in a given
 * suffix, and wraps each one in a LocalMediaFile. Videos and music are looked for in the storage
 * root, and APKs in DownloadManager.App, which is created first if it is absent.
 */
package com.obvovik.downloadmanager;

import android.os.Environment;
import android.util.Log;

import com.obvovik.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileManager {

	/**
	 * 视频
	 */
	public static List<LocalMediaFile> getVideoFiles() {
		return getFiles("", ".mp4");
	}

	/**
	 * 音频
	 */
	public static List<LocalMediaFile> getMusicFiles() {
		return getFiles("", ".mp3");
	}

	/**
	 * 安装包
	 */
	public static List<LocalMediaFile> getApkFiles() {
		FileUtils futil = new FileUtils();
		String downloadDir = DownloadManager.App;
		if (!futil.isFileExist(downloadDir)) {
			futil.createSDDir(downloadDir);
		}
		return getFiles(downloadDir, ".apk");
	}

	/**
	 * 获取SD卡目录下指定后缀的文件
	 * 
	 * @param dir 相对SD卡根目录的目录
	 * @param suffix 文件后缀
	 */
	private static List<LocalMediaFile> getFiles(String dir, String suffix) {
		List<LocalMediaFile> localMediaFiles = new ArrayList<LocalMediaFile>();
		String SDPATH = Environment.getExternalStorageDirectory() + "/";
		File file = new File(SDPATH + dir);
		// Only direct children are examined, and a missing directory yields an empty list.
		if (file != null && file.exists() && file.isDirectory()) {
			File[] flist = file.listFiles();
			if (flist != null) {
				for (File f : flist) {
					if (f.isFile() && isSuffix(f.getName(), suffix)) {
						LocalMediaFile mediaFile = new LocalMediaFile();
						mediaFile.path = f.getPath();
						mediaFile.title = f.getName();
						mediaFile.filesize = f.length();
						mediaFile.suffix = suffix;
						// replace is case-sensitive: "clip.mp4" gives the id "clip", but
						// "CLIP.MP4", which isSuffix accepts, keeps its full name as the id.
						mediaFile.id = f.getName().replace(suffix, "");
						localMediaFiles.add(mediaFile);
					}
				}
			}
		}
		Log.d("", "local========================");
		Log.d("", "local========================" + localMediaFiles.size());
		return localMediaFiles;
	}

	private static boolean isSuffix(String filePath, String suffix) {
		boolean res = false;
		if (filePath != null) {
			int pos = filePath.lastIndexOf(".");
			// pos > 0 rejects names with no dot, as well as names whose last dot is the first
			// character, such as ".mp3".
			if (pos > 0) {
				String _suffix = filePath.substring(pos);
				if (_suffix.equalsIgnoreCase(suffix)) {
					res = true;
				}
			}
		}
		return res;
	}

}
