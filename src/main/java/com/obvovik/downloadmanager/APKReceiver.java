/*
 * Forwards package broadcasts to the APKFileManager it was built with, taking the package name
 * from the intent's package: URI. Added calls receiverInstallApk, removed calls
 * receiverUninstallApk, and replaced is only logged. An app update also delivers removed and
 * added, so both handlers run then.
 */
package com.obvovik.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class APKReceiver extends BroadcastReceiver {

	APKFileManager apkFileManager;
	public APKReceiver(APKFileManager apkFileManager) {
		this.apkFileManager = apkFileManager;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
			Log.i("APKReceiver", "安装了 :" +packageName);
			apkFileManager.receiverInstallApk(packageName);
        }
        if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            Log.i("APKReceiver", "卸载了 :" +packageName);
            apkFileManager.receiverUninstallApk(packageName);
        }
        if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
            Log.i("APKReceiver", "覆盖安装 :" +packageName);
        }


	}

}
