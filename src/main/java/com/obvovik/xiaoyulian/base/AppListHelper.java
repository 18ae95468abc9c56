/*
 * Builds the list of installed non-system apps and detects whether that list changed. It joins the
 * app names into one string, hashes it, stores the new hash in the settings, and compares it with
 * a hash passed in by the caller.
 */
package com.obvovik.xiaoyulian.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.model.AppEntity;

import java.util.ArrayList;
import java.util.List;

public class AppListHelper {

	public static List<AppEntity> getInstalledProcess(Context context) {
		// 保存非系统应用的包名+App名+版本
		List<AppEntity> listsoft = new ArrayList<AppEntity>();
		PackageManager mPm = context.getPackageManager();
		List<ApplicationInfo> apps = mPm.getInstalledApplications(0);

		for (ApplicationInfo appInfo : apps) {
			// The bitwise AND is zero when the FLAG_SYSTEM bit is clear, so only apps without that
			// bit pass.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {

				AppEntity appEntity = new AppEntity();
				appEntity.setPackageName(appInfo.packageName);
				appEntity.setSoftName(appInfo.loadLabel(mPm).toString());

				// If the package lookup throws NameNotFoundException, the entity keeps its default
				// version fields and is still added to the list.
				try {
					appEntity.setVersionCode(mPm.getPackageInfo(
							appEntity.getPackageName(), 0).versionCode);
					appEntity.setVersionName(mPm.getPackageInfo(
							appEntity.getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
				}

				listsoft.add(appEntity);
			}
		}
		return listsoft;
	}

	/**
	 * Returns true for a null or empty list, or when the new hash differs from restoreHashcode.
	 * Only a matching hash returns false.
	 */
	public static boolean checkInstalledChanged(List<AppEntity> newAppList,
			int restoreHashcode, Context context) {
		if (null != newAppList && newAppList.size() > 0) {
			// Names are joined in list order, so the names "A" and "B" give "AB" while the reverse
			// order gives "BA" and a different string to hash.
			String softNames = "";
			for (int i = 0; i < newAppList.size(); i++)
				softNames += newAppList.get(i).getSoftName();
			int iHashcode = softNames.hashCode();

			XYApplication application = (XYApplication) context.getApplicationContext();
			if(null != application) {
				// The new hash is saved before the comparison, so the stored value always reflects
				// the latest non-empty list.
				application.getSetting().setAPP_restoreHashCode(iHashcode);
			}

			if (iHashcode != restoreHashcode) {
				return true;
			}
		} else {
			// A null or empty list counts as changed, and the stored hash is left as it was.
			return true;
		}
		return false;
	}

}
