/*
 * Shows one app's details, fetched by id, and drives its download, install and launch from a
 * single button. onCreate registers the activity with the shared download and APK managers, builds
 * the views hidden, then requests the detail. The reply arrives in receiveMessage, is parsed into
 * gdetail and drawn by updateView; if it can't be shown, a retry item appears instead. The button
 * label that updateProgress sets stands for the current state, and onClick reads it back to pick
 * which manager call to make. Manager callbacks post to a Handler that reruns updateProgress on
 * the main thread, and onDestroy unregisters both listeners.
 */
package com.obvovik.xiaoyulian.ui.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.downloadmanager.APKFile;
import com.obvovik.downloadmanager.APKFileManager;
import com.obvovik.downloadmanager.DownloadManager;
import com.obvovik.downloadmanager.DownloadTask;
import com.obvovik.util.AsyncImageLoader;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AppRecommendRequest;
import com.obvovik.xiaoyulian.model.AppDetail;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppDetailActivity extends BaseActivity implements
		View.OnClickListener, DownloadManager.DownloadManagerlistener, APKFileManager.APKManagerlistener {
	
	/**
	 * Tag passed to request.detail and matched in receiveMessage to recognise the detail reply.
	 */
	private final int Message_detail = 2112;
	private static final int status = 100;
	private static final int complete = 101;
	private static final int error = 102;
	private static final int delete = 103;

	private LinearLayout loadItem;
	private ScrollView scrollView;
	private FrameLayout downloadItem;
	private ImageView iconIv;
	private TextView nameTxt;
	private Button operateBtn;
	private TextView sizeTxt;
	private RatingBar ratingBar;
	private LinearLayout imageLayout;
	private TextView categoryTxt;
	private TextView versionTxt;
	private TextView descriptionTxt;
	private ProgressBar progressBar;
	private LinearLayout downLayout;
	private TextView downloadtxt;
	private AsyncImageLoader imageLoader;
	
	/**
	 * Parsed detail of the shown app. It stays null until a reply parses, and each click and
	 * progress path uses its gid as the key into both managers.
	 */
	private AppDetail gdetail = null;
	private AppRecommendRequest request;
	/**
	 * App id from the launching intent's gid extra. It is 0 when the extra is missing, and
	 * requestData treats 0 as nothing to load.
	 */
	private int gid;
	private DownloadManager downloadManager;
	private APKFileManager apkFileManager;

	@Override
	protected void receiveMessage(Message msg) {
		// Dismisses the dialog that requestData shows before any result handling, so it closes
		// even when the reply is empty or fails to parse.
		cancelProgressDialog();

		if (msg.what == Message_detail) {
			JsonResult js = (JsonResult) msg.obj;
			if ((js != null) && (js.status == 200)) {
				JSONObject jo = (JSONObject) js.data;
				if (jo != null) {
					try {
						// A parse failure is swallowed and leaves gdetail unchanged (null on a
						// first load), so updateView then shows the retry item.
						gdetail = JSONHelper.parseObject(jo, AppDetail.class);
					} catch (Exception ex) {
					}
				}
			}

			updateView();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail);
		// initData must run before initView and requestData: gid has to be read before the request
		// is sent, and the listeners registered before any callback refreshes views.
		initData();
		initNavigationBar();
		initView();
		requestData();
	}
	
	@Override
	protected  void onDestroy(){
		 super.onDestroy();
		 // Unregisters from the shared managers obtained through getApp; otherwise they would keep
		 // calling into this destroyed activity.
		 downloadManager.removeListener(this);
		 apkFileManager.removeListener(this);
	}
	
	private void initData()
	{
		gid = getIntent().getIntExtra("gid", 0);
		downloadManager = getApp().getDownloadManager();
		downloadManager.setListener(this);
		apkFileManager = getApp().getAPKFileManager();
		apkFileManager.setListener(this);
	}

	private void initNavigationBar()
	{
		_topbar.Init();
		_topbar.setMidTitle("详情");
	}

	private void initView()
	{
		loadItem = (LinearLayout) findViewById(R.id.loaditem);
		Button loadBt = (Button)loadItem.findViewById(R.id.loadbtn);
		BackgroundHelper.setBackgroundEffect(loadBt, Integer.valueOf(R.drawable.person_highlight_normal), Integer.valueOf(R.drawable.person_highlight_pressed));
		loadBt.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		iconIv = (ImageView) findViewById(R.id.icon);
		nameTxt = (TextView) findViewById(R.id.name);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		sizeTxt = (TextView) findViewById(R.id.size);
		operateBtn = (Button) findViewById(R.id.operate);
		operateBtn.setOnClickListener(this);
		imageLayout = (LinearLayout) findViewById(R.id.image);
		categoryTxt = (TextView) findViewById(R.id.category);
		versionTxt = (TextView) findViewById(R.id.version);
		descriptionTxt = (TextView) findViewById(R.id.intro);
		downloadItem = (FrameLayout) findViewById(R.id.downloaditem);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		downLayout = (LinearLayout)findViewById(R.id.downlayout);
		downloadtxt = (TextView)findViewById(R.id.downloadtxt);
		
		downLayout.setOnClickListener(this);
		downloadItem.setOnClickListener(this);
		
		// All three regions start hidden. Once the reply is handled, updateView reveals either the
		// content and download bar or the retry item.
		loadItem.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		downloadItem.setVisibility(View.GONE);
	}

	private void requestData()
	{
		if(gid!=0)
		{
			// The request object is created once and reused when the retry button calls
			// requestData again.
			if (request == null) {
				request = new AppRecommendRequest(this);
			}
			request.detail(Message_detail, gid);
			showProgressDialog(null, "数据加载中...");
		}
	}

	private void updateView()
	{
		if(gdetail!=null)
		{
			AppDetail detail = gdetail;
			// A parsed detail with an empty name is handled like a failed load and shows the retry
			// item.
			if(detail.getGameName() != null && detail.getGameName().length()>0){
				nameTxt.setText(detail.getGameName());
				// The score is halved for the rating bar, e.g. a score of 8 shows 4 stars.
				ratingBar.setRating(detail.getScore() / 2);
				DecimalFormat df = new DecimalFormat("#0.00");
				// Size is converted from bytes to megabytes with two decimals, e.g. 5242880 / 1024
				// = 5120, then 5120 / 1024.0 = 5.00M.
				String size = detail.getDownNum() + "次下载  |  " + df.format(detail.getSize() / 1024L / 1024.0) + "M";
				sizeTxt.setText(size);
				progressBar.setVisibility(View.GONE);
				
				categoryTxt.setText("游戏类别：" + detail.getBigCategory());
				versionTxt.setText("版本号：" + detail.getGameVersion());
				if (detail.getDescription() != null) {
					descriptionTxt.setText(Html.fromHtml(detail.getDescription()));
				}
				setIcon(iconIv, detail.getGameIcon(),
						R.drawable.ic_launcher);
	
				if (detail.getPics() != null && detail.getPics().size() > 0) {
					bindImage(detail.getPics());
				}
				// Sets the button and bar to the current download or install state; onClick
				// depends on the label this leaves behind.
				updateProgress();
				scrollView.setVisibility(View.VISIBLE);
				downloadItem.setVisibility(View.VISIBLE);
			}else{
				loadItem.setVisibility(View.VISIBLE);
			}
		}else{
			loadItem.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateProgress()
	{
		if(gdetail != null)
		{
			DownloadTask task = downloadManager.getTask(String.valueOf(gdetail.getGid()));
			if(task != null)
			{
				long max = task.totalSize;
				long progress = task.currentSize;
				// A task whose total size is not known yet gets a huge divisor, so it shows about
				// 0% instead of dividing by zero.
				if (max == 0){
					max =Integer.MAX_VALUE;
				}
				// Percentage by truncation, e.g. 3000000 of 12000000 bytes gives 0.25, shown as
				// 25%.
				double c =  (1.00*progress/max);
				int current = (int)(100*c);
				progressBar.setMax(100);
				progressBar.setProgress(current);
				
				// Status 1 is shown as paused and offers resume. Any other task status is shown as
				// running, with its percentage, and offers pause.
				if (task.status == 1)
				{
					operateBtn.setText("继续");
					downloadtxt.setText("暂停中");
				}
				else
				{
					operateBtn.setText("暂停");
					downloadtxt.setText(current+"%");
				}
				
				downloadtxt.setTextColor(Color.parseColor("#666666"));
				progressBar.setVisibility(View.VISIBLE);
				downLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			
			// Checked after the task, so an existing package overrides any task labels with
			// install or run and hides the bar.
			APKFile apkFile = apkFileManager.getApkFile(String.valueOf(gdetail.getGid()));
			if(apkFile != null)
			{
				progressBar.setVisibility(View.GONE);
				if (apkFile.isInstalled())
				{
					operateBtn.setText("运行");
					downloadtxt.setText("运行");
				}
				else
				{
				    operateBtn.setText("安装");
				    downloadtxt.setText("安装");
				}
				
				downloadtxt.setTextColor(Color.parseColor("#ffffff"));
				downLayout.setBackgroundColor(Color.parseColor("#ff8c0f"));
			}
			else if(task == null)
			{
				// 既无下载任务也无安装包（已删除或已卸载），恢复为下载
				progressBar.setVisibility(View.GONE);
				operateBtn.setText("下载");
				downloadtxt.setText("下载");
				downloadtxt.setTextColor(Color.parseColor("#1aa5ea"));
				downLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
		}
	}

	private void bindImage(final ArrayList<String> urls)
	{
		imageLayout.removeAllViews();
		float density  = 1;
		final int height;
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
		// Every screenshot is 224dp tall; each one's width is set from the image's aspect ratio
		// once a drawable is available.
		height = ScreenUtility.dip2px(getApplicationContext(), 224);
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 12;
			final ImageView imageView = new ImageView(this);
			// The position stored as the tag lets a click open the viewer at this screenshot.
			imageView.setTag(i);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AppDetailActivity.this,
							AppDetailPictureActivity.class);
					intent.putStringArrayListExtra("pics", urls);
					// The tag is turned back from its string form into the index that the viewer
					// reads as its start page.
					intent.putExtra("tag", Integer.valueOf(v.getTag() + ""));
					startActivity(intent);
				}
			});

			if (imageLoader == null) {
				imageLoader = new AsyncImageLoader();
			}
			Drawable d = imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setBackgroundDrawable(imageDrawable);
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						// Width keeps the aspect ratio at the fixed height, e.g. a 480x800 image
						// at a height of 672px gets 672 * 480 / 800 = 403px.
						param.width = height * imageDrawable.getIntrinsicWidth() / imageDrawable.getIntrinsicHeight();
						param.height = height;
						imageView.setLayoutParams(param);
					}
				}
			});

			// A non-null return from the loader is applied at once, using the same aspect-ratio
			// sizing as the callback.
			if (d != null) {
				imageView.setBackgroundDrawable(d);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				param.width = (d.getIntrinsicWidth() * height)/ d.getIntrinsicHeight();
				params.height = height;
				imageView.setLayoutParams(param);
			}
			imageLayout.addView(imageView);
		}

		// A click on the strip outside any screenshot opens the viewer without a tag, so the
		// viewer starts at index 0.
		imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppDetailActivity.this,
						AppDetailPictureActivity.class);
				intent.putStringArrayListExtra("pics", urls);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.operate:
		case R.id.downloaditem:
		case R.id.downlayout:
			// The label set by updateProgress selects the action, so the labels there and here
			// must match exactly; a label that matches none of them does nothing.
			String title = operateBtn.getText().toString();
			if (title.equals("下载")) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", String.valueOf(gdetail.getGid()));
				map.put("name", gdetail.getGameName());
				map.put("cover", gdetail.getGameIcon());
				// Adds the task keyed by gid, the same key that getTask and getApkFile use. The
				// label changes only once a listener callback triggers updateProgress.
				getApp().getDownloadManager().addTask(map);
			} else if (title.equals("安装")) {
				APKFile apkFile = apkFileManager.getApkFile(String.valueOf(gdetail.getGid()));
				// The recorded package may no longer be on storage. In that case an error is shown
				// and its record is removed from the manager.
				File file = new File(apkFile.getSavePath());
				if(file.exists()){
					apkFileManager.installApk(apkFile.getSavePath(), arg0.getContext());
				}else{
					showErrMessage("解析错误", "解析软件包出现问题。");
					apkFileManager.removeApkFile(apkFile);
				}
			} else if (title.equals("运行")) {
				APKFile apkFile = apkFileManager.getApkFile(String.valueOf(gdetail.getGid()));
				String packageName = apkFile.getPackageName();
				apkFileManager.runApk(packageName, arg0.getContext());
			} else if (title.equals("暂停")) {
				downloadManager.stop(String.valueOf(gdetail.getGid()));
			} else if (title.equals("继续")) {
				downloadManager.start(String.valueOf(gdetail.getGid()));
			}
			break;
		// Retry hides the retry item and requests the detail again with the same gid.
		case R.id.loadbtn:
			loadItem.setVisibility(View.GONE);
			requestData();
			break;
		}
	}

	@Override
	public void taskAdd(DownloadTask task) {
		Message message = new Message();
		handler.sendMessage(message);
	}

	@Override
	public void taskDownload(DownloadTask task) {
		Message message = new Message();
		handler.sendMessage(message);
	}

	@Override
	public void taskErr(DownloadTask task, String errMessage) {
		Message message = new Message();
		// Only this callback sets what, but the handler ignores it and just refreshes, so the
		// error text is not displayed.
		message.what = error;
		message.obj = errMessage;
		handler.sendMessage(message);
	}

	// Refreshes the download/install state on the UI thread
	Handler handler  =  new  Handler() {
        @Override
         public  void handleMessage(Message msg) { 
        	// Every message reruns updateProgress, whatever its what. The Handler is created with
        	// the activity on the main thread, so view changes requested from manager callbacks
        	// run there.
        	updateProgress(); 
         }   
        };

	@Override
	public void taskRemove() {
		Message message = new Message();
		handler.sendMessage(message);
	}

	@Override
	public void apkAdd(APKFile apkFile) {
	}

	@Override
	public void apkRemove() {
		Message message = new Message();
		handler.sendMessage(message);
	}

	@Override
	public void apkInstalled(APKFile apkFile) {
		Message message = new Message();
		handler.sendMessage(message);
	}

	@Override
	public void apkUninstall(APKFile apkFile) {
		Message message = new Message();
		handler.sendMessage(message);
	}	
}
