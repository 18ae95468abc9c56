package com.obvovik.xiaoyulian.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.obvivex.openapi2.KKSDK;
import com.obvovik.xiaoyulian.AppTest;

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
		return account("sdk" + System.nanoTime() % 1000000 + seq++, "pw1234", "");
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

	/** Draws the latest dialog into target/screens/NAME.png. */
	protected void shotDialog(String name) throws Exception {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		shot(l.get(l.size() - 1).getWindow().getDecorView(), name);
	}
}
