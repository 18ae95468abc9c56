package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.obvovik.xiaoyulian.ui.LoadActivity;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.about.GuideActivity;

/** The app's start: LoadActivity, the guide on a first start, then the main tab screen. */
public class StartTest extends AppTest {

	/** Turns the guide to its last page; answers the button shown there. */
	static View lastPage(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(2, false);
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.btn).getVisibility() == View.VISIBLE)
				last = pager.getChildAt(i).findViewById(R.id.btn);
		return last;
	}

	@Test
	public void firstStartShowsGuideThenTabs() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		shot(load, "01-load");
		waitFor(() -> load.isFinishing());
		GuideActivity guide = next(GuideActivity.class);
		View last = lastPage(guide);
		shot(guide, "02-guide");
		tap(last);
		assertTrue(setting().getFirstMainTab());
		shot(next(MainTabActivity.class), "03-main");
		launch(); // the next start goes straight to the tabs
	}
}
