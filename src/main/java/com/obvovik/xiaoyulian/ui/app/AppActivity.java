/*
 * Shows a paged list of recommended apps under a banner carousel, and each row has a button to
 * download, pause, resume, install or launch its app. On create the activity builds the header and
 * adapter, sends the banner and recommendation requests, and fills the screen from JSON cached in
 * SharedPreferences under "appbanner" and "applist" before any reply arrives. receiveMessage tells
 * the two replies apart by their message codes. Page 1 of the list replaces both the cache and
 * appList, later pages are appended, and every reply ends in updateView(false). The adapter
 * listens to the app-wide download and APK managers and refreshes its rows through its own
 * Handler, while task counts reach the toolbar badge through the activity's Handler.
 */
package com.obvovik.xiaoyulian.ui.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.downloadmanager.APKFile;
import com.obvovik.downloadmanager.APKFileManager;
import com.obvovik.downloadmanager.DownloadManager;
import com.obvovik.downloadmanager.DownloadTask;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpAdsView;
import com.obvovik.widget.jp.JpDownloadView;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshBase;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AppRecommendRequest;
import com.obvovik.xiaoyulian.model.AppBanner;
import com.obvovik.xiaoyulian.model.AppInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for banner taps, pull-to-refresh, toolbar clicks and download-count
 * changes, so each of those callbacks below lands on this activity.
 */
@SuppressWarnings("deprecation")
public class AppActivity extends BaseActivity implements JpAdsView.onClickJpAdsViewListener,PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener,DownloadManager.DownloadManagerCountListener
{
	/**
	 * Set from the "hasNext" field of each recommendation reply; onPullUpToRefresh only asks for
	 * another page while it is true.
	 */
	private boolean isNextPage = false;				//是否有下一页
	/**
	 * Page numbers start at 1. A pull-down resets the page to 1 and a pull-up increments it; only
	 * a page-1 reply overwrites the cached list.
	 */
	private int currentPage = 1;
	private int rows = 12;
	/**
	 * Header view for the list, created once and holding the banner area.
	 */
	private LinearLayout Container = null;
	private LinearLayout loadItem;
	private PullToRefreshListView pullToRefreshView;
	private ListView listView;
	private AppAdapter adapter;
	private SharedPreferences settings;
	private AppRecommendRequest request;
	private JpAdsView adsView;
	
	/**
	 * Shared by the activity and the adapter: updateView(true) replaces it from the cache, and
	 * receiveMessage clears or appends to it.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	/**
	 * Indices match the URL list passed to adsView, so click(selectItem) can map a tapped banner
	 * back to its entry.
	 */
	private List<AppBanner> bannerList = new ArrayList<AppBanner>();
	
