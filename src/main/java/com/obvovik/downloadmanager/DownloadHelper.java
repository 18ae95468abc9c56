/*
 * Persists DownloadTask records in the private preferences file "download_setting". Each field is
 * keyed by its prefix plus the task id, and a comma-joined id list under "downloadList" names the
 * stored tasks. remove and add commit field writes on their own. Only saveTaskList and removeTask
 * write the id list, so a task whose id is not in it is never returned by getTaskList.
 */
package com.obvovik.downloadmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
		private static final String SAVE_SETTING = "download_setting";

		
		private SharedPreferences downloadSettings = null;
		private Context mContext = null;
		public DownloadHelper(Context context){
			mContext = context;
			downloadSettings = context.getSharedPreferences(SAVE_SETTING, 0);
		}
		
		//持久化
		public void saveTaskList(List<DownloadTask> taskList){
			if (taskList != null) {
				SharedPreferences.Editor editor = downloadSettings.edit();
				String idList = "";
				// remove and add each commit their own editor, so task fields are stored before
				// the id list is committed at the end.
				for (DownloadTask task : taskList) {
					remove(task);
					add(task);
					idList += task.id + ",";
				}
				// For example, ids x and y give "x,y,", which is trimmed to "x,y"; an empty task
				// list removes the key instead.
				if (idList != "") {
					idList = idList.substring(0, idList.length() - 1);
					editor.remove(DOWNLOADList);
					editor.putString(DOWNLOADList, idList);
				} else {
					editor.remove(DOWNLOADList);
				}
				editor.commit();
			}
		}
		
		/**
		 * Returns null, not an empty list, when no id list is stored. Ids are not deduplicated,
		 * and missing fields come back as "" or 0.
		 */
		public List<DownloadTask> getTaskList(){
			String idList = downloadSettings.getString(DOWNLOADList, "");
			if (idList != null && idList.length() > 0) {
				String[] ids = idList.split(",");
				if (ids != null && ids.length > 0) {
					List<DownloadTask> list = new ArrayList<DownloadTask>();
					for (String s : ids) {
						DownloadTask task = new DownloadTask();
						task.id=downloadSettings.getString(FIELD_ID + s, "");
						task.name=downloadSettings.getString(FIELD_Title + s, "");
						task.cover=downloadSettings.getString(FIELD_Cover + s, "");
						task.totalSize=downloadSettings.getLong(FIELD_TotalSize + s, 0);
						task.currentSize=downloadSettings.getLong(FIELD_CurrentSize + s, 0);
						task.downloadPath=downloadSettings.getString(FIELD_DownloadPath + s, "");
						task.savePath=downloadSettings.getString(FIELD_SavePath + s, "");
						task.status=downloadSettings.getInt(FIELD_Status + s, 0);
						list.add(task);
					}
					return list;
				}
			}
			return null;
		}
		
		/**
		 * Deletes the task's fields, then rebuilds the id list without its id and without empty
		 * pieces. For example, "a,b,c" minus b gives "a,c", and the key is removed once no ids
		 * remain.
		 */
		public void removeTask(DownloadTask task){
			remove(task);
			String idList = downloadSettings.getString(DOWNLOADList, "");
			String newList = "";
			if (idList != null) {
				for (String s : idList.split(",")) {
					if (s.length() > 0 && !s.equals(task.id)) {
						newList += s + ",";
					}
				}
			}
			SharedPreferences.Editor editor = downloadSettings.edit();
			if (newList.length() > 0) {
				editor.putString(DOWNLOADList, newList.substring(0, newList.length() - 1));
			} else {
				editor.remove(DOWNLOADList);
			}
			editor.commit();
		}
		
		/**
		 * Rewrites all fields in two separate commits and leaves the id list unchanged.
		 */
		public void updateTask(DownloadTask task){
			remove(task);
			add(task);
		}
		
		/**
		 * Rewrites only the total and current size fields in one commit, leaving the rest of the
		 * record as stored.
		 */
		public void updateTaskCurrentSize(DownloadTask task){
			SharedPreferences.Editor editor = downloadSettings.edit();
			editor.remove(FIELD_TotalSize + task.id);
			editor.putLong(FIELD_TotalSize+task.id, task.totalSize);
			editor.remove(FIELD_CurrentSize + task.id);
			editor.putLong(FIELD_CurrentSize+task.id, task.currentSize);
			editor.commit();
		}
		
		private void remove(DownloadTask task) {
			SharedPreferences.Editor editor = downloadSettings.edit();
			editor.remove(FIELD_ID + task.id);
			editor.remove(FIELD_Title + task.id);
			editor.remove(FIELD_Cover + task.id);
			editor.remove(FIELD_TotalSize + task.id);
			editor.remove(FIELD_CurrentSize + task.id);
			editor.remove(FIELD_DownloadPath + task.id);
			editor.remove(FIELD_SavePath + task.id);
			editor.remove(FIELD_Status + task.id);
			editor.commit();
		}
		
		private void add(DownloadTask task) {
			SharedPreferences.Editor editor = downloadSettings.edit();
			editor.putString(FIELD_ID+task.id, task.id);
			editor.putString(FIELD_Title+task.id, task.name);
			editor.putString(FIELD_Cover+task.id, task.cover);
			editor.putLong(FIELD_TotalSize+task.id, task.totalSize);
			editor.putLong(FIELD_CurrentSize+task.id, task.currentSize);
			editor.putString(FIELD_DownloadPath+task.id, task.downloadPath);
			editor.putString(FIELD_SavePath+task.id, task.savePath);
			editor.putInt(FIELD_Status+task.id, task.status);
			editor.commit();
		}
		
		private static final String FIELD_ID = "fID_";
		private static final String FIELD_Title = "fTitle_";
		private static final String FIELD_Cover = "fCover_";
		private static final String FIELD_TotalSize = "fTSize_";
		private static final String FIELD_CurrentSize = "fCSize_";
		private static final String FIELD_DownloadPath = "fDPath_";
		private static final String FIELD_SavePath = "fSPath_";
		private static final String FIELD_Status = "fStatus_";


		private static final String DOWNLOADList = "downloadList";
}
