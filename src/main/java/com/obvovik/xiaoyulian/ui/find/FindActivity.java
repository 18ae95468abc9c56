/*
 * Shows a navigation page in a WebView, a search box and a row of recommended items loaded from
 * the app server, and hands off to another installed package when an item or the more button is
 * tapped. Server requests carry a what code, and receiveMessage routes each reply to recommends,
 * downAppURLInfo or recommendsSiteInfo. If the package is missing, the install flow runs in order:
 * downAppURLInfo stores downUrl and versionName, isDownloaded sets savePath, and start posts
 * download onto a HandlerThread. download reports back through sendMessage to the main-thread
 * handler, which draws progress and calls installApp at the end. totalSize and currentSize persist
 * between attempts, so a retried download resumes where the last one stopped.
 */
package com.obvovik.xiaoyulian.ui.find;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.util.AsyncImageLoad;
import com.obvovik.util.AsyncImageLoad.ImageCallback;
import com.obvovik.util.FileUtils;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.MobileAppHelper;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AppServerManagerRequest;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.PushModel;
import com.obvovik.xiaoyulian.model.RecommendPage;
import com.obvovik.xiaoyulian.model.Recommends;
import com.obvovik.xiaoyulian.ui.CheckInternetActivity;
import com.obvovik.xiaoyulian.ui.InnerWebActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public class FindActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Message codes passed from download on the background thread to handler on the main thread;
	 * their values only need to differ from one another.
	 */
	private static final int Message_prompt = 1;
	private static final int Message_start = 2;
	private static final int Message_process = 3;
	private static final int Message_complete = 4;
	private static final int Message_error = 5;
	/**
	 * Created lazily in initRequest; requestRecommends dereferences it, so initRequest must run
	 * first.
	 */
	private AppServerManagerRequest appServerManagerRequest = null;
	/**
	 * what codes sent with each server request and matched again in receiveMessage;
	 * MESSAGE_FUNCION_BACK is only passed to report calls and has no branch in receiveMessage, so
	 * those replies are dropped here.
	 */
	private final int RECOMMENDS = 2023;
	private final int MESSAGE_DOWNAPPURL = 2024;
	private final int MESSAGE_RECOMMENDSSITE = 2025;
	private final int MESSAGE_FUNCION_BACK = 2031;

	/**
	 * Sent unchanged with every recommends request; nothing in this class changes page or total,
	 * so each request asks for the same first page of up to 20 items.
	 */
	private long type = 14;
	private int page = 1;
	private int size = 20;
	private int total = 0;

	private LinearLayout ll_films, ll_web;
	private TextView i_search, i_loadfailed,  i_no_film;
	private Button  i_more;
	private WebView i_webview;
	private EditText et_search_tn;
	private RelativeLayout rl_check_internet;
	private ScrollView scmain;

	private AlertDialog dialog;
	
	/**
	 * Command value placed in the PushModel that is broadcast when a recommended item is tapped.
	 */
	public static final int ShowSerial = 10;
	// 文件存储
	private String savePath = null;
	private String downUrl = null;
	private String versionName =null;
	
	/**
	 * Shared between the download thread and the UI handler; a nonzero currentSize makes the next
	 * download send a Range header and write from that offset.
	 */
	private long totalSize = 0; // 总大小
	private long currentSize = 0; // 当前大小

	/**
	 * Closes the progress dialog only for the two replies that opened one with showProgressDialog;
	 * the site reply does not touch it, and any other what code is ignored.
	 */
	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what == RECOMMENDS) {
			cancelProgressDialog();
			recommends(msg);
		} else if (msg.what == MESSAGE_DOWNAPPURL) {
			cancelProgressDialog();
			downAppURLInfo(msg);
		} else if (msg.what == MESSAGE_RECOMMENDSSITE) {
			recommendsSiteInfo(msg);
		}
	}
	
	/**
	 * Cleared and refilled on each successful recommends reply, so the rendered row always matches
	 * the latest server page.
	 */
	private List<Recommends> mRecommends = new ArrayList<Recommends>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_main);

		initNavigationBar();
		initView();
		// Order matters: the request helper must exist before requestRecommends uses it.
		initRequest();
		requestRecommends();

	}

	private void initNavigationBar() {
		getTopBarHandler().Init();
		getTopBarHandler().setMidTitle("小娱导航");
		getTopBarHandler().setLeftButtonHidden();
	}

	private void initView() {
		scmain = (ScrollView) findViewById(R.id.scmain);
		scmain.setFadingEdgeLength(0);
		rl_check_internet = (RelativeLayout) findViewById(R.id.rl_check_internet);
		rl_check_internet.setOnClickListener(this);
		et_search_tn = (EditText) findViewById(R.id.et_search_tn);
		i_search = (TextView) findViewById(R.id.i_search);
		i_search.setOnClickListener(this);
		i_more = (Button) findViewById(R.id.i_more);
		i_more.setOnClickListener(this);
		i_no_film = (TextView) findViewById(R.id.i_no_film);
		i_no_film.setOnClickListener(this);
		ll_films = (LinearLayout) findViewById(R.id.ll_films);
		i_webview = (WebView) findViewById(R.id.i_webview);
		i_loadfailed = (TextView) findViewById(R.id.i_loadfailed);
		i_loadfailed.setOnClickListener(this);
		i_webview.getSettings().setJavaScriptEnabled(true);
		// The WebView starts hidden behind a loading label; the client below swaps the two once
		// the page finishes or fails.
		i_loadfailed.setVisibility(View.VISIBLE);
		i_loadfailed.setText("正在加载网页...");
		i_webview.setVisibility(View.GONE);
		i_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				i_webview.setVisibility(View.VISIBLE);
				i_loadfailed.setVisibility(View.GONE);
				Intent intent = new Intent(FindActivity.this,InnerWebActivity.class);
				intent.putExtra("title", "网页浏览");
				intent.putExtra("url", url);
				startActivity(intent);
			  return true;    
			} 
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				i_webview.setVisibility(View.VISIBLE);
				i_loadfailed.setVisibility(View.GONE);
				i_webview.requestFocus();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the label returns with retry text, and tapping it reloads the
				// page through the i_loadfailed case in onClick.
				super.onReceivedError(view, errorCode, description, failingUrl);
				i_loadfailed.setVisibility(View.VISIBLE);
				i_loadfailed.setText("加载失败\n点击刷新");
				i_webview.setVisibility(View.GONE);
			}
		});
		i_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存  
		i_webview.setBackgroundColor(0);
		i_webview.loadUrl("http://mt.portal.example/pages/nav");
	    i_webview.setFocusable(true);
		ll_web = (LinearLayout) findViewById(R.id.ll_web);
	}

	private void initRequest() {
		if (appServerManagerRequest == null) {
			appServerManagerRequest = new AppServerManagerRequest(this);
		}
	}

	private int requestCount = 0;

	@Override
	protected void onResume() {
		super.onResume();
		requestCount = 0;
		Log.d("检测WiFi是否连接的状态: ", getApp().isOpenWifi + "");
		// isOpenWifi values 2 and 3 hide the connectivity banner; any other value, including 0,
		// shows it, and tapping it opens CheckInternetActivity.
		if (getApp().isOpenWifi != 2 && getApp().isOpenWifi != 3) {
			rl_check_internet.setVisibility(View.VISIBLE);
		} else {
			rl_check_internet.setVisibility(View.GONE);
		}
		//小娱导航页面
		new ReportManagerRequest(FindActivity.this).functionUse(MESSAGE_FUNCION_BACK, "002-003-004");
		// Seconds since epoch; onPause subtracts it to report time on screen, e.g. resumed at 1000
		// s and paused at 1065 s reports 65.
		startTime = System.currentTimeMillis()/1000;
	}
	
	@Override 
	protected void onPause() {		
		super.onPause();
		long end = System.currentTimeMillis()/1000;
		long times = (long)(end - startTime);
		new ReportManagerRequest(FindActivity.this).functionUsetime(0,"002-003-059",times);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the download looper so its thread does not outlive the activity, then detaches the
		// WebView from its parent before destroying it.
		if (thread != null) thread.quit();
		ll_web.removeView(i_webview);
		i_webview.removeAllViews();
		i_webview.destroy();
		super.onDestroy();
	}

	@Override
	public void onClose(Object arg) {
		// Closes only on a Boolean true; null, false or any other type leaves the activity open.
		if (arg != null && arg instanceof Boolean) {
			Boolean bflag = (Boolean) arg;
			if (bflag) {
				closeAllDailog();
				finish();
			}
		}
	}
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_check_internet:
			Intent intent2 = new Intent(this, CheckInternetActivity.class);
			startActivity(intent2);
			break;

		case R.id.i_search: // 搜索
			new ReportManagerRequest(FindActivity.this).functionUse(MESSAGE_FUNCION_BACK, "002-001-007");
			if(et_search_tn.getText().toString().trim().length() > 0){
				Intent intent3 = new Intent(this,InnerWebActivity.class);
				intent3.putExtra("title", "导航");
				if(isHomepage(et_search_tn.getText().toString())){
					if(et_search_tn.getText().toString().contains("http://")){
						intent3.putExtra("url", et_search_tn.getText().toString());
					}else{
						intent3.putExtra("url", "http://" + et_search_tn.getText().toString());
					}
				}else{
					String urlString = String.format("http://m.baidu.com/s?word=%s&ct_2=%s", Uri.encode(et_search_tn.getText().toString()), "搜Wap");
				    intent3.putExtra("url", urlString);
				}
				startActivity(intent3);
				// Toggles the soft keyboard after the browser activity has been started.
				InputMethodManager imm  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			}else{
				showMessage("请输入内容！");
			}
			break;

		case R.id.i_more: // 更多
			new ReportManagerRequest(FindActivity.this).functionUse(MESSAGE_FUNCION_BACK, "002-001-006");
			// Launches the other package directly when it is installed; otherwise offers to
			// download and install it.
			Boolean issetup = new MobileAppHelper(this).isMobile_spExist("com.ikanke.moblienetbar");
			if(issetup){
				openOtherApp("com.ikanke.moblienetbar");
			}else{
				showInstallDialog();
			}
			break;
			
		case R.id.i_no_film: // 暂无影片点击刷新
			// Re-requests the same page; the placeholder is shown whenever the last reply was
			// empty or failed.
			requestRecommends();
			break;
			
		case R.id.i_loadfailed: 
			i_webview.reload();
			new ReportManagerRequest(FindActivity.this).functionUse(MESSAGE_FUNCION_BACK, "002-003-004");
			break;
			
		case R.id.i_back: //返回
			new ReportManagerRequest(FindActivity.this).functionUse(MESSAGE_FUNCION_BACK, "002-001-001");
			finish();
			break;
			
		case R.id.i_user: // 个人中心
			new ReportManagerRequest(FindActivity.this).functionUse(MESSAGE_FUNCION_BACK, "002-001-002");
			Intent intent = new Intent(this, PersonMainActivityNew.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Opens a progress dialog that receiveMessage closes when the RECOMMENDS reply arrives.
	 */
	private void requestRecommends() {
		showProgressDialog("", "");
		appServerManagerRequest.recommends(RECOMMENDS, type, page, size, total);
	}

	private void requestDownAppUrl() {
		showProgressDialog("", "");
		appServerManagerRequest.DownAppUrl(MESSAGE_DOWNAPPURL);
	}

	/**
	 * Only a status of 200 with a non-empty item list rebuilds the row; an empty or null page
	 * shows the placeholder and returns early, and a failed reply shows the server message with
	 * its status, e.g. "msg[500]".
	 */
	private void recommends(Message msg) {
		@SuppressWarnings("unchecked")
		JsonResultFinal<RecommendPage> jrf = (JsonResultFinal<RecommendPage>) msg.obj;
		if (jrf != null && jrf.status == 200) {
			RecommendPage recommendPage = jrf.oData;
			if(recommendPage != null){
				if(recommendPage.getItems() != null && recommendPage.getItems().size() > 0){
					i_no_film.setVisibility(View.GONE);
				}else{
					showMessage("暂没有影视！");
					i_no_film.setVisibility(View.VISIBLE);
					return;
				}
			}else{
				showMessage("暂没有影视！");
				i_no_film.setVisibility(View.VISIBLE);
				return;
			}
			if(mRecommends != null && mRecommends.size() > 0){
				mRecommends.clear();
			}
			// recommendPage is known non-null here, since both null and empty cases returned
			// above.
			mRecommends.addAll(recommendPage.getItems());

			ll_films.removeAllViews();
			// One loader per render, carrying the app's verify key when it is set.
			AsyncImageLoad imageLoad = null;
			if (imageLoad == null) {
				imageLoad = new AsyncImageLoad();
				if (getApp().xiaoyuleverifyKey != null)
					imageLoad.setVerifyKey(getApp().xiaoyuleverifyKey);
			}

			// Each item gets its own inflated view; the image view is tagged with the item id so
			// the click listener can read it back.
			for (final Recommends recommends : mRecommends) {
				View view = View.inflate(this, R.layout.recommend_item, null);
				TextView    filmName = (TextView) view.findViewById(R.id.i_film_name);
				final ImageView    filmPic = (ImageView) view.findViewById(R.id.i_film_pic);
				filmPic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new ReportManagerRequest(FindActivity.this).functionUse(MESSAGE_FUNCION_BACK, "002-001-005");
						Boolean issetup = new MobileAppHelper(FindActivity.this).isMobile_spExist("com.ikanke.moblienetbar");
						if(issetup){
							try{
								final PushModel push = new PushModel();
								// The tag set on the image below supplies both the id and args of
								// the pushed command.
								push.setId(v.getTag().toString());
								push.setMessage("");
								push.setArgs(v.getTag().toString());
								push.setCommand(ShowSerial);
								// If the package already has a task, it is brought forward and the
								// broadcast goes out at once. Otherwise a thread polls once a
								// second for the package's main activity to be on top, gives up
								// after 30 polls without broadcasting, and waits 2 more seconds
								// after it appears; the app itself is launched after the thread
								// starts.
								if (IsRunning("com.ikanke.moblienetbar")) {
									openMainApp(FindActivity.this,"com.ikanke.moblienetbar");
									sendBroadcast(FindActivity.this,push);
								} else {
									// 等待目标应用主界面启动后再发送广播，最多等待30秒
									new Thread(new Runnable() {
										@Override
										public void run() {
											int i = 0;
											while (!IsRunningActivity("com.ikanke.moblienetbar","com.ikanke.moblienetbar.ui.MainTabActivity")) {
												try {
													Thread.sleep(1000);
												} catch (Exception e1) {
												}
												i++;
												if (i >= 30)
													return;
											}
											try {
												Thread.sleep(2000);
											} catch (Exception e1) {
											}
											sendBroadcast(FindActivity.this, push);
										}
									}).start();
									openMainApp(FindActivity.this,"com.ikanke.moblienetbar");
								}
							}catch(Exception e){
								showMessage("未知错误");
							}
						}else{
							showInstallDialog();
						}
					}
				});
          	  	// Read back as v.getTag() in the click listener above; an item with no name is
          	  	// labelled with a fixed fallback.
          	  	filmPic.setTag(recommends.getId());
				if (recommends.getName() != null) {
					filmName.setText(recommends.getName());
				} else {
					filmName.setText("未知");
				}
				ll_films.addView(view);

				if(getSetting().getXiaoyuleDownload() != null){
					Log.d("", "88888888888888888");
				}else{
					Log.d("", "000000000");
				}
				
				if (getSetting().getXiaoyuleDownload() != null && getSetting().getXiaoyuleDownload().length() > 0) {
					Log.d("", "888833333888888888");
				}else{
					Log.d("", "0000003333000");
				}
				
				if(getSetting().getXiaoyuleDownload() != null && getSetting().getXiaoyuleDownload().length() > 0){
					Log.d("", "findimage=====" + getSetting().getXiaoyuleDownload()+ recommends.getCover() + "?maxwidth=182&maxheight=258");
					Drawable d1 = imageLoad
							.loadDrawable(
									getSetting().getXiaoyuleDownload()
											+ recommends.getCover()
											+ "?maxwidth=182&maxheight=258",
									new ImageCallback() {
										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String imageUrl) {
											if (imageDrawable != null
													&& filmPic != null) {
												filmPic.setBackgroundDrawable(imageDrawable);
											}
										}
									});
					if (d1 != null) {
						filmPic.setBackgroundDrawable(d1);
					}
				}else{
					Log.d("", "444444444444");
				}
			}
		} else {
			if (jrf != null) showMessage(jrf.message + "[" + jrf.status + "]");
			i_no_film.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Restricted to one package with a fixed action; the push is serialized to JSON under the
	 * "PushModel" extra.
	 */
	private void sendBroadcast(Context context,PushModel push){
		Intent i = new Intent();
		i.setPackage("com.ikanke.moblienetbar");
		i.setAction("com.obvovik.xiaoyule.PUSHRECEIVER");
		i.putExtra("PushModel", JSONHelper.toJSON(push));
		context.sendBroadcast(i);
	}

	/**
	 * Scans up to 100 running tasks and returns true if the top or base activity of any task
	 * belongs to the package.
	 */
	private boolean IsRunning(String pkgName) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = manager.getRunningTasks(100);
		String MY_PKG_NAME = pkgName;
		boolean isAppRunning = false;
		 
		for (RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName()
							.equals(MY_PKG_NAME)) {
				isAppRunning = true;
				 break;
			}
		}
		return isAppRunning;
	}	
	
	/**
	 * Same scan as IsRunning, but also requires the task's top activity class to equal the given
	 * name, ignoring case.
	 */
	private boolean IsRunningActivity(String pkgName, String actvityname) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = manager.getRunningTasks(100);
		String MY_PKG_NAME = pkgName;
		boolean isAppRunning = false;

		for (RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				if (info.topActivity.getClassName().equalsIgnoreCase(
						actvityname)) {
					isAppRunning = true;
					break;
				}
			}
		}
		return isAppRunning;
	}
	
	/**
	 * Looks up the package's launcher activity, uses the first match, and starts it in a new task,
	 * since the caller's context may not be an activity.
	 */
	private void openMainApp(Context context,String packagename){
		if(packagename != null  && packagename.length() > 0){
			PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(packagename, 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);    
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
			ResolveInfo ri  = apps.iterator().next();   
			if (ri != null ) {
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				Intent intent2 = new Intent(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cn = new ComponentName(packageName, className);
				intent2.setComponent(cn);
				context.startActivity(intent2);
			}
		}
	}
	
	/**
	 * The do-while(false) lets the null-data break and any JSON exception fall through to the
	 * shared error below. downUrl and versionName are only overwritten when present, so earlier
	 * values survive a reply that omits them.
	 */
	private void downAppURLInfo(Message msg) {
		if (msg.obj instanceof JsonResult) {
			JsonResult jr = (JsonResult) msg.obj;
			do {
				if (jr != null && jr.status == 200) {
					try {
						JSONObject jo = (JSONObject) jr.data;
						if (jo == null) {
							break;
						}
						if (jo.has("downUrl") && !jo.isNull("downUrl")){
							downUrl = jo.getString("downUrl");
						}
						if (jo.has("versionName") && !jo.isNull("versionName")) {
							versionName = jo.getString("versionName");
						}
						if (versionName == null) {
							showMessage("无法安装小娱乐！原因：参数错误");
							return;
						}
						// Also sets savePath, which download and installApp both need, so it must
						// run before start.
						boolean isdown = isDownloaded(versionName);
						if (isdown) {
							installApp();
							finish();
							return;
						} else if (downUrl == null) {
							showMessage("无法下载小娱乐！原因：下载地址错误");
							return;
						}
						// A missing or unreadable APK for this version starts a fresh or resumed
						// download on the background thread.
						start();
						return;
					} catch (Exception e) {
					}
				}
			} while (false);
			if (jr.message != null) {
				showMessage(jr.message + "[" + jr.status + "]");
				return;
			}
		}
		showMessage("无法打开小娱乐，原因：未知");
	}

	private void recommendsSiteInfo(Message msg) {
		// Success needs a String payload with 200 in either arg field; the new client only
		// redirects links, so page-finished and error handling from initView no longer apply after
		// this.
		if (msg != null && (msg.arg1 == 200 || msg.arg2 == 200)
				&& msg.obj != null && msg.obj instanceof String) {
			Log.d("-------------->>>>>>>>", msg.obj + "");
			i_webview.getSettings().setJavaScriptEnabled(true);
			i_webview.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) { 
					Intent intent = new Intent(FindActivity.this,InnerWebActivity.class);
					intent.putExtra("title", "网页浏览");
					intent.putExtra("url", url);
					startActivity(intent);
				  return true;    
				} 

				
			});
			i_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			i_webview.setBackgroundColor(0);
			i_webview.loadUrl("http://hao.portal.example");
		    i_webview.setVisibility(View.VISIBLE);
			i_loadfailed.setVisibility(View.GONE);
		} else {
			i_loadfailed.setVisibility(View.VISIBLE);
			i_loadfailed.setText("加载失败\n点击刷新");
			i_webview.setVisibility(View.GONE);
		}
	}

	/**
	 * Reuses a single dialog across calls. The bar's maximum is the total byte count, and
	 * Message_process later sets progress to bytes received, so the bar fills in proportion to
	 * currentSize/totalSize.
	 */
	private void showProgressDialog(int size) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
		}
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.version_download_progress);
		TextView introTxt = (TextView) window.findViewById(R.id.intro);
		introTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		introTxt.setText("正在下载进行中...");
		ProgressBar progressBar = (ProgressBar) window
				.findViewById(R.id.progressbar);
		progressBar.setMax(size);
		progressBar.setProgress(100);
	}

	/**
	 * Confirming requests the download URL, whose reply reaches downAppURLInfo through
	 * receiveMessage.
	 */
	private void showInstallDialog() {
	   final AlertDialog installDialog = new AlertDialog.Builder(this).create();
		installDialog.setCancelable(false);
		installDialog.show();
		Window window = installDialog.getWindow();
		window.setContentView(R.layout.version_download_install);
		TextView titleTxt = (TextView) window.findViewById(R.id.title);
		titleTxt.setText("安装小娱乐");
		TextView introTxt = (TextView) window.findViewById(R.id.intro);
		introTxt.setText("您未安装小娱乐，是否立即安装？");
		Button upgradeBtn = (Button) window.findViewById(R.id.upgrade);
		upgradeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				installDialog.cancel();
				requestDownAppUrl();
			}
		});
		Button cancelBtn = (Button) window.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				installDialog.cancel();
			}
		});
	}
	
	/**
	 * With ishide true only the cancel button shows, relabelled as OK; with ishide false the OK
	 * button calls start again, and because currentSize is kept the download resumes by Range
	 * rather than restarting.
	 */
	private void showPromptDialog(String message, boolean ishide) {
		final AlertDialog PromptDialog = new AlertDialog.Builder(this).create();
		PromptDialog.setCancelable(false);
		PromptDialog.show();
		Window window = PromptDialog.getWindow();
		window.setContentView(R.layout.version_download_install);
		TextView titleTxt = (TextView) window.findViewById(R.id.title);
		titleTxt.setText("温馨提示！");
		TextView introTxt = (TextView) window.findViewById(R.id.intro);
		introTxt.setText(message);
		Button upgradeBtn = (Button) window.findViewById(R.id.upgrade);
		BackgroundHelper.setBackgroundEffect(upgradeBtn, R.drawable.person_highlight_normal, R.drawable.person_highlight_pressed);
		if(ishide){
			upgradeBtn.setVisibility(View.GONE);
		}else{
			upgradeBtn.setVisibility(View.VISIBLE);
			upgradeBtn.setText("确定");
			upgradeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptDialog.cancel();
					start();
				}
			});
		}
		Button cancelBtn = (Button) window.findViewById(R.id.cancel);
		BackgroundHelper.setBackgroundEffect(cancelBtn, R.drawable.person_btn_normal, R.drawable.person_btn_click);
		if(ishide){
			cancelBtn.setText("确定");
		}else{
			cancelBtn.setText("取消");
		}
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptDialog.cancel();
			}
		});
	}
	
	
	/**
	 * Opens the saved file as a package archive through ACTION_VIEW with a file URI; savePath must
	 * already be set by isDownloaded.
	 */
	private void installApp() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + savePath),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Created once and reused; each start posts one download run onto its looper, so repeated
	 * calls run one after another rather than in parallel.
	 */
	HandlerThread thread;
	private void start() {
		if(thread == null){
		thread = new HandlerThread("MyHandlerThread");
		thread.start();
		}
		Handler mHandler = new Handler(thread.getLooper());
		mHandler.post(new Runnable() {
			public void run() {
				download();
			}
		});
	}

	/**
	 * Built as a field, so it binds to the main thread's looper and its UI updates run there even
	 * when download posts from the background thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Message_prompt) {
				showPromptDialog(msg.obj + "", true);
				return;
			}
			if (msg.what == Message_start) {
				// 显示下载进度条
				showProgressDialog(Integer.valueOf(msg.obj + ""));
			} else if (msg.what == Message_process) {
				// 更新下载进度
				if (dialog != null) {
					// Percent text is currentSize*100.0/totalSize to one decimal, e.g. 1,500,000
					// of 3,000,000 bytes shows "50.0%"; the bar itself takes the raw byte count in
					// msg.obj.
					DecimalFormat df1 = new DecimalFormat("0.0");
					int Updatepercentage = (int) Integer.valueOf(msg.obj + "");
					Window window = dialog.getWindow();
					TextView progressTxt = (TextView) window
							.findViewById(R.id.progresstxt);
					progressTxt.setText("正在下载安装包"
							+ df1.format((currentSize * 100.0) / totalSize)
							+ "%");
					ProgressBar progressBar = (ProgressBar) window
							.findViewById(R.id.progressbar);
					progressBar.setProgress(Updatepercentage);
				}
			} else if (msg.what == Message_complete) {
				// 下载完成
				if (dialog != null) {
					dialog.cancel();
				}
				// Closes the dialog, launches the installer for savePath and leaves this screen.
				installApp();
				finish();
			} else if (msg.what == Message_error) {
				Toast.makeText(FindActivity.this, msg.obj + "", Toast.LENGTH_SHORT)
						.show();
				// The retry prompt appears only if a progress dialog was shown, i.e. the failure
				// came after Message_start.
				if (dialog != null) {
					dialog.cancel();
					showPromptDialog("网络已断开，请连接网络后继续下载！",false);
				}
			}
		}
	};
	
	/**
	 * Callable from the download thread; the handler delivers the message on the main looper.
	 */
	private void sendMessage(int what, String message) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * The first attempt records the content length, and later attempts request only bytes from
	 * currentSize onward. The download needs external storage and enough free space for the
	 * remaining bytes, then writes 200 KB chunks at the current offset in "rwd" mode, posting
	 * progress after each chunk.
	 */
	private void download() {
		try {
			if (downUrl != null) {
				URL url = new URL(downUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10 * 1000);
				connection.setRequestMethod("GET");
				connection.setReadTimeout(20 * 1000);
				if (currentSize == 0) {
					totalSize = connection.getContentLength();
				} else {
					connection.setRequestProperty("RANGE", "bytes="
							+ currentSize + "-");
				}
				if (!FileUtils.externalMemoryAvailable()) {
					sendMessage(Message_prompt, "插入SD卡后才能下载新版本");
				} else if (totalSize - currentSize < FileUtils
						.getAvailableExternalMemorySize()) {
					sendMessage(Message_start, totalSize + ""); // 下载开始
					RandomAccessFile randomAccessFile = new RandomAccessFile(
							savePath, "rwd");
					InputStream is = null;
					try {
					randomAccessFile.seek(currentSize);
					is = connection.getInputStream();
					byte[] buffer = new byte[200 * 1024];
					int length = -1;
					do {
						length = is.read(buffer);
						if (length != -1) {
							randomAccessFile.write(buffer, 0, length);
							currentSize += length;
							DecimalFormat df1 = new DecimalFormat("0.0");
							sendMessage(Message_process,currentSize + "");
						} else {
							// On end of stream it reads once more; a second -1 before totalSize
							// bytes raises EOFException, which the generic catch turns into a
							// download-failed message.
							length = is.read(buffer);
							if (length == -1) {
								Log.d("", "length=========================" + length);
								if (currentSize < totalSize) throw new java.io.EOFException();
								break;
							}else{
								Log.d("", "===========is not -1=============");
								return;
							}
						}
						// Stops once all expected bytes arrived; if the content length was unknown
						// (-1) this check never ends the loop and only end of stream does.
						if(currentSize >= totalSize){
							if(totalSize > 0){
								break;
							}
						}
					} while (true);
					} finally {
						// Closes the stream, file and connection whether the loop ended normally
						// or threw.
						try { if (is != null) is.close(); } catch (Exception ignored) {}
						randomAccessFile.close();
						connection.disconnect();
					}
					sendMessage(Message_complete, "");
				} else {
					sendMessage(Message_prompt, "SD卡空间不足！");
				}
			}
		} catch (UnknownHostException e) {
			sendMessage(Message_error, "网络无法访问！");
		} catch (HttpHostConnectException e) {
			sendMessage(Message_error, "连接服务器失败！");
		} catch (ConnectTimeoutException e) {
			sendMessage(Message_error, "连接服务器超时！");
		} catch (SocketTimeoutException e) {
			sendMessage(Message_error, "网络无法访问！");
		} catch (FileNotFoundException e) {
			sendMessage(Message_error, "无法找到该文件！");
		} catch (Exception e) {
			sendMessage(Message_error, "下载失败,请重试");
		}
	}

	/**
	 * Same launcher lookup as openMainApp, plus a loading dialog that is dismissed 500 ms after
	 * the launch.
	 */
	private void openOtherApp(String packagename) {
		if (packagename != null && packagename.length() > 0) {
			PackageInfo pi = null;
			try {
				pi = getPackageManager().getPackageInfo(packagename, 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				Intent intent2 = new Intent(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cn = new ComponentName(packageName, className);
				intent2.setComponent(cn);
				startActivity(intent2);
				showProgreLoadDataDialog();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
					}
				}, 500);
			}
		}
	}
	
	/**
	 * Builds the path as external storage root, app folder, then name plus "v", version and
	 * ".apk", e.g. version "1.2" ends in "v1.2.apk". It creates the folder if needed, and counts
	 * the file as downloaded only if PackageManager can parse it as an archive; an unparseable
	 * file is deleted.
	 */
	private boolean isDownloaded(String filename) {
		boolean flag = false;
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getPath()).append("/").append("小娱乐/").append("小娱乐");
		sb.append("v").append(filename).append(".apk");
		savePath = sb.toString();
		Log.d("savePath", "The absolutely savepath is " + savePath);

		FileUtils fileUtils = new FileUtils();
		String dirStr = "小娱乐/";
		if (!fileUtils.isFileExist(dirStr)) {
			fileUtils.createSDDir(dirStr);
		}
		File file = new File(savePath);
		if (file.exists()) {
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(savePath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				flag = true;
			} else {
				file.delete();
			}
		}
		return flag;
	}
	long startTime = 0;
	
	/**
	 * 判断字符串为网址
	 */
	public static boolean isHomepage(String str) {
		String regex = "(([a-zA-Z0-9]|-){1,}\\.){1,}[a-zA-Z0-9]{1,}-*";
		return match(regex, str);
	}

	/**
	 * @param regex
	 *            正则表达式字符串
	 * @param str
	 *            要匹配的字符串
	 * @return 如果str 符合 regex的正则表达式格式,返回true, 否则返回 false;
	 */
	private static boolean match(String regex, String str) {
		// Compiles the pattern on every call, and matches() requires the entire input to fit, not
		// just a substring.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		
		return matcher.matches();
	}
}
