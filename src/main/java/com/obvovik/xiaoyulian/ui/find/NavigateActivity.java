/*
 * Loads a fixed start page into a WebView and opens every link tapped on it in InnerWebActivity
 * instead of following it in place. The WebView stays hidden and a progress dialog is up until the
 * page finishes, fails, or a link is taken; each of those callbacks shows the view again and
 * cancels the dialog.
 */
package com.obvovik.xiaoyulian.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.ui.InnerWebActivity;

public class NavigateActivity extends BaseActivity{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigate_main);
		initView();
		loadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void receiveMessage(Message msg) {
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webview);
	}

	// 加载首页信息
	private void loadView() {
		// The view is null only if the layout has no R.id.webview; then nothing loads and no
		// dialog appears.
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			// The view stays hidden until one of the client callbacks below makes it visible, so a
			// half-loaded page is not shown.
			webView.setVisibility(View.GONE);
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(
						WebView view, String url) {
					webView.setVisibility(View.VISIBLE);
					// The tapped URL goes to InnerWebActivity as the "url" extra, with a fixed
					// "title" extra.
					Intent i = new Intent(NavigateActivity.this,
							InnerWebActivity.class);
					i.putExtra("title", "网页浏览");
					i.putExtra("url", url);
					startActivity(i);
					cancelProgressDialog();
					// Returning true stops this WebView from loading the URL itself, so this
					// screen keeps showing the start page.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webView.setVisibility(View.VISIBLE);
					webView.requestFocus();
					cancelProgressDialog();
				}

				@Override
				public void onReceivedError(WebView view,
						int errorCode, String description,
						String failingUrl) {
					super.onReceivedError(view, errorCode,
							description, failingUrl);
					webView.setVisibility(View.VISIBLE);
					cancelProgressDialog();
				}
			});
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			// Colour 0 is fully transparent ARGB, so the layout behind shows through.
			webView.setBackgroundColor(0);
			webView.loadUrl("http://m.navhome.example");
			webView.setFocusable(true);
			// The dialog is shown only after loadUrl is called and is closed by whichever callback
			// fires first.
			showProgressDialog("", "加载中...");
		}
	}

}
