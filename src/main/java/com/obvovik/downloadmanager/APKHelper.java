/*
 * Stores APK records in the private preferences file "apk_setting". Each field sits under its
 * prefix plus the record id, and a comma-joined id list under "apkList" names the records that
 * exist. saveApkList rewrites every given record and the id list in one commit. getApkList reads
 * the id list back, drops duplicate ids and rebuilds records, skipping ids whose id field is
 * missing.
 */
package com.obvovik.downloadmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class APKHelper{
	String tag = APKHelper.class.getSimpleName();
	private static final String SAVE_SETTING = "apk_setting";
	
	private SharedPreferences apkFileSettings = null;
	
	public APKHelper(Context context){
		apkFileSettings = context.getSharedPreferences(SAVE_SETTING, 0);
	}
	
		/**
		 * Builds e.g. "a,b," for ids a and b and trims the final comma to give "a,b". An empty
		 * list removes the id-list key, and a null list writes nothing.
		 */
		public void saveApkList(List<APKFile> taskList){
			if (taskList != null) {
				SharedPreferences.Editor editor = apkFileSettings.edit();
				String idList = "";
				for (APKFile apkFile : taskList) {
					addApk(editor,apkFile);
					idList += apkFile.id + ",";
				}
				if (idList != "") {
					idList = idList.substring(0, idList.length() - 1);
					editor.remove(APKList);
					editor.putString(APKList, idList);
				} else {
					editor.remove(APKList);
				}
				editor.commit();
			}
		}
		
		/**
		 * Writes only this record's fields; the id list is untouched, so getApkList will not
		 * return the record unless its id is already listed.
		 */
		public void AddApk(APKFile apkFile){
			SharedPreferences.Editor editor = apkFileSettings.edit();
			addApk(editor, apkFile);
			editor.commit();
		}
		
		public void RemoveApk(APKFile apkFile){
			SharedPreferences.Editor editor = apkFileSettings.edit();
			removeApk(editor, apkFile);
			editor.commit();

		}
		
		/**
		 * Returns an empty list, never null, when nothing is stored.
		 */
		public List<APKFile> getApkList() {
			List<APKFile> taskList = new ArrayList<APKFile>();
			String idList = apkFileSettings.getString(APKList, "");
			if (idList != null && idList.length() > 0) {
				String[] _ids = idList.split(",");
				String[] ids = array_unique(_ids);
				if (ids != null && ids.length > 0) {
					for (String s : ids) {
						APKFile apkFile = new APKFile();
						String id = apkFileSettings.getString(FIELD_ID + s, "");
						if (!TextUtils.isEmpty(id)) {
							apkFile.setApkId(id);
							apkFile.setTitle(apkFileSettings.getString(FIELD_Title + s, ""));
							apkFile.setSize(apkFileSettings.getLong(FIELD_Size + s, 0));
							apkFile.setSavePath(apkFileSettings.getString(FIELD_SavePath + s, ""));
							apkFile.setVersionCode(apkFileSettings.getInt(FIELD_VersionCode + s, 0));
							apkFile.setVersionName(apkFileSettings.getString(FIELD_VersionName + s, ""));
							apkFile.setPackageName(apkFileSettings.getString(FIELD_PackageName + s, ""));
							// The stored installed flag is not read back; every loaded record
							// starts as not installed.
							apkFile.setInstalled(false);
							taskList.add(apkFile);
						}
					}
				}
			}
			return taskList;
		}
		
		/**
		 * 去除相同的字符
		 */
		private static String[] array_unique(String[] items) {
			// Keeps the first occurrence of each id in order, e.g. ["a","b","a"] becomes
			// ["a","b"].
			List<String> list = new LinkedList<String>();
			for (int i = 0; i < items.length; i++) {
				if (!list.contains(items[i])) {
					list.add(items[i]);
				}
			}
			return (String[]) list.toArray(new String[list.size()]);
		}
		
		/**
		 * Clears the old fields first so a record is replaced whole. All changes go into the
		 * caller's editor and take effect only on its commit.
		 */
		private void addApk(SharedPreferences.Editor editor, APKFile apkFile) {
			Log.e(tag, "updateApk:" + apkFile);
			removeApk(editor, apkFile);
			editor.putString(FIELD_ID + apkFile.id, apkFile.id);
			editor.putString(FIELD_Title + apkFile.id, apkFile.getTitle());
			editor.putLong(FIELD_Size + apkFile.id, apkFile.getSize());
			editor.putString(FIELD_SavePath + apkFile.id, apkFile.getSavePath());
			editor.putInt(FIELD_VersionCode + apkFile.id, apkFile.getVersionCode());
			editor.putString(FIELD_VersionName + apkFile.id, apkFile.getVersionName());
			editor.putString(FIELD_PackageName + apkFile.id, apkFile.getPackageName());
			editor.putBoolean(FIELD_Installed + apkFile.id, apkFile.isInstalled());
		}
		
		private void removeApk(SharedPreferences.Editor editor, APKFile apkFile) {
			editor.remove(FIELD_ID + apkFile.id);
			editor.remove(FIELD_Title + apkFile.id);
			editor.remove(FIELD_Size + apkFile.id);
			editor.remove(FIELD_SavePath + apkFile.id);
			editor.remove(FIELD_VersionCode + apkFile.id);
			editor.remove(FIELD_VersionName + apkFile.id);
			editor.remove(FIELD_PackageName + apkFile.id);
			editor.remove(FIELD_Installed + apkFile.id);

		}
		
		private static final String FIELD_ID = "fID_";
		private static final String FIELD_Title = "fTitle_";
		private static final String FIELD_Size = "fSize_";
		private static final String FIELD_SavePath = "fSavePath_";
		private static final String FIELD_VersionCode = "fVersionCode_";
		private static final String FIELD_VersionName = "fVersionName_";
		private static final String FIELD_PackageName = "fPackageName_";
		private static final String FIELD_Installed = "fInstall_";
		
		private static final String APKList = "apkList";
}
