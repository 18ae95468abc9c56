/*
 * Tracks downloaded APK records and splits them into installed and not-installed lists, using
 * PackageManager for installed packages and local archive files for the rest. The constructor
 * registers a package-broadcast receiver and then loads the stored list through APKHelper. Later
 * broadcasts call receiverInstallApk and receiverUninstallApk, which move or drop records, save
 * through APKHelper and notify registered listeners. The three lists are static, so every instance
 * reads and writes the same state. removeReceiver must be called to undo the registration.
 */
package com.obvovik.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APKFileManager {

		String tag = APKFileManager.class.getSimpleName();
		
		/**
		 * Combined list. After a load or an install event it holds installed entries first, then
		 * not-installed ones. getApkList hands out this same object.
		 */
		private static List<APKFile> mApkList = new ArrayList<APKFile>();
		private static List<APKFile> mInstalledList = new ArrayList<APKFile>();
		private static List<APKFile> mUnstallList = new ArrayList<APKFile>();
		
		private Context mContext;
		private APKHelper apkHelper = null;
		private APKReceiver apkReceiver = null;
		
		
		/**
		 * Listeners to notify; setListener adds each one at most once.
		 */
		private List<APKManagerlistener> apklistener = new ArrayList<APKManagerlistener>();
		
		public interface APKManagerlistener{
			public void apkAdd(APKFile apkfile);
			public void apkRemove();
			public void apkInstalled(APKFile apkfile);
			public void apkUninstall(APKFile apkfile);
		}
		
		public APKFileManager(Context context){
			mContext = context;
			apkHelper = new APKHelper(context);
			addReceiver();
			loadApkList();
		}
		
		private void addReceiver(){
			apkReceiver = new APKReceiver(this);
			IntentFilter filter = new IntentFilter();
			 filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			 filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			 filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			 // Package broadcasts carry a package: URI, so without this scheme the filter would
			 // match none of them.
			 filter.addDataScheme("package");
			mContext.registerReceiver(apkReceiver, filter);
		}
		
		public void removeReceiver(){
			mContext.unregisterReceiver(apkReceiver);
		}
		
		/**
		 * Reads the stored records and classifies them, then rebuilds mApkList from the two
		 * resulting lists.
		 */
		private void loadApkList(){
			if (apkHelper != null){
				List<APKFile> list = apkHelper.getApkList();
				if (list != null){
					mApkList.clear();
					mApkList.addAll(list);
				}
			}
			for (int i=0;i < mApkList.size();i++){
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getApkId() );
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getSavePath() );
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getTitle() );
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getSize() );
			}
			// Order matters: loadUnInstallApkList works on the list that loadInstallApkList has
			// just filled.
			loadInstallApkList(mContext);
			loadUnInstallApkList(mContext);
			mApkList.clear();
			mApkList.addAll(mInstalledList);
			mApkList.addAll(mUnstallList);
			Log.d("Jpwang", "/////////////////////////////" );
			for (int i=0;i < mApkList.size();i++){
				Log.d("Jpwang", i+"======================" + mApkList.get(i).isInstalled() );
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getApkId() );
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getSavePath() );
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getTitle() );
				Log.d("Jpwang", i+"======================" + mApkList.get(i).getSize() );
			}
		}
	
		/**
		 * A record counts as installed only when its package is present and the installed
		 * versionName equals the stored one. For example, stored "1.2" with "1.3" installed goes
		 * to the not-installed list, and so does a missing package (NameNotFoundException).
		 */
		private void loadInstallApkList(Context context){
			
			// When the stored list is empty nothing is cleared, so both lists keep whatever they
			// held before.
			if (mApkList.size() > 0 ){
				mInstalledList.clear();
				mUnstallList.clear();
				PackageManager pManager;  
				pManager = context.getPackageManager();
				for (int i=0;i < mApkList.size();i++){
					APKFile apkFile = mApkList.get(i);
					 PackageInfo pinfo;
					 try {
						pinfo = pManager.getPackageInfo(apkFile.getPackageName(), 0);
						if (pinfo != null && pinfo.versionName != null && pinfo.versionName.equals(apkFile.getVersionName())){
							apkFile.setIconDrawable(pManager.getApplicationIcon(pinfo.applicationInfo));
							apkFile.setInstalled(true);
							mInstalledList.add(apkFile);
							Log.d("Jpwang", "loadInstallApkList===========================" + apkFile.getPackageName());
						}else{
							mUnstallList.add(apkFile);
						}
					 }catch (PackageManager.NameNotFoundException e) {
						 mUnstallList.add(apkFile);
					 }
				}
			}
		}
		
		/**
		 * Keeps a not-installed record only if a local APK file with the same id exists and its
		 * archive can be parsed. The record is then refreshed from that archive; otherwise it is
		 * removed. Uses the passed context, which shadows the field.
		 */
		private void loadUnInstallApkList(Context mContext){
			
			if (mUnstallList.size() > 0){
				List<LocalMediaFile> localFiles = LocalFileManager.getApkFiles();
				// Walks backwards so that remove(i) shifts only entries already visited.
				for (int i=mUnstallList.size()-1;i >= 0;i--){
					if (localFiles.size() > 0){
						boolean find = false;
						for (int j=0;j < localFiles.size();j++){
							if (mUnstallList.get(i).getApkId().equals(localFiles.get(j).id)){
								LocalMediaFile lmf = localFiles.get(j);
								PackageManager pm = mContext.getPackageManager();
								PackageInfo info = pm.getPackageArchiveInfo(lmf.path, PackageManager.GET_ACTIVITIES);
								if (info != null){
									APKFile apkFile = mUnstallList.get(i);
									apkFile.setPackageName(info.packageName);
									apkFile.setVersionCode(info.versionCode);
									apkFile.setVersionName(info.versionName);
									apkFile.setSavePath(lmf.path);
									ApplicationInfo appInfo = info.applicationInfo;
									// Points the source paths at the archive so loadIcon and
									// loadLabel read the icon and label from that file.
									appInfo.sourceDir = lmf.path; 
									appInfo.publicSourceDir = lmf.path;
									Drawable apk_icon = appInfo.loadIcon(pm);
									apkFile.setIconDrawable(apk_icon);
									apkFile.setTitle(appInfo.loadLabel(pm).toString().trim());
									apkFile.setInstalled(false);
									Log.d("Jpwang", "loadUnInstallApkList===========================" + apkFile.getSavePath());
									mUnstallList.set(i, apkFile);
								}else{
									Log.d("Jpwang", "loadUnInstallApkList===========================" + mUnstallList.get(i).getApkId());
									mUnstallList.remove(i);
								}
								find = true;
								break;
							}
						}
						if (!find){
							mUnstallList.remove(i);
						}
					}else{
						mUnstallList.remove(i);
					}
				}
			}
		}
		
		public void setListener(APKManagerlistener listener){
			if (!apklistener.contains(listener)){
				apklistener.add(listener);
			}
		}
		
		public void removeListener(APKManagerlistener listener){
			if (apklistener.contains(listener)){
				apklistener.remove(listener);
			}
		}
		
		/**
		 * Parses the archive at the record's save path. On success it fills in package, version,
		 * icon and title, tracks the record as not installed, saves the whole list and opens the
		 * system installer. If the archive cannot be parsed, the file is deleted and nothing is
		 * tracked.
		 */
		public void addApkFile(APKFile apkFile){
			
			PackageManager pm = mContext.getPackageManager();
			Log.d("Jpwang", "apkfile path==============" + apkFile.getSavePath());
			PackageInfo info = pm.getPackageArchiveInfo(apkFile.getSavePath(), PackageManager.GET_ACTIVITIES);
			
			if (info != null){
				apkFile.setPackageName(info.packageName);
				apkFile.setVersionCode(info.versionCode);
				apkFile.setVersionName(info.versionName);
				ApplicationInfo appInfo = info.applicationInfo;
				appInfo.sourceDir = apkFile.getSavePath(); 
				appInfo.publicSourceDir = apkFile.getSavePath();
				Drawable apk_icon = appInfo.loadIcon(pm);
				apkFile.setIconDrawable(apk_icon);
				apkFile.setTitle(appInfo.loadLabel(pm).toString().trim());
				apkFile.setInstalled(false);
				mUnstallList.add(apkFile);
				mApkList.add(apkFile);
				if (apkHelper != null){
					apkHelper.saveApkList(mApkList);
				}
				// The installer starts only after the record is saved, so receiverInstallApk can
				// find the entry by package name when the install broadcast arrives.
				installApk(apkFile.getSavePath(),mContext);
			}else{
				deleteAPKFile(apkFile);
				Log.d("Jpwang", "apkfile remove==============");
			}
		}
		
		/**
		 * Deletes the file and drops the record from every list before saving. Listeners get
		 * apkRemove even when the record was not tracked.
		 */
		public void removeApkFile(APKFile apkFile){
			
			if (mApkList.contains(apkFile)){
				deleteAPKFile(apkFile);
				mApkList.remove(apkFile);
				if (apkHelper != null){
					apkHelper.saveApkList(mApkList);
				}
				if (mInstalledList.contains(apkFile)){
					mInstalledList.remove(apkFile);
				}
				if (mUnstallList.contains(apkFile)){
					mUnstallList.remove(apkFile);
				}
			}
			
			if (apklistener != null){
				for (APKManagerlistener listener : apklistener){
					listener.apkRemove();
				}
			}
		}
		
		/**
		 * Called for a package-added broadcast; only the first not-installed record with that
		 * package name is handled. Its archive file is deleted and it moves to the installed list.
		 * Its fields are stored with AddApk, which leaves the stored id list as is. mApkList is
		 * then rebuilt and listeners get apkInstalled.
		 */
		public void receiverInstallApk(String packageName){
			if (mApkList == null || mApkList.size() == 0){
				return;
			}else{
				for (int i=0;i < mUnstallList.size();i++){
					APKFile apkFile = mUnstallList.get(i);
					if (apkFile.getPackageName().equals(packageName)){
						deleteAPKFile(apkFile);
						apkFile.setInstalled(true);
						mUnstallList.remove(apkFile);
						mInstalledList.add(apkFile);
						apkHelper.AddApk(apkFile);
						mApkList.clear();
						mApkList.addAll(mInstalledList);
						mApkList.addAll(mUnstallList);
						if (apklistener != null){
							for (APKManagerlistener listener : apklistener){
								listener.apkInstalled(apkFile);
							}
						}
						// Returning at once stops the loop from continuing over the list it just
						// changed.
						return;
					}
				}
			}
		}
		
		/**
		 * Called for a package-removed broadcast. The first installed record with that package
		 * name is dropped from mApkList and the installed list, not moved to the not-installed
		 * one. Its stored fields are deleted before the shortened list is saved.
		 */
		public void receiverUninstallApk(String packageName){
			
			if (mApkList == null || mApkList.size() == 0){
				return;
			}else{
				for (int i=0;i < mInstalledList.size();i++){
					APKFile apkFile = mInstalledList.get(i);
					if (apkFile.getPackageName().equals(packageName)){
						mApkList.remove(apkFile);
						mInstalledList.remove(apkFile);
						if (apkHelper != null){
							apkHelper.RemoveApk(apkFile);
							apkHelper.saveApkList(mApkList);
						}
						if (apklistener != null){
							for (APKManagerlistener listener : apklistener){
								listener.apkUninstall(apkFile);
							}
						}
						return;
					}
				}
			}
		}
		
		public void installApk(String path,Context mContext){
			Intent i = new Intent(Intent.ACTION_VIEW); 
			// Needed because the passed context may not be an Activity, and starting an activity
			// from such a context requires a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			// Points the viewer at the raw file path with the APK MIME type so the system package
			// installer handles it.
			i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive"); 
			mContext.startActivity(i); 
		}
		
		public void unistallApk(String packageName,Context mContext){
			
			// ACTION_DELETE with a package: URI opens the system uninstall prompt for that
			// package.
			Uri packageURI = Uri.parse("package:"+packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
			if (uninstallIntent != null){
				mContext.startActivity(uninstallIntent);
			}
		}
		
		public void runApk(String packageName,Context mContext){
			PackageManager pManager = mContext.getPackageManager();
			// Returns null for a package with no launcher activity, in which case nothing is
			// started.
			Intent mIntent = pManager.getLaunchIntentForPackage(packageName); 
			if (mIntent != null){
				mContext.startActivity(mIntent);
			}
		}
		
		/**
		 * Returns the live shared list, so callers see later changes and any change they make
		 * affects this manager.
		 */
		public List<APKFile> getApkList(){
			return mApkList;
		}
		
		/**
		 * Linear search by APK id; returns the first match or null.
		 */
		public APKFile getApkFile(String id){
			if (mApkList != null||mApkList.size()!=0){
				for (APKFile apkFile : mApkList){
					Log.d("Jpwang", "apkid===================" + apkFile.getApkId());
					if (apkFile.getApkId().equals(id)) {
						return apkFile;
					}
				}
			}
			return null;
		}
		
		/**
		 * Returns the result of File.delete, which is false when the file is absent or could not
		 * be removed.
		 */
		public boolean deleteAPKFile(APKFile apkFile) {//删除文件
	        File file = new File(apkFile.getSavePath());  
	        boolean result = file.delete();
	        return result;
		}
}
