package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.ui.LoadActivity;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.about.GuideActivity;

/** The app's start: LoadActivity, the guide on a first start, then the main tab screen. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsGuideThenTabs() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		shot(load, "01-load");
		waitFor(() -> load.isFinishing());
		GuideActivity guide = next(GuideActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(2, false);
		shot(guide, "02-guide");
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.btn).getVisibility() == View.VISIBLE)
				last = pager.getChildAt(i).findViewById(R.id.btn);
		tap(last);
		assertTrue(((XYApplication) app()).getSetting().getFirstMainTab());
		MainTabActivity main = next(MainTabActivity.class);
		shot(main, "03-main");

		LoadActivity again = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(() -> again.isFinishing());
		next(MainTabActivity.class);
	}
}
