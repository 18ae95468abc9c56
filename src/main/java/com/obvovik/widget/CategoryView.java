/*
 * Builds a category header: a row of equal-width text tabs from titleDataSource, with a sliding
 * underline image below it, kept in step with a ViewPager. Tapping a tab selects that page.
 * Selecting a page slides the underline, recolours the tabs and reports the index, value and title
 * to the listener. Set the data sources, call createUI, and only then call setViewPager, because
 * the page listener captures offset and bmpW when it is built.
 */
package com.obvovik.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.xiaoyulian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类header
 */

public class CategoryView extends LinearLayout {
	private OnCategoryItemSelectedListener onCategoryItemSelectedListener = null;
	private List<String> titleDataSource = null;
	private List<Long> valueDataSource = null;
	/**
	 * Tabs in title order, so a list index equals a page index.
	 */
	private List<TextView> views = new ArrayList<TextView>();
	private ImageView imageView;
	private TextView textView = null;
	private ViewPager viewPager;
	/**
	 * Left margin of the underline inside one tab slot, computed in InitImageView.
	 */
	private int offset = 0;
	private int bmpW;
	/**
	 * Page where the underline currently rests; it is the start of the next animation.
	 */
	private int currIndex = 0;

	public CategoryView(Context context) {
		super(context);
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValueDataSource(List<Long> valueDataSource) {
		this.valueDataSource = valueDataSource;

	}
	
	public void setTitleDataSource(List<String> _titleDataSource) {
		this.titleDataSource = _titleDataSource;

	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (this.viewPager != null) {
			// The new listener reads offset and bmpW now, so createUI must already have run or the
			// underline step is zero.
			this.viewPager.setOnPageChangeListener(getOnPageChangeListener());
		}
	}

	public void setOnCategoryItemSelectedListener(
			OnCategoryItemSelectedListener onCategoryItemSelectedListener) {
		this.onCategoryItemSelectedListener = onCategoryItemSelectedListener;
	}

	/**
	 * Needs non-null layout params on this view, whose width and height are copied to the tab row.
	 * Does nothing when titleDataSource is null.
	 */
	public void createUI() {

		if (titleDataSource != null) {

			LinearLayout container = new LinearLayout(getContext());
			LinearLayout.LayoutParams containerlp = new LinearLayout.LayoutParams(
					getLayoutParams().width, getLayoutParams().height);
			container.setLayoutParams(containerlp);
			container.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(container);

			int i = 0;
			for (String title : titleDataSource) {
				textView = new TextView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Equal weights split the row evenly, one slot per title.
				lp.weight = 1.0f;
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(20);
				textView.setTextColor(Color.rgb(136, 136, 136));
				textView.setText(title);
				// Each tab listener keeps its own position so a tap selects the matching page.
				textView.setOnClickListener(new CategoryOnClickListener(i));
				views.add(textView);
				container.addView(textView);
				i++;
			}
			imageView = new ImageView(getContext());
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setImageResource(R.drawable.categoryline);
			imageView.setLayoutParams(clp);
			this.addView(imageView);
			// Runs after imageView has its layout params, because InitImageView rewrites their
			// width.
			InitImageView();

			ViewGroup.LayoutParams vlp = CategoryView.this.getLayoutParams();
			// The header then shrinks to the tab row plus the underline, stacked vertically.
			vlp.height = LayoutParams.WRAP_CONTENT;
			setLayoutParams(vlp);
			this.setOrientation(LinearLayout.VERTICAL);
		}
	}

	private class CategoryOnClickListener implements OnClickListener {
		private int index = 0;

		public CategoryOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class CategoryOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * One page step equals the slot width: with screenW 720, 3 titles and bmpW 100, offset is
		 * 70, so one is 70*2+100 = 240 = 720/3.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// Slides from the old slot to the new one, e.g. from 0 to 480 when moving from page 0
			// to page 2 with one = 240.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);

			Log.d(getClass().getName(), "onPageSelected=" + arg0);

			if (onCategoryItemSelectedListener != null) {
				// The value list must have an entry for every page index. Tab colours are updated
				// only when a listener is set.
				Long selectedValue = valueDataSource.get(arg0);
				String selectedTitle = titleDataSource.get(arg0);
				onCategoryItemSelectedListener.onCategoryItemSelected(arg0,
						selectedValue, selectedTitle);
				TextView tempView;
				for (int i = 0; i < views.size(); i++) {
					tempView = views.get(i);
					if (i == arg0) {
						tempView.setTextColor(getResources().getColor(
								R.color.selectpagetextview));
					} else {
						tempView.setTextColor(getResources().getColor(
								R.color.unselectpagetextview));
					}
				}
			}
		}
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void InitImageView() {
		if (titleDataSource != null) {

			// Must be non-zero, because the screen width is divided by it below.
			int count = titleDataSource.size();

			bmpW = BitmapFactory.decodeResource(getResources(),
					R.drawable.categoryline).getWidth();// 获取图片宽度

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int screenW = CategoryView.this.getLayoutParams().width;

			// An explicit width is used as is; MATCH_PARENT falls back to the display width.
			if (screenW == LayoutParams.MATCH_PARENT)
				screenW = dm.widthPixels;
			offset = (screenW / count - bmpW) / 2;// 计算偏移量
			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);
			imageView.setImageMatrix(matrix);// 设置动画初始位置
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			// The underline view spans exactly one tab slot. The matrix offset centres the bitmap
			// in it.
			lp.width = screenW / count;
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * 获取选定事件
	 * 
	 * @return
	 */
	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return new CategoryOnPageChangeListener();
	}

	public interface OnCategoryItemSelectedListener {
		public void onCategoryItemSelected(int position, Long objectValue,
				String objectTitle);
	}
}
