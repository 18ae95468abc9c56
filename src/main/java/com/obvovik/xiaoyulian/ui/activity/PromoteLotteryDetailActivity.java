/*
 * Shows a detail page for the "url" intent extra in two ways at once: the WebView loads it as a
 * page, and a background thread downloads the same address and decodes it into a Drawable. The
 * thread reports back to the main thread through the Handler, with code 101 on success or 102 plus
 * an error text on failure. The handler closes the progress dialog that getData opened and, on
 * success, sets the drawable as the WebView background. The back key first steps back through the
 * WebView's own history.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class PromoteLotteryDetailActivity extends BaseActivity{
	private Drawable drawable;
	private WebView webView;
	@Override
	protected void receiveMessage(Message msg) {
		
	}
	
	/**
	 * Code 101 means the download finished, though the drawable may still be null; code 102
	 * carries a display text in obj. Both codes close the dialog opened in getData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what ==101){
				cancelProgressDialog();
				if(drawable!=null) {
					webView.setBackgroundDrawable(drawable);
				}
				showMessage("数据请求成功");
			}else if(msg.what==102) {
				cancelProgressDialog();
				showMessage(msg.obj+"");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promote_lotteryinfo);
		initNavigationBar();
		initView();
		// getData runs after initView, so the page load and the image download start together, and
		// the progress dialog stays up until the thread reports back.
		getData();
	}
	
	private void initNavigationBar() {
		_topbar.Init();
		_topbar.setMidTitle("详情");
	}
	
	private void initView() {
		webView = (WebView) findViewById(R.id.activityimage);
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public Boolean houldOverrideUrlLoading(WebView view, String url) {
				//使用当前的WebView加载新的Url
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through pages opened inside the WebView; only when there is no history left
		// does the key reach the activity and close it.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getData() {
		showProgressDialog(null, "数据加载中...");
		String url = getIntent().getStringExtra("url");
		getImage(url); 
    }
	
	private void getImage(final String strUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The specific network exceptions are caught before the generic Exception so that
				// each one maps to its own fixed message. Any other failure falls through to the
				// last branch.
				try {
					URL url = new URL(strUrl);
			        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					try {
						conn.setRequestMethod("GET");
						// 10 * 1000 ms gives a 10-second limit, and it applies to connecting only.
						conn.setConnectTimeout(10 * 1000);
						InputStream is = conn.getInputStream();
						try {
							// If the bytes cannot be decoded, drawable may be null; the handler
							// checks for that before using it.
							drawable = Drawable.createFromStream(is, "activity.png");
						} finally {
							is.close();
						}
					} finally {
						conn.disconnect();
					}
					Message message = new Message();
					message.what = 101;
					handler.sendMessage(message);
				}catch (UnknownHostException e) {  
					Message message = new Message();
					message.what = 102;
					message.obj = "网络无法访问";
					handler.sendMessage(message);
				} catch(HttpHostConnectException e) { 
					Message message = new Message();
					message.what = 102;
					message.obj = "连接服务器失败";
					handler.sendMessage(message);
				}catch(ConnectTimeoutException e) { 
					Message message = new Message();
					message.what = 102;
					message.obj = "连接服务器超时";
					handler.sendMessage(message);
				}catch(SocketTimeoutException e) { 
					Message message = new Message();
					message.what = 102;
					message.obj = "服务器访问超时";
					handler.sendMessage(message);
				}catch(FileNotFoundException e) {
					Message message = new Message();
					message.what = 102;
					message.obj = "无法找到该文件";
					handler.sendMessage(message);
				}catch (Exception e) {
					Message message = new Message();
					message.what = 102;
					// Some exceptions have a null message, so toString is used instead, which at
					// least gives the class name.
					message.obj = e.getMessage() != null ? e.getMessage() : e.toString();
					handler.sendMessage(message);
				}
			}
		}).start();
	}
}
