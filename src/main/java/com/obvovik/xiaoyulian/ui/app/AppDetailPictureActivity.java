/*
 * Full-screen screenshot viewer: it reads the URL list and start index passed by
 * AppDetailActivity, shows them in a slide show, and closes when tapped.
 */
package com.obvovik.xiaoyulian.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpSlideShowView;
import com.obvovik.xiaoyulian.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AppDetailPictureActivity extends BaseActivity {
	private ArrayList<String> urls = new ArrayList<String>();
	private JpSlideShowView slideShowView;

    private int tag;
    
	@Override
	protected void receiveMessage(Message msg) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flags are set before the content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initData();
		
		slideShowView = new JpSlideShowView(this);
		slideShowView.setOnClickJpSlideShowViewListener(new JpSlideShowView.onClickJpSlideShowViewListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
		
		// The start index comes from the tag extra; it is 0 when absent, as when the viewer is
		// opened from a click on the strip.
		slideShowView.setIndex(tag);
		slideShowView.setHeight(ScreenUtility.getSreenHeight(this));
		setContentView(slideShowView);
		createBanner(urls);
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		  // Replaces the empty default list; getStringArrayListExtra returns null if no pics extra
		  // was passed.
		  urls = intent.getStringArrayListExtra("pics");
		 tag = intent.getIntExtra("tag", 0);
	}

	private void createBanner(final List<String> urls)
	{

		if(slideShowView!=null)
		{
			slideShowView.setData(urls);
		}
	}
}
