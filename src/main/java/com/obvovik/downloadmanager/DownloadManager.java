/*
 * Keeps the app's download queue: an ordered list of DownloadTask objects that is restored from
 * and saved through DownloadHelper. start() lets a task link only while fewer than two tasks hold
 * status 3 or 0, and status 2 marks a task as waiting for a slot. addTask, removeTask and
 * completedTask each update taskList, save it through the helper and notify both listener lists.
 * Tasks report back through the DownloadTaskListener methods at the bottom. Progress is persisted
 * and forwarded, while completion renames the partial file, registers it as an APK with the
 * application, drops the task and hands its slot to the first waiting task.
 */
package com.obvovik.downloadmanager;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obvovik.util.FileUtils;
import com.obvovik.xiaoyulian.application.XYApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager implements DownloadTask.DownloadTaskListener{
	
	static final String tag = "DownloadManager";
	/**
	 * Resolved once when the class loads, with a trailing slash so relative directories such as
	 * ROOTDIR can be appended directly.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath()+"/";  //获取SD卡根目录
	public static final String ROOTDIR = "小娱连/";
	/**
	 * Relative to the SD card root; LocalFileManager scans this directory for APK files and
	 * creates it when absent.
	 */
	public static final String App = ROOTDIR+"应用/";
	private XYApplication mapp;
	private DownloadHelper downloadHelper = null;
	/**
	 * Order matters: stop, removeTask and completedTask promote the first status-2 task in this
	 * list, and getTaskList hands out this same list object.
	 */
	private List<DownloadTask> taskList = new ArrayList<DownloadTask>();
	private Context mContext;
	/**
	 * Registration goes through contains checks in setListener and setCountListener, so adding the
	 * same object twice still notifies it once.
	 */
	private List<DownloadManagerlistener> dManagerlistener = new ArrayList<DownloadManagerlistener>();
	private List<DownloadManagerCountListener> listListeners = new ArrayList<DownloadManagerCountListener>();
	
	public interface DownloadManagerlistener {
		public void taskDownload(DownloadTask task);
		
		public void taskAdd(DownloadTask task);
		
		public void taskRemove();
		
		public void taskErr(DownloadTask task, String error);
	}
	
	public interface DownloadManagerCountListener{
		public void taskCount(int count);
	}
	
	/**
	 * The helper is created before loadTasks runs, because loadTasks reads the saved list through
	 * it.
	 */
	public DownloadManager(Context mContext,XYApplication mapp) {
		this.mContext = mContext;
		this.mapp = mapp;
		downloadHelper = new DownloadHelper(mContext);
		loadTasks();
	}
	
	public void setListener(DownloadManagerlistener l) {
		if (!dManagerlistener.contains(l)) {
			dManagerlistener.add(l);
		}
	}
	
	public void removeListener(DownloadManagerlistener l) {
		if (dManagerlistener.contains(l)) {
			dManagerlistener.remove(l);
		}
	}
	
	public void setCountListener(DownloadManagerCountListener l) {
		if (!listListeners.contains(l)) {
			listListeners.add(l);
		}
	}
	
	public void removeCountListener(DownloadManagerCountListener l) {
		if (listListeners.contains(l)) {
			listListeners.remove(l);
		}
	}
	
	/**
	 * Each restored task is set to status 2 and gets this manager as its listener. start() looks
	 * the task up by id in taskList, so the task is added to taskList before that call.
	 */
	private void loadTasks(){
		DownloadTask task;
		if(downloadHelper!=null){
			List<DownloadTask> list = downloadHelper.getTaskList();
			if(list != null){
				taskList.clear();
				for (Iterator<DownloadTask> iterator = list.iterator(); iterator.hasNext();) {
					task = (DownloadTask) iterator.next();
					task.setListener(this);
					task.setStatus(2);
					taskList.add(task);
					start(task.id);
				}
			}
		}
	}
	
	public List<DownloadTask> getTaskList(){
		return taskList;
	}
	
	/**
	 * Expects the keys id, name and cover. A task whose id is already in taskList only raises a
	 * toast; nothing is added, saved or started.
	 */
	public void addTask(Map<String,String> newtask){
		Log.d("Jpwang", "addTask==========");
		boolean isexist = false;
		DownloadTask task;
		if (taskList.size()>0) {
			for (Iterator<DownloadTask> iterator = taskList.iterator(); iterator.hasNext();) {
				task = (DownloadTask) iterator.next();
				if (task.id.equals(newtask.get("id"))) {
					isexist = true;
					break;
				}
			}
		}
		if (isexist) {
			Toast.makeText(mContext, "该内容正在下载，可在下载中查看",Toast.LENGTH_LONG).show();
		}else {
			task = new DownloadTask();
			task.setId(newtask.get("id"));
			task.setName(newtask.get("name"));
			task.setCover(newtask.get("cover"));
			// New tasks begin waiting and are saved before any listener hears of them, so the
			// helper already holds the new entry during taskAdd.
			task.setStatus(2);
			task.setListener(this);
			taskList.add(task);
			if(downloadHelper!=null){
				downloadHelper.saveTaskList(taskList);
			}
			if(dManagerlistener!=null){
				Iterator<DownloadManagerlistener> iter = dManagerlistener.iterator(); 
				while (iter.hasNext()) { 
					DownloadManagerlistener element = (DownloadManagerlistener) iter.next();
					element.taskAdd(task);
				}
			}
			if(listListeners!=null){
				Iterator<DownloadManagerCountListener> iter = listListeners.iterator(); 
				while (iter.hasNext()) { 
					DownloadManagerCountListener element = (DownloadManagerCountListener) iter.next();
					element.taskCount(taskList.size());
				}
			}
			// May leave the task waiting: if two tasks already hold status 3 or 0, start does
			// nothing, and the task is picked up later by stop, removeTask or completedTask.
			start(task.getId());
		}
	}
	
	public void removeTask(DownloadTask task){
		// The transfer is stopped before its partial file savePath + ".tmp" is deleted; a failed
		// delete is retried once, and a second failure is only logged.
		task.TaskStop();
		File delFile = new File(task.savePath+ ".tmp");
		Log.d("Jpwang", "removeTask=========="+task.savePath);
		if(delFile!=null){
			if(delFile.delete()){
				Log.d("delete", "成功删除");
			}else {
				Log.d("delete", "删除失败");
				if(delFile.delete()){
					Log.d("delete", "成功删除");
				}else {
					Log.d("delete", "删除失败");
				}
			}
		}
		if(downloadHelper!=null){
			downloadHelper.removeTask(task);
		}
		if(downloadHelper!=null){
			taskList.remove(task);
			downloadHelper.saveTaskList(taskList);
		}
		// 空出的下载位交给第一个等待中的任务，与stop()相同
		for (DownloadTask _task : taskList) {
			if (_task.status == 2) {
				start(_task.getId());
				break;
			}
		}
		
		if(dManagerlistener!=null){
			Iterator<DownloadManagerlistener> iter = dManagerlistener.iterator(); 
			while (iter.hasNext()) { 
				DownloadManagerlistener element = (DownloadManagerlistener) iter.next();
				element.taskRemove();
			}
		}
		
		if(listListeners!=null){
			Iterator<DownloadManagerCountListener> iter = listListeners.iterator(); 
			while (iter.hasNext()) { 
				DownloadManagerCountListener element = (DownloadManagerCountListener) iter.next();
				element.taskCount(taskList.size());
			}
		}
	}
	
	
	/**
	 * Scans the whole list once, counting tasks with status 3 or 0 and keeping the last index
	 * whose id matches. Example: statuses [3, 0, 2] with the third task's id give count 2, so
	 * TaskLink is skipped; [3, 2] give count 1, so the task links. An unknown id does nothing.
	 */
	public void start(String id){
		Log.d("Jpwang", "start==========");
		DownloadTask task;
		int count = 0;
		int index = -1;
		for (int i = 0; i < taskList.size(); i++) {
			task = taskList.get(i);
			if (task.status == 3 || task.status == 0) {
				count++;
			}
			if (task.getId().equals(id)) {
				index = i;
			}
		}
		if (index != -1) {
			task = taskList.get(index);
			// at most two tasks run at the same time
			if (count < 2) {
				task.TaskLink();
			}
		}
	}
	
	/**
	 * Calls TaskStop on every task with this id, then offers a slot to the first status-2 task;
	 * start still applies the two-task limit.
	 */
	public void stop(String id){
		DownloadTask task;
		for (int i = 0; i < taskList.size(); i++) {
			task = taskList.get(i);
			if(task.id.equals(id)){
				task.TaskStop();
			}
		}
		
		for (Iterator<DownloadTask> iterator = taskList.iterator(); iterator.hasNext();) {
			DownloadTask _task = (DownloadTask) iterator.next();
			if (_task.status == 2) {
				start(_task.getId());
				break;
			}
		}
	}
	
	/**
	 * Only sets every task's status field to 1 and saves the list; no task method is called here.
	 */
	public void stopAllTask(){
		Log.d("Jpwang", "stopAllTask==========");
		DownloadTask task;
		for (int i = 0; i < taskList.size(); i++) {
			task = taskList.get(i);
			task.status = 1;
		}
		if(downloadHelper!=null){
			downloadHelper.saveTaskList(taskList);
		}
	}
	
	
	/**
	 * @return 是否有正在下载的任务
	 */
	public boolean hasDownlodingTask() {
		// Only status 3 counts here, whereas start also counts status 0 as holding a slot.
		boolean download = false;
		DownloadTask task;
		if (taskList != null && taskList.size() > 0) {
			for (Iterator<DownloadTask> iterator = taskList.iterator(); iterator.hasNext();) {
				task = (DownloadTask) iterator.next();
				if (task.status == 3) {
					download = true;
					break;
				}
			}
		}
		return download;
	}
	
	
	/**
	 * Returns the first task with a matching id, or null when none matches.
	 */
	public DownloadTask getTask(String id){
		DownloadTask task = null;
		DownloadTask _task;
		for (Iterator<DownloadTask> iterator = taskList.iterator(); iterator.hasNext();) {
			_task = (DownloadTask) iterator.next();
			if(_task.id.equals(id)){
				task = _task;
				break;
			}
		}
		return task;
	}

	/**
	 * Reached through taskComplete. The .tmp file is moved to its final savePath and recorded as
	 * an APK with the application's APKFileManager before the task leaves the list.
	 */
	public void completedTask(DownloadTask task) {
		task.status = 1;
		FileUtils.rename(task.savePath + ".tmp", task.savePath);
		// 添加APK
		APKFile apkFile = new APKFile();
		apkFile.setApkId(task.getId());
		apkFile.setSize(task.getTotalSize());
		apkFile.setSavePath(task.getSavePath());
		apkFile.setTitle(task.getName());
		mapp.getAPKFileManager().addApkFile(apkFile);

		// Removing the task before notifying means taskRemove listeners and taskCount already see
		// the shortened list.
		taskList.remove(task);
		if (dManagerlistener != null) {
			Iterator<DownloadManagerlistener> iter = dManagerlistener.iterator();
			while (iter.hasNext()) {
				DownloadManagerlistener element = (DownloadManagerlistener) iter.next();
				element.taskRemove();
			}
		}

		if (listListeners != null) {
			Iterator<DownloadManagerCountListener> iter = listListeners.iterator();
			while (iter.hasNext()) {
				DownloadManagerCountListener element = (DownloadManagerCountListener) iter.next();
				element.taskCount(taskList.size());
			}
		}

		if (downloadHelper != null) {
			Log.d("Jpwang", "task===================================complete");
			downloadHelper.removeTask(task);
			taskList.remove(task);
			downloadHelper.saveTaskList(taskList);
		}

		// Hands the freed slot to the first waiting task, as removeTask and stop do.
		for (Iterator<DownloadTask> iterator = taskList.iterator(); iterator.hasNext();) {
			DownloadTask _task = (DownloadTask) iterator.next();
			if (_task.status == 2) {
				start(_task.getId());
				break;
			}
		}
	}

	/**
	 * Each progress callback stores the current size through the helper before listeners are told.
	 */
	@Override
	public void taskDownload(DownloadTask task) {
		if(downloadHelper!=null){
			downloadHelper.updateTaskCurrentSize(task);
		}
		
		if(dManagerlistener!=null){
			Iterator<DownloadManagerlistener> iter = dManagerlistener.iterator(); 
			while (iter.hasNext()) { 
				DownloadManagerlistener element = (DownloadManagerlistener) iter.next();
				element.taskDownload(task);
			}
		}
	}

	@Override
	public void taskComplete(DownloadTask task) {
		completedTask(task);
	}

	/**
	 * Errors are only forwarded: the task keeps its status, and no waiting task is started here.
	 */
	@Override
	public void taskErr(DownloadTask task,String errMessage) {
		if(dManagerlistener!=null){
			Iterator<DownloadManagerlistener> iter = dManagerlistener.iterator(); 
			while (iter.hasNext()) { 
				DownloadManagerlistener element = (DownloadManagerlistener) iter.next();
				element.taskErr(task, errMessage);
			}
		}
	}
	
}
