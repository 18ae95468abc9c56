package com.obvovik.xiaoyulian.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.obvivex.openapi2.KKSDK;
import com.obvivex.openapi2.SDKUserManager;
import com.obvovik.xiaoyulian.AppTest;
import com.obvovik.xiaoyulian.setting.VodConfig;

/** The SDK's jobs run through SdkExampleActivity (the README's caller) and KKSDK's own dialogs. */
public abstract class SdkCase extends AppTest {
	protected SdkExampleActivity ex;
	private static int seq;

	@Before
	public void startExample() throws Exception {
		java.lang.reflect.Field f = KKSDK.class.getDeclaredField("kksdk");
		f.setAccessible(true);
		f.set(null, null); // the SDK's singleton would outlive this test's application
		ActivityInfo ai = new ActivityInfo();
		ai.name = SdkExampleActivity.class.getName();
		ai.packageName = app().getPackageName();
		shadowOf(app().getPackageManager()).addOrUpdateActivity(ai);
		ex = Robolectric.buildActivity(SdkExampleActivity.class).setup().get();
	}

	/** A new account on the stand-in, made through the SDK's API; returns its name (password "pw1234"). */
	protected String account() throws Exception {
		String name = "sdk" + System.nanoTime() % 1000000 + seq++;
		SDKUserManager m = new SDKUserManager(ex);
		m.init(new VodConfig());
		org.junit.Assert.assertEquals(200, m.register(name, "pw1234", "", "").status);
		return name;
	}

	/** The SDK's own dialog (the last one shown that is no message box). */
	protected Dialog sdkDialog() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (!(l.get(i) instanceof AlertDialog))
				return l.get(i);
		return null;
	}

	protected View v(String id) {
		return sdkDialog().findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName()));
	}

	protected String text(String id) {
		return ((TextView) v(id)).getText().toString();
	}

	protected void type(String id, String s) {
		((EditText) v(id)).setText(s);
	}

	protected void click(String id) throws Exception {
		v(id).performClick();
		waitFor(() -> true);
	}

	/** The text of the message box on top, or null. */
	protected String message() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		Dialog d = l.isEmpty() ? null : l.get(l.size() - 1);
		return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	protected void waitForMessage(String msg) throws Exception {
		waitFor(() -> msg.equals(message()));
	}

	protected void waitHeard(int n) throws Exception {
		waitFor(() -> ex.heard.size() >= n);
	}

	/** Draws the latest dialog over a grey screen into target/screens/NAME.png. */
	protected void shotDialog(String name) throws Exception {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		android.view.Window win = l.get(l.size() - 1).getWindow();
		View v = win.getDecorView();
		int w = app().getResources().getDisplayMetrics().widthPixels, h = app().getResources().getDisplayMetrics().heightPixels;
		boolean full = win.getAttributes().width == -1; // MATCH_PARENT: a full-screen dialog
		int mode = full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.GRAY);
		c.translate((w - v.getMeasuredWidth()) / 2f, (h - v.getMeasuredHeight()) / 2f);
		v.draw(c);
		new java.io.File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
