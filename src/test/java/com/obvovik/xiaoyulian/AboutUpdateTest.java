/*
 * Drives the about screen's update button against releases published on the stub server and checks
 * each outcome. A matching version gives a toast. A new optional release downloads under a
 * progress dialog and then starts the package installer on the saved APK. A forced or already
 * downloaded release first shows a dialog naming the newest version. release() sets what the
 * server offers, and the @After step puts back the default. installer() and downloads() read what
 * Robolectric recorded of started activities and shown dialogs.
 */
package com.obvovik.xiaoyulian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.obvovik.xiaoyulian.ui.user.about.AboutActivity;

/** The about screen checks for an update, downloads it with progress and hands it to the package installer. */
public class AboutUpdateTest extends AppTest {

	@Before
	public void sdCard() {
		// Mounted storage is needed because the downloaded APK is saved under the external storage
		// directory that apk() names.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The stand-in's latest release of this app (20 is the installed version). */
	static void release(int code, boolean force) throws Exception {
		// versionName is 2.(code − 20), so code 21 publishes 2.1 and 22 publishes 2.2; force adds
		// the flag that makes the dialog non-cancelable.
		stub("/stub/release?app=xiaoyulian&versionCode=" + code + "&versionName=2." + (code - 20) + (force ? "&force=true" : ""));
	}

	@After
	public void back() throws Exception {
		// Puts back the optional 2.1 release after each test, because the server's release setting
		// outlives the test that changed it.
		release(21, false);
	}

	static File apk(String version) {
		return new File(Environment.getExternalStorageDirectory(), "小娱连/小娱连v" + version + ".apk");
	}

	/** Waits for the package installer to be started with the APK of this version. */
	static void installer(String version) throws Exception {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive file://" + apk(version),
				i.getAction() + " " + i.getType() + " " + i.getData());
		// The version is parsed from its third character on: "2.2" gives 20 + 2 = 22, which must
		// equal the versionCode inside the downloaded archive, so versions need the 2.N form.
		assertEquals(20 + Integer.parseInt(version.substring(2)),
				app().getPackageManager().getPackageArchiveInfo(apk(version).getPath(), 0).versionCode);
	}

	/** How many download dialogs were shown. */
	static long downloads() {
		// distinct() counts a dialog once even if it was shown more than once, and only dialogs
		// holding a progress bar are counted.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.progressbar) != null).distinct().count();
	}

	@Test
	public void optionalUpdateIsDownloadedWithProgressThenInstalled() throws Exception {
		release(21, false);
		AboutActivity about = AboutTest.about();
		about.findViewById(R.id.update).performClick();
		assertTrue(shown().contains("检测中"));
		installer("2.1");
		assertTrue(about.isFinishing());
		// The download dialog is the last one shown; its bar's maximum is the APK size in bytes
		// and it ends full, which the text shows as 100.0%.
		Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progressbar);
		assertEquals(apk("2.1").length(), bar.getMax());
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals("正在下载安装包100.0%", ((TextView) progress.findViewById(R.id.progresstxt)).getText().toString());
		shot(progress.getWindow().getDecorView(), "about-update-progress");
	}

	@Test
	public void newestAlreadyWhenVersionsMatch() throws Exception {
		release(20, false);
		AboutActivity about = AboutTest.about();
		about.findViewById(R.id.update).performClick();
		waitFor(() -> "当前是最新版本".equals(toast()));
		assertFalse(dialog().isShowing());
		assertFalse(about.isFinishing());
	}

	/** A forced update cannot be put off; once downloaded, the next check installs at once, forced or not. */
	@Test
	public void forcedAndAlreadyDownloadedUpdates() throws Exception {
		release(22, true);
		AboutActivity about = AboutTest.about();
		about.findViewById(R.id.update).performClick();
		waitFor(() -> shown().contains("最新版本:2.2"));
		Dialog forced = dialog();
		assertFalse(shadowOf(forced).isCancelable());
		assertNull(forced.findViewById(R.id.cancel));
		shot(forced.getWindow().getDecorView(), "about-update-forced");
		forced.findViewById(R.id.upgrade).performClick();
		installer("2.2");
		assertTrue(about.isFinishing());
		// The count stays at 1 through the end of the test, so the two later installs reuse the
		// saved APK rather than fetching it again.
		assertEquals(1, downloads());

		AboutActivity again = AboutTest.about();
		again.findViewById(R.id.update).performClick();
		waitFor(() -> shown().contains("最新版本:2.2"));
		dialog().findViewById(R.id.upgrade).performClick();
		installer("2.2");
		assertTrue(again.isFinishing());

		release(22, false);
		AboutActivity optional = AboutTest.about();
		optional.findViewById(R.id.update).performClick();
		waitFor(() -> shown().contains("最新版本:2.2"));
		Dialog install = dialog();
		shot(install.getWindow().getDecorView(), "about-update-install");
		install.findViewById(R.id.cancel).performClick();
		// Cancelling the optional dialog starts no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		optional.findViewById(R.id.update).performClick();
		// Comparing with install makes sure the check ran again and showed a new dialog, instead
		// of matching the cancelled one.
		waitFor(() -> dialog() != install && shown().contains("最新版本:2.2"));
		dialog().findViewById(R.id.upgrade).performClick();
		installer("2.2");
		assertEquals(1, downloads());
	}
}
