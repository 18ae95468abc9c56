package com.obvovik.xiaoyulian;

import static com.obvovik.xiaoyulian.UserHubTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.about.AboutActivity;

public class AboutTest extends AppTest {

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ActivityController<MainTabActivity> c = main();
		hub(c).findViewById(R.id.aboutItem).performClick();
		AboutActivity about = next(AboutActivity.class);
		shot(about, "ISSUE9-about");
		about.findViewById(R.id.update).performClick();
		shot(about, "ISSUE9-checking");
		for (int i = 0; i < 30; i++) {
			waitFor(() -> true);
			Thread.sleep(50);
			System.out.println("DLG: " + dialogText().replace('\n', '|') + " fin=" + about.isFinishing());
		}
		Intent i = shadowOf(app()).getNextStartedActivity();
		System.out.println("NEXT: " + i);
		shot(about, "ISSUE9-after");
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "小娱连/小娱连v2.1.apk");
		System.out.println("FILE " + f + " " + f.length() + " info=" + app().getPackageManager().getPackageArchiveInfo(f.getPath(), 0));
		String res = "/tmp/ISSUE9/axml/t.apk";
		android.content.pm.PackageInfo pi = app().getPackageManager().getPackageArchiveInfo(res, android.content.pm.PackageManager.GET_ACTIVITIES); System.out.println("RES info=" + pi + " " + pi.versionCode + " " + pi.versionName);
	}
}