	/**
	 * receiveMessage uses these two codes in msg.what to tell banner replies from recommendation
	 * replies.
	 */
	private final int Message_banner = 2111;
	private final int Message_recommend = 3223;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main);
		
		// Order matters: settings must exist before updateView reads it, and initView must create
		// adsView, loadItem and the adapter before updateView(true) fills them from the cache.
		initData();
		initNavigationBar();
		initView();
		requestBanner();
		requestRecommend();
		updateView(true);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onStop, so the banner carousel only runs while the activity is visible.
		if (adsView != null)
		{
			adsView.start();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if (adsView != null)
		{
			adsView.stop();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(adapter != null)
		{
			// Removes the adapter from the app-wide managers so their later events no longer reach
			// this finished screen.
			adapter.CancelLisenter();
		}
	}
	
	private void initData()
	{
		final String STORE_NAME = "Settings";
		// Mode 0 is Context.MODE_PRIVATE.
		settings = getSharedPreferences(STORE_NAME, 0);
        getApp().getDownloadManager().setCountListener(this);
	}
	
	private void initNavigationBar()
	{
		findViewById(R.id.rightbitem).setOnClickListener(this);
		findViewById(R.id.counticon).setOnClickListener(this);
		// Seeds the badge with the current task count; later changes arrive through taskCount.
		setDownloadCountText(getApp().getDownloadManager().getTaskList().size());
	}
	
	private void initView()
	{
		loadItem = (LinearLayout)findViewById(R.id.loaditem);
		Button loadBt = (Button)loadItem.findViewById(R.id.loadbtn);
		BackgroundHelper.setBackgroundEffect(
				loadBt,
				R.drawable.person_highlight_normal,
				R.drawable.person_highlight_pressed);
		loadBt.setOnClickListener(this);
		
		//下拉刷新
		pullToRefreshView = (PullToRefreshListView)findViewById(R.id.listitem);
		if (pullToRefreshView != null) 
		{
			pullToRefreshView.setOnRefreshListener(this);
			pullToRefreshView.setScrollLoadEnabled(true);
		}
		
		listView = pullToRefreshView.getRefreshableView();
		listView.setVisibility(View.GONE);
		
		WindowManager windowManager = getWindowManager();   
		int width = windowManager.getDefaultDisplay().getWidth();
		//创建列表头
		if(Container == null)
		{
			Container = new LinearLayout(this);
			// The header is the 640:256 banner plus 28 px; for a 720 px wide screen, 720*256/640 =
			// 288, so the header is 316 px high.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,width*256/640+28);
			Container.setLayoutParams(lp);
			Container.setOrientation(LinearLayout.VERTICAL);
			listView.addHeaderView(Container);
		}
		
		LinearLayout adsContainer = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width*256/640);
		adsContainer.setLayoutParams(lp);
		//广告条
		adsView = new JpAdsView(this);
		adsView.setOnClickJpAdsviewListener(this);
		adsView.setHeight(width*256/640);
		adsContainer.addView(adsView);
		Container.addView(adsContainer);
        
        listView.setDivider(null);
        listView.setScrollBarStyle(8);
        listView.setVerticalScrollBarEnabled(false);
		// A cache colour hint of 0 is transparent.
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(Color.rgb(245, 245, 245));
		adapter = new AppAdapter();                            
		listView.setAdapter(adapter);
	}
	
	/**
	 * Always rebuilds the banner from the cached "appbanner" JSON, but rebuilds the list from
	 * "applist" only when first is true; later calls show the appList that receiveMessage keeps up
	 * to date. If the banner JSON fails to parse, for example when the cache is still empty, the
	 * list is not parsed either and the code jumps to the catch.
	 */
	private void updateView(boolean first)
	{
		//广告条数据
		String bannerS = settings.getString("appbanner", "");
		String listS = settings.getString("applist", "");
		try
		{
			bannerList.clear();
			JSONArray ja = new JSONArray(bannerS);
			bannerList = (List)JSONHelper.parseCollection(ja, List.class,AppBanner.class);
			List<String> urls = new ArrayList<String>();
			for(int i=0;i<bannerList.size();i++)
			{
				urls.add((bannerList.get(i)).getPicUrl());
			}
			createBanner(urls);
			//列表数据
			if(first)
			{
				JSONArray jarray = new JSONArray(listS);
				appList = (List)JSONHelper.parseCollection(jarray, List.class,AppInfo.class);
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			// Reached only when the cached JSON parsed, so the list replaces the retry panel.
			pullToRefreshView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			loadItem.setVisibility(View.GONE);
		}
		catch(Exception ex)
		{
			// On the first call a parse failure just leaves the list hidden, because requests are
			// still pending; after a reply the retry panel is shown instead.
			if(!first)
			{
				pullToRefreshView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				loadItem.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void requestBanner()
	{
		// One request object is created lazily and shared by both requests.
		if(request == null)
		{
			request = new AppRecommendRequest(this);
		}
		request.banner(Message_banner);
	}
	
	private void requestRecommend()
	{
		if(request == null)
		{
			request = new AppRecommendRequest(this);
		}
		request.recommend(Message_recommend, currentPage, rows);
		// Either reply dismisses this dialog in receiveMessage.
		showProgressDialog(null,"加载中...");
	}
	
	private void setDownloadCountText(int count)
	{
		// A count of zero or less hides the badge entirely.
		if(count <= 0)
		{
			findViewById(R.id.countitem).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.countitem).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.count)).setText(count+"");
		}
	}
	
	private void createBanner(List<String> urls)
	{
		adsView.setData(urls);
	}
	
	/**
	 * Built along with the activity, so it is bound to the UI thread's looper; taskCount posts
	 * through it, which makes setDownloadCountText run there whichever thread reports the count.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			// 100 is the code that taskCount puts in msg.what.
			if(what == 100)
			{
				int count = (Integer)msg.obj;
				setDownloadCountText(count);
			}
		}
	};
	
	@Override
	public void taskCount(int count)
	{
		Message message = new Message();
		message.what = 100;
		message.obj = count;
		handler.sendMessage(message);
	}
	
	@Override
	protected void receiveMessage(Message msg)
	{
		if(msg.what == Message_recommend)
		{
			cancelProgressDialog();
			// Stamps the refresh header's last-update time for every recommendation reply, whether
			// it succeeded or failed.
			setLastUpdateTime(pullToRefreshView);
			JsonResult js = (JsonResult)msg.obj;
			if(js != null && js.status == 200)
			{
				if (js.data instanceof JSONObject)
				{
					JSONObject jo = (JSONObject)js.data;
					if(jo != null)
					{
						try
						{
							JSONArray ja = jo.getJSONArray("items");
							List<AppInfo> tempList = (List)JSONHelper.parseCollection(ja, List.class,AppInfo.class);
							// On page 1 the raw items array is cached for the next launch, and
							// appList is cleared before appending so a refresh replaces the rows
							// instead of doubling them; two pages of 12 give 24 rows.
							if(currentPage == 1)
							{
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("applist", ja.toString());
								editor.commit();
								appList.clear();
							}
							appList.addAll(tempList);
							if(adapter != null)
							{
								pullToRefreshView.onPullDownRefreshComplete();
								pullToRefreshView.onPullUpRefreshComplete();
								adapter.notifyDataSetChanged();
							}
							// Read after the rows are added; if the field is missing, getBoolean
							// throws, the catch swallows it, and isNextPage keeps its previous
							// value.
							isNextPage = jo.getBoolean("hasNext");
							if(pullToRefreshView != null)
							{
								pullToRefreshView.setHasMoreData(isNextPage);
							}
						}
						catch (Exception e)
						{}
					}
				}
			}
			else
			{
				// A null or non-200 reply only stops the refresh animations and keeps the current
				// rows.
				pullToRefreshView.onPullDownRefreshComplete();
				pullToRefreshView.onPullUpRefreshComplete();
			}
		}
		else if(msg.what == Message_banner)
		{
			// The banner reply is only written to the cache; updateView(false) below rebuilds the
			// carousel from that cache.
			cancelProgressDialog();
			JsonResult js = (JsonResult)msg.obj;
			if(js != null && js.status == 200 && js.data instanceof JSONArray)
			{
				JSONArray ja = (JSONArray)js.data;
				try
				{
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("appbanner", ja.toString());
					editor.commit();
				} catch (Exception e)
				{}
			}
		}
		// Both branches end here, so the banner is re-read from the cache and the list or retry
		// panel is toggled after each reply.
		updateView(false);
	}
	
	/**
	 * Binds appList to rows and reflects each app's download or install state on its button.
	 */
	public class AppAdapter extends BaseAdapter implements View.OnClickListener,DownloadManager.DownloadManagerlistener,APKFileManager.APKManagerlistener
	{	
		/**
		 * Formats sizes with exactly two decimals.
		 */
		private DecimalFormat df =new DecimalFormat("#0.00");
		
		private DownloadManager downloadManager;
		private APKFileManager apkFileManager;
		
		public AppAdapter()
		{
			downloadManager = getApp().getDownloadManager();
			// Registered in the constructor; CancelLisenter undoes these registrations.
			downloadManager.setListener(this);
			apkFileManager = getApp().getAPKFileManager();
			apkFileManager.setListener(this);
		}
		
		public void CancelLisenter()
		{
			downloadManager.removeListener(this);
			apkFileManager.removeListener(this);
		}
		
		@Override
		public int getCount()
		{
			return appList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return appList.get(position);
			
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are not used, so every row returns 0.
			return 0;
		}
		
		/**
		 * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
		 */
		public class Model
		{
			public LinearLayout itemLayout;
			public ImageView coverIv;
			public ImageView newIv;
			public TextView nameTt;
			public ImageView hotIv;
			public TextView sizeTt;
			public TextView versionTt;
			public JpDownloadView operateBt;
			public ImageView lineIv;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Model model;
			View view;
			if(convertView == null)
			{
				view = View.inflate(parent.getContext(), R.layout.app_main_item, null);
				model = new Model();
				model.itemLayout=(LinearLayout)view.findViewById(R.id.item);
				model.coverIv=(ImageView)view.findViewById(R.id.cover);
				model.newIv=(ImageView)view.findViewById(R.id.isnew);
				model.nameTt=(TextView)view.findViewById(R.id.name);
				model.hotIv=(ImageView)view.findViewById(R.id.hot);
				model.sizeTt=(TextView)view.findViewById(R.id.size);
				model.versionTt=(TextView)view.findViewById(R.id.version);
				model.operateBt=(JpDownloadView)view.findViewById(R.id.operate);
				model.operateBt.setViewSize(ScreenUtility.dip2px(getBaseContext(),60), ScreenUtility.dip2px(getBaseContext(),30));
				// One listener serves both the row and its button; each view's tag holds the row
				// position, which UpdateView sets on every bind.
				model.itemLayout.setOnClickListener(this);
				model.operateBt.setOnClickListener(this);
				view.setTag(model);
			}
			else
			{
				view = convertView;
				model = (Model)view.getTag();
			}
			UpdateView(model,position);
			return view;
		}
		
		
		/**
		 * The button status is decided in order of precedence: 0 by default, then 1 or 2 if a
		 * download task exists, then 3 or 4 if an APK record exists, so the APK state wins.
		 * onClick maps 0 to add a task, 2 to resume, 3 to install, 4 to launch and anything else
		 * to stop.
		 */
		private void UpdateView(Model model,int index)
		{
			if(index < appList.size())
			{
				AppInfo gameInfo = appList.get(index);
				model.itemLayout.setTag(index);
				model.operateBt.setTag(index);
				setIcon(model.coverIv,gameInfo.getGameIcon(),R.drawable.app_default);
				model.nameTt.setText(gameInfo.getGameName());
				// Shows the download count and the size in MB; 5242880 bytes gives
				// 5242880/1024/1024.0 = 5.00, shown as "5.00MB".
				model.sizeTt.setText(gameInfo.getDownNum()+"人下载 | "+df.format(gameInfo.getSize()/1024/1024.0)+"MB");
				model.versionTt.setText("版本号:"+gameInfo.getGameVersion());
				// 0: not downloaded yet
				model.operateBt.setStatus(0);
				int visibility = gameInfo.getIsNew()?View.VISIBLE:View.GONE;
				model.newIv.setVisibility(visibility);
				visibility = gameInfo.getIsHot()?View.VISIBLE:View.GONE;
				model.hotIv.setVisibility(visibility);
				
				DownloadTask task = downloadManager.getTask(String.valueOf(gameInfo.getGid()));
				if(task != null)
				{
					long max = task.totalSize;
					long progress = task.currentSize;
					// A zero total would make the ratio NaN or infinite; using Integer.MAX_VALUE
					// keeps the percentage near 0 until the size is known.
					if(max == 0)
					{
						max = Integer.MAX_VALUE;
					}
					// For example, 512 of 2048 bytes gives 0.25.
					float c = progress*1.0f/max;
					model.operateBt.setPercentage(c);
					// task status 1: paused or ended, shown as paused (2), which onClick resumes
					if(task.status == 1)
					{
						model.operateBt.setStatus(2);
					}
					else
					{
						model.operateBt.setStatus(1);
					}
				}
				APKFile apkFile = apkFileManager.getApkFile(String.valueOf(gameInfo.getGid()));
				if(apkFile != null)
				{
					if(apkFile.isInstalled())
					{
						model.operateBt.setStatus(4);
					}
					else
					{
						model.operateBt.setStatus(3);
					}
				}
			}
		}

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.item:
			{
				// The position comes from the tag, and it is bounds-checked because appList may
				// have shrunk since this row was bound.
				int index = (Integer)v.getTag();
				if(index < appList.size())
				{
					AppInfo gameInfo = appList.get(index);
					Intent intent = new Intent(AppActivity.this,AppDetailActivity.class);
					intent.putExtra("gid", gameInfo.getGid());
					startActivity(intent);
				}
				break;
			}
			case R.id.operate:
			{
				int index = (Integer)v.getTag();
				if(index < appList.size())
				{
					JpDownloadView operate = (JpDownloadView)v;
					AppInfo gameInfo = appList.get(index);
					if(operate.getStatus() == 0)
					{
						// The download manager receives the task as a map with "id", "name" and
						// "cover" keys, and the id is the gid as a string.
						Map<String,String>map = new HashMap<String,String>();
						map.put("id", String.valueOf(gameInfo.getGid()));
						map.put("name", gameInfo.getGameName());
						map.put("cover", gameInfo.getGameIcon());
						getApp().getDownloadManager().addTask(map);
					}
					else if(operate.getStatus()==3)
					{
						APKFile apkFile = apkFileManager.getApkFile(String.valueOf(gameInfo.getGid()));
						File file = new File(apkFile.getSavePath());
						// If the saved file is gone, an error is shown and the APK record is
						// dropped, so the next refresh no longer shows install.
						if(file.exists())
						{
							apkFileManager.installApk(apkFile.getSavePath(), v.getContext());
						}
						else
						{
							((BaseActivity)v.getContext()).showErrMessage("解析错误", "解析软件包出现问题。");
							apkFileManager.removeApkFile(apkFile);
						}
					}
					else if(operate.getStatus()==4)
					{
						String packageName = apkFileManager.getApkFile(String.valueOf(gameInfo.getGid())).getPackageName();
						apkFileManager.runApk(packageName, v.getContext());
					}
					else if(operate.getStatus()==2)
					{
						downloadManager.start(String.valueOf(gameInfo.getGid()));
					}
					else
					{
						downloadManager.stop(String.valueOf(gameInfo.getGid()));
					}
				}
				break;
			}
			}
		}
		
		/**
		 * Manager callbacks post an empty message here, so notifyDataSetChanged runs on the UI
		 * thread that built the adapter.
		 */
		Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg)
			{
				AppAdapter.this.notifyDataSetChanged();
			}
		};
		
		@Override
		public void taskAdd(DownloadTask task)
		{
			Message message = new Message();
			handler.sendMessage(message);
		}

		@Override
		public void taskDownload(DownloadTask task)
		{
			Message message = new Message();
			handler.sendMessage(message);
		}

		@Override
		public void taskErr(DownloadTask task, String errMessage)
		{
			Message message = new Message();
			handler.sendMessage(message);
		}

		@Override
		public void taskRemove()
		{
			Message message = new Message();
			handler.sendMessage(message);
		}

		/**
		 * Adding an APK record triggers no refresh.
		 */
		@Override
		public void apkAdd(APKFile apkFile)
		{
		}

		@Override
		public void apkInstalled(APKFile apkFile)
		{
			Message message = new Message();
			handler.sendMessage(message);
		}

		@Override
		public void apkUninstall(APKFile apkFile)
		{
			Message message = new Message();
			handler.sendMessage(message);
		}

		@Override
		public void apkRemove()
		{
			Message message = new Message();
			handler.sendMessage(message);
		}
	}

	/**
	 * Only in-range banner indices are handled, and only a banner of type "game" opens the detail
	 * screen, passing its resId converted to an Integer as "gid".
	 */
	@Override
	public void click(int selectItem)
	{
		if(selectItem >= 0 && selectItem < bannerList.size())
		{
			AppBanner b = bannerList.get(selectItem);
			if(b.getType().equals("game"))
			{
				Intent intent = new Intent(AppActivity.this, AppDetailActivity.class);
				intent.putExtra("gid",Integer.valueOf(b.getResId()));
				startActivity(intent);
			}
			else if(selectItem == -1)
			{
				requestBanner();
				showProgressDialog(null,"数据加载中...");
			}
		}
	}

	@Override
	public void onClose(Object arg)
	{
		// Only a Boolean true closes every dialog and finishes the activity.
		if(arg != null && arg instanceof Boolean)
		{
			Boolean bflag = (Boolean)arg;
			if(bflag)
			{
				closeAllDailog();
				finish();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// The toolbar button and the count icon both open the download management screen.
		if (v.getId() == R.id.rightbitem || v.getId() == R.id.counticon)
		{
			Intent intent = new Intent(this,AppDownloadManageActivity.class);
			startActivity(intent);
		}
		else if (v.getId() == R.id.loadbtn)
		{
			// The retry button hides itself and sends both requests again.
			loadItem.setVisibility(View.GONE);
			requestBanner();
			requestRecommend();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Going back to page 1 makes the reply replace the list and refresh the cache.
		currentPage = 1;
		requestBanner();
		requestRecommend();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// When the server has reported no next page, the refresh animations are ended right away
		// so the footer does not stay in its loading state.
		if(isNextPage)
		{
			currentPage++;
			requestRecommend();
		}
		else
		{
			pullToRefreshView.onPullDownRefreshComplete();
			pullToRefreshView.onPullUpRefreshComplete();
		}
	}

}
