/*
 * Plain record of one scanned local file, filled by LocalFileManager.
 */
package com.obvovik.downloadmanager;

public class LocalMediaFile {
	public String id = null;
	public String title = null;
	public String path = null; // 保存路径
	public long filesize = 0l;
	public String suffix = "";
}
