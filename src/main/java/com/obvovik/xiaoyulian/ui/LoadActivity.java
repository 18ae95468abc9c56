/*
 * Splash screen: it sizes the logo from the display metrics and, 500 ms later, opens either the
 * guide screen or the main tab screen depending on a stored setting. It finishes itself in both
 * cases.
 */
package com.obvovik.xiaoyulian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.ui.user.about.GuideActivity;

public class LoadActivity extends BaseActivity{

	@Override
	protected void receiveMessage(Message msg) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		
		initView();
		goNextPage();
	}
	
	//for dynamically configuration of margin
	private void initView(){

        WindowManager wManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(metrics);    

    	ImageView logo =(ImageView)findViewById(R.id.logo);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)logo.getLayoutParams();
        // For a 1080 by 1920 display: top margin 1920 / 5 = 384, width 1080 * 5 / 14 = 385 after
        // truncation, and the height is set equal so the logo is square.
        params.topMargin = (int)(metrics.heightPixels / 5.0f);
        params.width = (int)(metrics.widthPixels * 5.0f / 14);
        params.height = params.width;
        logo.setLayoutParams(params);

        
        
	}
	
	// go to guide or main page after a short delay
	private void goNextPage(){
		// Created on the main thread in onCreate, so the delayed Runnable runs on the UI thread.
		Handler handler= new Handler();
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// When the setting is false, the guide opens with isFrom set to false; otherwise
				// the main tabs open.
				if(!getSetting().getFirstMainTab()){
					Intent intent = new Intent(LoadActivity.this,GuideActivity.class);
					intent.putExtra("isFrom", false);
					startActivity(intent);
				    finish();
				}	
				else{
					Intent intent = new Intent(LoadActivity.this,MainTabActivity.class); 
			    	startActivity(intent);
			    	finish();
				}
			}
		}, 500);

	}
}
