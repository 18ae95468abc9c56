/*
 * Hosts a WebView that loads the url and title passed in the launching Intent, with back, forward,
 * close and refresh buttons and a bottom bar that hides while the page scrolls down. A progress
 * dialog is shown on create and before each navigation, and the WebViewClient closes it when a
 * page finishes or fails. Each button use, and the seconds between onResume and onPause, are
 * reported through a ReportManagerRequest created on first use. Download links are handed to
 * whatever app handles ACTION_VIEW for them, and the WebView is detached and destroyed in
 * onDestroy.
 */
package com.obvovik.xiaoyulian.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvovik.widget.ScrollWebView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;

public class InnerWebActivity extends BaseActivity implements View.OnClickListener,DownloadListener {
	// different view
	ScrollWebView webView = null;
	private LinearLayout ll_topbar;
	private FrameLayout ll_webdetail;
	// bottom button bar
	private LinearLayout webviewtabbar;
	private Button btnprevious = null;
	private Button btnnext = null;
	private Button btnmain = null;
	private Button btnrefresh = null;
	//是否显示顶部，底部分组栏隐藏
	private boolean isShowBar = true;
	//功能使用统计上报
	private ReportManagerRequest reportManagerRequest=null;
	/**
	 * The reporter is created on the first report and reused afterwards; fid is the feature code
	 * string sent with it.
	 */
	public void FunctionUse(String fid) {
		if (reportManagerRequest==null)
		reportManagerRequest = new ReportManagerRequest(this);
		 reportManagerRequest.functionUse(0, fid);
	}
	/**
	 * The time passed in is in seconds, as computed in onPause.
	 */
	public void FunctionUsetime(String fid,long time ) {
		if (reportManagerRequest==null)
		reportManagerRequest = new ReportManagerRequest(this);
		reportManagerRequest.functionUsetime (0,fid,time);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.innerweb);
		
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		
		getTopBarHandler().setMidTitle(title);
		
		showProgressDialog(null, "数据加载中...");
		
		ll_topbar = (LinearLayout) findViewById(R.id.ll_topbar);
		
		webView = (ScrollWebView) findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		// On API 17 and above the local_obj bridge is added; on API 11 to 16 no bridge is added
		// and the three built-in interfaces the platform may register are removed, because on
		// those versions script can call every public method of a bridged object.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		} else if (Build.VERSION.SDK_INT >= 11) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each page finishes, script passes the page's html markup, wrapped in a
				// head tag, to local_obj.showSource; this runs only where the bridge was added.
				if (Build.VERSION.SDK_INT >= 17) {
					view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
							+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				}
				cancelProgressDialog();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView itself load every link instead of handing it to
				// another app.
				return false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Errors also close the progress dialog, so it does not stay up after a failed
				// load.
				cancelProgressDialog();
			}
		});
		webView.setDownloadListener(this);
		webView.setFocusable(true);
		webView.loadUrl(url);
		ll_webdetail = (FrameLayout) findViewById(R.id.ll_webdetail);
		
		btnprevious = (Button) findViewById(R.id.previous_button0);
		btnprevious.setOnClickListener(this);
		btnnext = (Button) findViewById(R.id.next_button1);
		btnnext.setOnClickListener(this);
		btnmain = (Button) findViewById(R.id.main_button2);
		btnmain.setOnClickListener(this);
		btnrefresh = (Button) findViewById(R.id.refresh_button2);
		btnrefresh.setOnClickListener(this);
		webviewtabbar = (LinearLayout) findViewById(R.id.webviewtabbar);
		webViewScroolChangeListener();
		
	  
	}
	long startTime=0;
	@Override
	protected void onResume() {
		super.onResume();
		// Stored in whole seconds so onPause can report the time spent on screen.
		startTime=System.currentTimeMillis()/1000;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		long endTime=System.currentTimeMillis()/1000;
		// For example, resuming at second 1000 and pausing at second 1090 reports 90.
		long remainTime=endTime-startTime;
		FunctionUsetime("002-003-060",remainTime);
	}
	
	@Override
	protected void receiveMessage(Message msg) {
		
	}
	/**
	 * 此工具栏触发的事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview:
			// Shows both bars when isShowBar is true and hides both when it is false, then flips
			// the flag.
			if (isShowBar) {
				ll_topbar.setVisibility(View.VISIBLE);
				webviewtabbar.setVisibility(View.VISIBLE);
				isShowBar=false;
			} else {
				ll_topbar.setVisibility(View.GONE);
				webviewtabbar.setVisibility(View.GONE);
				isShowBar=true;
			}

			break;
		case R.id.previous_button0:
			// Navigation, the progress dialog and the report happen only when there is history to
			// go back to.
			if (webView.canGoBack()){
				showProgressDialog(null, "数据加载中...");
				webView.goBack();
				FunctionUse("002-006-028");
				}
			break;
		case R.id.next_button1:
			
			if (webView.canGoForward()){
				showProgressDialog(null, "数据加载中...");
				webView.goForward();
				FunctionUse("002-006-027");
				}
			break;
		case R.id.main_button2:
				// finish() only schedules the close, so the report below still runs.
				finish();
				FunctionUse("002-006-030");
			break;
		case R.id.refresh_button2:
			showProgressDialog(null, "数据加载中...");
			webView.reload();
			FunctionUse("002-006-029");
			break;
		default:
			break;
		}

	}
	/**
	 *提供对下载链接的简单功能，不能做下载管理
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		   // If no app handles the link, the exception is swallowed and nothing happens.
		   Uri uri = Uri.parse(url);
		   Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		   try {
			   startActivity(intent);
		   } catch (ActivityNotFoundException e) {
			   // 没有可处理该链接的应用
		   }
	}

	/**
	 *注入页面的JS对象，接收页面源码
	 */
	final class InJavaScriptLocalObj {
		public void showSource(String html) {

		}
	}
	/**
	 *screen events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void webViewScroolChangeListener() {
		
		webView
				.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {
					@Override
					public void onSChanged(int l, int t, int oldl, int oldt) {

						// Content height times scale gives the page height on screen; webnow is
						// the bottom edge of the visible part.
						float webcontent = webView.getContentHeight()
								* webView.getScale();// webview内容的高度 
						float webnow = webView.getHeight()
								+ webView.getScrollY();// 当前webview的高度  = 实时高度 + 滚动的距离
						// Hides the bar when scrolled at least 10 down and moving down (t not
						// below oldt) and not exactly at the bottom; otherwise it shows it again.
						// For example, oldt 280 and t 300 give -20, which hides the bar.
						if (webView.getScrollY() >= 10 && oldt - t <= 0) {// 向下
							if ((webcontent - webnow) != 0&&isShowBar) {
								webviewtabbar.setVisibility(View.GONE);
								isShowBar=false;
							}
						} else {
							if (!isShowBar) {
								webviewtabbar.setVisibility(View.VISIBLE);
								isShowBar=true;
							}
							
						}
					}
				});
	}
	/**
	 *按手机物理按键事件控制 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through the page history while it can, then closes the activity; other keys
		// return false without reaching the base class.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			
			webView.goBack();
			
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) finish();
				return false;
		}
		 
	}
	/**
	 * 释放WebView资源
	 */
	@Override
	protected void onDestroy() {
		// The WebView is removed from its parent before it is destroyed.
		ll_webdetail.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}
	
	
	
}
