/*
 * Shows a discovery screen: a pull-to-refresh list with a banner carousel as its header and three
 * fixed rows for sign-in, tasks and navigation. On creation it builds the rows, wires up the list
 * and carousel, and starts a sign-in status request and a banner request. Both replies arrive in
 * receiveMessage and are routed by MSG_ISSIGNINED or MSG_BANNER. Banner JSON is saved in the
 * "Settings" preferences under "promotebanner", and updateView always redraws the carousel from
 * that saved copy, so cached banners appear at once and stay after a failed fetch. A broadcast
 * with action "action_1000" asks for the sign-in status again.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.DebugUtil;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpAdsView;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshBase;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.PromoteRequest;
import com.obvovik.xiaoyulian.dataservice.SigninRequest;
import com.obvovik.xiaoyulian.model.FindInfo;
import com.obvovik.xiaoyulian.model.PromoteBanner;
import com.obvovik.xiaoyulian.ui.InnerWebActivity;
import com.obvovik.xiaoyulian.ui.find.FindActivity;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_find extends BaseActivity implements DataServiceListener {
	private final String tag = "activity_find";
	/**
	 * Reply ids are offsets from MSG_BASE: MSG_ISSIGNINED is 251 and MSG_BANNER is 252, and they
	 * must stay distinct so receiveMessage can tell the two replies apart.
	 */
	private final int MSG_BASE = 250;
	private JsonResult jr = null;
	private JSONObject jo = null;
	private Intent intent = null;//用于页面跳转
	private final int MSG_ISSIGNINED = MSG_BASE + 1;
	private final int MSG_BANNER = MSG_BASE + 2;
	private SigninRequest request = null;
	private PromoteRequest request2 = null;
	private PullToRefreshListView pullToRefreshView = null;
	private ListView listView = null;
	private Adapter_Find adapter = null;
	private SharedPreferences settings = null;
	private LinearLayout ll_banner = null;
	private JpAdsView adsView = null;
	/**
	 * Filled by updateView and read by index in myAdsClick; the carousel urls are built in the
	 * same order, so a carousel index maps to the same entry here.
	 */
	private List<PromoteBanner>bannerList = new ArrayList<PromoteBanner>();//banner数据源
	private List<FindInfo> listfind = new ArrayList<FindInfo>();													  //ListView数据源
	private int width = 0;
	
	/**
	 * Registered in init and unregistered in onDestroy; each matching broadcast reruns the sign-in
	 * status request, which refreshes the hint on the first row.
	 */
	protected BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugUtil.d(tag, "action:" + action);
			if (action.equals("action_1000")) {
				request.isSignined(MSG_ISSIGNINED);			
			}  else {// 如果收到不识别的广播
				DebugUtil.w(tag, "未经处理的广播：" + action);
			}
		}
	};
	
	/**
	 * Expects msg.obj to be a JsonResult. A null result shows a generic error toast, and a status
	 * other than 200 shows the server message (or a fallback) with the status code appended. On a
	 * sign-in reply the rows are rebuilt and row 0's hint is replaced, e.g. allowsign true gives
	 * "今日未签到". On a banner reply a JSONArray payload overwrites the cache, any other payload keeps
	 * the old one, and updateView then redraws in both cases.
	 */
	protected void receiveMessage(Message msg) {
		cancelProgressDialog();
		DebugUtil.d(TAG, "MSG ID："+msg.what);
		String temp = "";
		String message = "";
		jr = (JsonResult)msg.obj;
		if (jr != null) {
			DebugUtil.d(tag, "JsonResult:" + jr.toString());
			if (jr.status == 200) {
				switch(msg.what) {
				case MSG_ISSIGNINED:
					jo = (JSONObject)jr.data;
					try {
						Boolean allowsign = jo.getBoolean("allowsign");
						if (allowsign) {
							temp = "今日未签到";
						} else {
							temp = "今日已签到";
						}
					} catch (JSONException e) {
						temp = "获取签到数据失败！";
						e.printStackTrace();
					}
					// Rebuilding through initdata resets every row to its default description
					// before row 0 gets the new status.
					listfind.clear();
					initdata();
					// Index 0 is the sign-in row because of the order initdata uses.
					listfind.get(0).setDescription(temp);
					adapter.updatelist();
					break;
				case MSG_BANNER:
					cancelProgressDialog();
					JsonResult jr = (JsonResult)msg.obj;
					if (jr.data instanceof JSONArray) {
						JSONArray whatshotlist = (JSONArray)jr.data;
						//存储
						try {
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("promotebanner", whatshotlist.toString());
							editor.commit();
						} catch (Exception e) {}
					}
					// Redrawing also ends any pull-down animation started by onPullDownToRefresh,
					// since updateView completes both refresh directions.
					updateView(false);
					break;
				}
			} else {
				if (!TextUtils.isEmpty(jr.message)) {
					message = jr.message + "ErrorCode:" + jr.status;
				} else {
					message = "获取数据失败！" + "ErrorCode:" + jr.status;
				}
				showMessage(message); 
			}
		} else {
			message = "请求出现异常，请稍后再试！";
			showMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		initdata();
		init();
		initNavigationBar();
	}
	
	/**
	 * The order of steps matters: the header is added before setAdapter, which older ListView
	 * versions require, and settings, adsView and pullToRefreshView are all assigned before
	 * updateView runs at the end.
	 */
	private void init(){
		width = ScreenUtility.getSreenWidth(this);
		pullToRefreshView = (PullToRefreshListView)findViewById(R.id.lv_find);
		if (pullToRefreshView != null) {
			pullToRefreshView.setOnRefreshListener(new myRefreshListener());
			pullToRefreshView.setScrollLoadEnabled(true);//设置手动上拉加载数据
			pullToRefreshView.setHasMoreData(false);
		}
		listView = pullToRefreshView.getRefreshableView();
		if (null == ll_banner) {
			ll_banner = new LinearLayout(this);
			// The banner height is half the screen width, e.g. 1080 px wide gives a 540 px tall
			// header.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,  width/2);
			ll_banner.setLayoutParams(lp);
			ll_banner.setOrientation(LinearLayout.VERTICAL);
		}
		adsView = new JpAdsView(this);
		adsView.setOnClickJpAdsviewListener(new myAdsClick());
		adsView.setHeight(width/2);
		ll_banner.removeAllViews();
		ll_banner.addView(adsView);
		listView.addHeaderView(ll_banner);
		String STORE_NAME = "Settings";
		settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		request = new SigninRequest(this);
		request.isSignined(MSG_ISSIGNINED);
		listView.setDivider(null);
		listView.setScrollBarStyle(8);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(Color.rgb(245, 245, 245));
		adapter = new Adapter_Find(this);
		listView.setAdapter(adapter);
		
		// Unregistering first keeps the receiver from being registered twice; when it is not
		// registered yet, the exception is ignored.
		try {
			unregisterReceiver(myBroadcastReceiver);
		} catch (Exception e) {

		}
		IntentFilter myfilter = new IntentFilter();
		myfilter.addAction("action_1000");
		registerReceiver(myBroadcastReceiver, myfilter);
		
		// The fresh banner request runs while updateView shows the cached banners immediately;
		// updateView does not read the refresh flag.
		requestBanner();
		updateView(true);	
	}
	
	private void initdata(){
		listfind.clear();
		// These three arrays are read by index and must stay the same length and order. The click
		// handler treats position 0 as sign-in, position 1 as tasks and position 2 as navigation.
		int listimg[] = {R.drawable.img_find_signin,R.drawable.img_find_task,R.drawable.ic_enter_navigate};
		String listtitle[] = {"签到","任务","导航"};
		String listdes[] = {"今日未签到","isnew","小娱导航"};
		
		for (int i = 0; i < listimg.length; i++) {
			FindInfo fi = new FindInfo();
			fi.setTitle(listtitle[i]);
			fi.setImgresId(listimg[i]);
			fi.setDescription(listdes[i]);
			listfind.add(fi);
		}
	}
	
	@Override
	protected void onResume() {
		// Restarts the carousel that onStop stops, then redraws it from the cache each time the
		// screen returns.
		super.onResume();
		if (null != adsView) {
			adsView.start();
		}
		updateView(false);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (null != adsView) {
			adsView.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		// 注销广播
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
	}
	
	@Override
	public void onClose(Object arg) {
		// Finishes the screen only when the argument is a Boolean true; any other value is
		// ignored.
		if (arg != null && arg instanceof Boolean) {
			if ((Boolean) arg) {
				closeAllDailog();
				finish();
			}
		}
	}

	private void initNavigationBar() {
		_topbar.Init();
		_topbar.setMidTitle("发现");
		_topbar.setLeftButtonHidden();
	}
	
	/**
	 * One PromoteRequest is created lazily and then reused by both the initial load and every
	 * pull-down.
	 */
	private void requestBanner(){
		if (null == request2) {
			request2 = new PromoteRequest(this);
		}
		request2.banner(MSG_BANNER);
	}
	
	private void createBanner(List<String>urls){
		adsView.setData(urls);
		DebugUtil.d(tag, "ll_banner.getLayoutParams().height:" + ll_banner.getLayoutParams().height);
	}
	
	/**
	 * 更新页面
	 */
	private void updateView(boolean refresh){
		// If nothing is stored or the JSON fails to parse, the exception is swallowed and the
		// carousel keeps its previous urls, but the refresh-complete calls below still run.
		String bannerS = settings.getString("promotebanner", "");
		try {
			bannerList.clear();
			JSONArray bannerArray = new JSONArray(bannerS);
			bannerList = (List<PromoteBanner>) JSONHelper.parseCollection(bannerArray, List.class, PromoteBanner.class); 
			List<String>urls = new ArrayList<String>();
			for (int i = 0; i < bannerList.size(); i++) {
				urls.add(bannerList.get(i).getPicUrl());
			}
			createBanner(urls);
		} catch (Exception e) {
		}
		// Both completions are called because this method cannot tell which gesture, if any,
		// started the refresh.
		pullToRefreshView.onPullDownRefreshComplete();
		pullToRefreshView.onPullUpRefreshComplete();
	}
	
	/**
	 * Binds listfind to the rows. Each inflated row keeps one Holder in its tag, so recycled views
	 * skip the findViewById lookups.
	 */
	private class Adapter_Find extends BaseAdapter
	{
		Holder holder = null;			
		private Context mContext = null;
		
		public Adapter_Find(Context context) {
			this.mContext = context;
		}
		
		public void updatelist(){
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return null == listfind ? 0 : listfind.size();
		}
		
		@Override
		public Object getItem(int position) {		
			return listfind.get(position);
		}	
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				holder = new Holder();
				convertView = View.inflate(mContext, R.layout.item_lv_find, null);						
				holder.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.iv_ishot = (ImageView) convertView.findViewById(R.id.iv_ishot);
				holder.iv_isnew = (ImageView) convertView.findViewById(R.id.iv_isnew);
				holder.tv_hint  = (TextView) convertView.findViewById(R.id.tv_hint);
				holder.rl_find = (RelativeLayout) convertView.findViewById(R.id.rl_find);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			FindInfo fi = new FindInfo();
			fi = listfind.get(position);
			
			holder.iv_title.setImageResource(fi.getImgresId());	
			holder.tv_title.setText(fi.getTitle());
			DebugUtil.d(tag, "fi.getDescription()" + fi.getDescription());
			// A description is either a marker or text to display. "ishot" shows the hot badge,
			// "isnew" shows the new badge (row 1 starts this way), and anything else is shown as
			// hint text, such as row 0's sign-in status.
			if (fi.getDescription().equals("ishot")) {
				holder.iv_ishot.setVisibility(View.VISIBLE);
				holder.iv_isnew.setVisibility(View.GONE);
				holder.tv_hint.setVisibility(View.GONE);
			} else if(fi.getDescription().equals("isnew")){
				holder.iv_ishot.setVisibility(View.GONE);
				holder.iv_isnew.setVisibility(View.VISIBLE);
				holder.tv_hint.setVisibility(View.GONE);
			} else {
				holder.iv_ishot.setVisibility(View.GONE);
				holder.iv_isnew.setVisibility(View.GONE);
				holder.tv_hint.setVisibility(View.VISIBLE);
				holder.tv_hint.setText(fi.getDescription());
			}
			// The position is stored on the row view's tag so the click handler can tell which row
			// was tapped; recycled views have the tag overwritten on every bind.
			holder.rl_find.setTag(position);
			holder.rl_find.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					switch (pos) {
					case 0:
						// Sign-in and tasks open only when isLogin(true) returns true. Navigation
						// opens without that check, and any other position shows a placeholder
						// toast.
						if (isLogin(true)) {
							intent = new Intent();
							intent.setClass(activity_find.this, activity_signin.class);
							startActivity(intent);
						}
						break;
					case 1:
						if (isLogin(true)) {
							intent = new Intent();
							intent.setClass(activity_find.this, activity_integraltask.class);
							startActivity(intent);
						}
						break;
					case 2:
						startActivity(new Intent(activity_find.this, FindActivity.class));
						break;
					default:
						showMessage("敬请期待！");
						break;
					}
				}
			});
			
			return convertView;
		}

		class Holder
		{
			ImageView iv_title = null;
			TextView  tv_title = null;
			ImageView iv_ishot = null;
			ImageView iv_isnew = null;
			TextView  tv_hint  = null;
			RelativeLayout rl_find = null;
		}
	}
	
	private class myAdsClick implements JpAdsView.onClickJpAdsViewListener{
		@Override
		public void click(int selectItem){
			// Indexes into bannerList, so the click only works while bannerList still holds the
			// entries behind the displayed images.
			if (selectItem >=0 && selectItem < bannerList.size()) {
				PromoteBanner banner = bannerList.get(selectItem);
				String url = banner.getWebUrl();
				if (url != null && ((url.length() > 7 && url.substring(0, 7).equals("http://")) || (url.length() > 8 && url.substring(0, 8).equals("https://")))) {
					Intent intent = new Intent(activity_find.this, InnerWebActivity.class);
					intent.putExtra("title", banner.getTitle());
					intent.putExtra("url", banner.getWebUrl());
					startActivity(intent);
				} else if ("lottery".equals(url)) {
					// The value "lottery" opens the lottery screen if BaseUtil reports a valid
					// login, otherwise the login screen; any other url does nothing.
					startActivity(new Intent(activity_find.this, BaseUtil.checkLoginedValidate(activity_find.this) ? PromoteLotteryActivity.class : UserLoginActivity.class));
				}
			}
		}
	}
	
	/**
	 * A pull-down only refetches banners; its animation ends when the reply reaches updateView. A
	 * pull-up has nothing to load because setHasMoreData(false) is set, so it ends immediately.
	 */
	private class myRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requestBanner();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullToRefreshView.onPullDownRefreshComplete();
			pullToRefreshView.onPullUpRefreshComplete();
		}

	}
}
