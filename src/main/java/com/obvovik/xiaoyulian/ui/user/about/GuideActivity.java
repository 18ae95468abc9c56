/*
 * Presents a three-page intro swiped in a ViewPager. initview builds every page up front: a
 * background colour, three images scaled to a fixed width with the height taken from each image's
 * own aspect ratio, and a row of three dots with the current page's dot highlighted. The last page
 * also gets a button that sets the first-main-tab flag in the app settings, opens MainTabActivity
 * unless the intent carries "isFrom" true, and closes the guide. GuideApdater hands the prebuilt
 * views to the pager by position; the page-change listener does nothing.
 */
package com.obvovik.xiaoyulian.ui.user.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpButton;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.ui.MainTabActivity;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GuideActivity extends Activity {
	private ViewPager viewPager;
	private GuideApdater vpAdapter;
	private ArrayList<View> views;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		initview();
	}

	/*
	 * 初始化界面
	 */
	private void initview() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		// These five arrays are indexed by page number 0 to 2, so they must stay as long as the
		// loop bound of 3.
		int[] bgcolor = new int[3];
		bgcolor[0] = Color.parseColor("#1aa5ea");
		bgcolor[1] = Color.parseColor("#5164ac");
		bgcolor[2] = Color.parseColor("#2cb79b");
		int[] texts = new int[3];
		texts[0] = R.drawable.guide_text1;
		texts[1] = R.drawable.guide_text2;
		texts[2] = R.drawable.guide_text3;
		int[] centers = new int[3];
		centers[0] = R.drawable.guide_center1;
		centers[1] = R.drawable.guide_center2;
		centers[2] = R.drawable.guide_center3;
		int[] bottom = new int[3];
		bottom[0] = R.drawable.guide_bottom1;
		bottom[1] = R.drawable.guide_bottom2;
		bottom[2] = R.drawable.guide_bottom3;
		int[] pointIds = new int[3];
		pointIds[0] = R.id.point1;
		pointIds[1] = R.id.point2;
		pointIds[2] = R.id.point3;
		for (int i = 0; i < 3; i++) {
			View view = View.inflate(this, R.layout.activity_first, null);
			view.setBackgroundColor(bgcolor[i]);

			Drawable drawable = this.getResources().getDrawable(texts[i]);
			// Width over height as a float. For example, a 560 by 280 image gives 2.0, so with
			// 280dp becoming 560px on a density-2 screen the view is set to 560 / 2.0 = 280px
			// high.
			float wh_scale = drawable.getIntrinsicWidth() * 1.0F / drawable.getIntrinsicHeight();// 每张图片的宽高比
			ImageView text = (ImageView) view.findViewById(R.id.textIv);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) text.getLayoutParams();
			layoutParams.width = ScreenUtility.dip2px(this, 280);
			// The int cast truncates any fraction of a pixel.
			layoutParams.height = (int) (layoutParams.width / wh_scale);
			text.setLayoutParams(layoutParams);
			text.setBackgroundDrawable(drawable);

			drawable = this.getResources().getDrawable(centers[i]);
			wh_scale = drawable.getIntrinsicWidth() * 1.0F / drawable.getIntrinsicHeight();// 每张图片的宽高比
			ImageView center = (ImageView) view.findViewById(R.id.centerIv);
			layoutParams = (FrameLayout.LayoutParams) center.getLayoutParams();
			layoutParams.width = ScreenUtility.dip2px(this, 280);
			layoutParams.height = (int) (layoutParams.width / wh_scale);
			center.setLayoutParams(layoutParams);
			center.setBackgroundDrawable(drawable);

			drawable = this.getResources().getDrawable(bottom[i]);
			wh_scale = drawable.getIntrinsicWidth() * 1.0F / drawable.getIntrinsicHeight();// 每张图片的宽高比
			ImageView bottomIv = (ImageView) view.findViewById(R.id.bottomIv);
			layoutParams = (FrameLayout.LayoutParams) bottomIv.getLayoutParams();
			// The bottom image spans the full screen width instead of 280dp, with its height again
			// following the image's aspect ratio.
			layoutParams.width = ScreenUtility.getSreenWidth(this);
			layoutParams.height = (int) (layoutParams.width / wh_scale);
			bottomIv.setLayoutParams(layoutParams);
			bottomIv.setBackgroundDrawable(drawable);

			// Only the last page shows the button; on the other pages it keeps its layout
			// visibility.
			if (i == 2) {// 最后一页，按钮
				JpButton btn = (JpButton) view.findViewById(R.id.btn);
				btn.setVisibility(View.VISIBLE);
				btn.setText("体验小娱WiFi");
				btn.setTextColor(Color.parseColor("#ffffff"));
				btn.setTextSize(ScreenUtility.dip2px(this, 18));
				btn.hasRadius(true);
				btn.hasLine(true, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
				btn.setBackgroundColor(Color.parseColor("#00000000"), Color.parseColor("#50c6c1c1"));
				btn.setOnClickJpButtonListener(new JpButton.onClickJpButtonListener() {
					@Override
					public void onClick(JpButton button) {
						XYApplication appdata = (XYApplication) getApplication();
						appdata.getSetting().setFirstMainTab(true);
						// SettingActivity's help button passes isFrom true, so the guide just
						// closes back to it; with no extra the default false starts the main tab
						// before finishing.
						boolean blisFrom = getIntent().getBooleanExtra("isFrom", false);
						if (blisFrom == false) {
							Intent it = new Intent(GuideActivity.this, MainTabActivity.class);
							startActivity(it);
						}
						finish();
					}
				});
			}

			// Each dot is first reset to the plain background, then the one matching page i is
			// switched to the highlight, so page index 1 shows its second dot highlighted.
			for (int j = 0; j < 3; j++) {
				view.findViewById(pointIds[j]).setBackgroundResource(R.drawable.point_back);
				if (i == j) {
					view.findViewById(pointIds[j]).setBackgroundResource(R.drawable.point_yellow);
				}
			}
			views.add(view);
		}
		vpAdapter = new GuideApdater(views);

		// The listener needs no logic because each page already draws its own dot state.
		MyOnPageChangeListener pagerchange = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(pagerchange);
		viewPager.setAdapter(vpAdapter);
	}

	/*
	 * viewpager页面切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * viewpager的适配器
	 *
	 */
	public class GuideApdater extends PagerAdapter {
		private ArrayList<View> views = new ArrayList<View>();

		public GuideApdater(ArrayList<View> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages.
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is its own key, because instantiateItem returns the view itself, so an
			// identity check is enough.
			return (arg0 == arg1);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}
}
