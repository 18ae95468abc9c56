package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.obvovik.downloadmanager.APKFile;
import com.obvovik.downloadmanager.APKFileManager;
import com.obvovik.downloadmanager.DownloadManager;
import com.obvovik.downloadmanager.DownloadTask;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.app.AppActivity;
import com.obvovik.xiaoyulian.ui.app.AppDetailActivity;
import com.obvovik.xiaoyulian.ui.app.AppDetailPictureActivity;
import com.obvovik.xiaoyulian.ui.app.AppDownloadManageActivity;

/** The app tab: recommended apps, details and screenshots, downloads and their manager, install and run. */
public class AppStoreTest extends AppTest {

	/** Hears the downloads; while hold is set, running ones stall at their first progress report (a slow network). */
	static class Net implements DownloadManager.DownloadManagerlistener {
		volatile boolean hold;
		volatile String error;

		public void taskDownload(DownloadTask task) {
			while (hold && task.status == 3)
				android.os.SystemClock.sleep(5);
		}

		public void taskAdd(DownloadTask task) {
		}

		public void taskRemove() {
		}

		public void taskErr(DownloadTask task, String error) {
			this.error = error;
		}
	}

	/** Each test is a new process of the app on a device whose SD card (mounted) keeps its path. */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(XYApplication.class, "mContext", null);
		for (String list : new String[] { "mApkList", "mInstalledList", "mUnstallList" })
			ReflectionHelpers.<java.util.List<?>>getStaticField(APKFileManager.class, list).clear();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(DownloadManager.SDPATH));
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** The app's downloads, heard by a new Net. */
	static Net net() {
		Net net = new Net();
		xy().getDownloadManager().setListener(net);
		return net;
	}

	static XYApplication xy() {
		return (XYApplication) app();
	}

	/** The next activity that the app's threads start. */
	static Intent started() throws Exception {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Android's package installer: installs the APK it was shown and tells the apps. */
	static String install(String path) {
		PackageManager pm = app().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		ComponentName main = new ComponentName(info.packageName, info.activities[0].name);
		info.activities = null; // the shadow takes activities with their intent filters only one by one
		shadowOf(pm).installPackage(info);
		launcher(main);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
		return info.packageName;
	}

	@Test
	public void browseDownloadInstallRun() throws Exception {
		MainTabActivity main = launch().get();
		AppActivity apps = (AppActivity) tab(main, R.id.item1);
		PullToRefreshListView pull = (PullToRefreshListView) apps.findViewById(R.id.listitem);
		ListView list = pull.getRefreshableView();
		View ads = ReflectionHelpers.getField(apps, "adsView");
		waitFor(() -> list.getAdapter().getCount() > 12 && ReflectionHelpers.getField(ads, "Image") != null);
		shot(main, "app-apps");
		// scrolled to the end, the next page joins the list
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 16);

		// the banner opens the hot game it shows; its screenshots open the slide show
		tap(ads);
		AppDetailActivity detail = next(AppDetailActivity.class);
		String gid = String.valueOf(detail.getIntent().getIntExtra("gid", 0));
		assertEquals(1, Integer.parseInt(gid) % 3);
		TextView name = (TextView) detail.findViewById(R.id.name);
		LinearLayout pics = (LinearLayout) detail.findViewById(R.id.image);
		waitFor(() -> pics.getChildCount() == 3 && name.getText().length() > 0);
		shot(detail, "app-detail");
		pics.getChildAt(1).performClick();
		shot(next(AppDetailPictureActivity.class), "app-screenshots");

		// download, pause half way, then another download
		Net net = net();
		net.hold = true;
		Button operate = (Button) detail.findViewById(R.id.operate);
		operate.performClick();
		DownloadTask task = xy().getDownloadManager().getTask(gid);
		waitFor(() -> task.getCurrentSize() > 0 && "暂停".equals(operate.getText().toString()));
		operate.performClick();
		waitFor(() -> "继续".equals(operate.getText().toString()));
		shot(detail, "app-paused");
		clickRow(list, 1, R.id.operate);
		waitFor(() -> xy().getDownloadManager().getTask("2").getCurrentSize() > 0);

		apps.findViewById(R.id.rightbitem).performClick();
		AppDownloadManageActivity manager = next(AppDownloadManageActivity.class);
		ListView rows = (ListView) manager.findViewById(R.id.listView);
		assertEquals(4, rows.getAdapter().getCount());
		View first = row(rows, 1);
		assertEquals("继续", ((TextView) first.findViewById(R.id.operate)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.percentage)).getText().toString().matches("[1-9][0-9]?%"));
		shot(manager, "app-manager");
		clickRow(rows, 2, R.id.cancel);
		ok();
		net.hold = false;
		assertEquals(null, xy().getDownloadManager().getTask("2"));

		// continued, it completes and the installer opens; the host installs it; run, uninstall
		clickRow(rows, 1, R.id.operate);
		Intent installer = started();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		String pkg = install(installer.getData().getPath());
		waitFor(() -> xy().getAPKFileManager().getApkList().get(0).isInstalled());
		assertFalse(new File(installer.getData().getPath()).exists());
		View done = row(rows, 2);
		assertEquals(name.getText().toString(), ((TextView) done.findViewById(R.id.apkname)).getText().toString());
		assertEquals(View.GONE, done.findViewById(R.id.line).getVisibility());
		shot(manager, "app-installed");
		done.findViewById(R.id.operate).performClick();
		assertEquals(pkg, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
		done.findViewById(R.id.cancel).performClick();
		Intent uninstall = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		shadowOf(app().getPackageManager()).deletePackage(pkg);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, uninstall.getData()));
		waitFor(() -> xy().getAPKFileManager().getApkList().isEmpty());

		// a downloaded app that is not installed: delete its file
		clickRow(list, 2, R.id.operate);
		started();
		APKFile apk = xy().getAPKFileManager().getApkList().get(0);
		assertTrue(new File(apk.getSavePath()).exists());
		clickRow(rows, 2, R.id.cancel);
		ok();
		assertFalse(new File(apk.getSavePath()).exists());
		assertEquals(2, rows.getAdapter().getCount());

		// the detail of the uninstalled app offers the download again
		assertEquals("下载", operate.getText().toString());
		shot(detail, "app-detail-again");
		operate.performClick();
		waitFor(() -> xy().getAPKFileManager().getApkFile(gid) != null);
	}
}
