/*
 * Shows a promotions screen made of a banner carousel, an account and sign-in header, and a
 * pull-to-refresh list of promotion items. Network replies arrive in receiveMessage, which caches
 * the banner and list JSON in the "Settings" preferences; updateView then rebuilds the screen from
 * that cache, so the last cached data stays on screen after a failed request. Sign-in state lives
 * in isAttend, which is set from the attendance history or an attend reply and drawn on the header
 * icon by attendOk. updateTips compares item ids with the stored "promoteids" list to count unseen
 * promotions and posts the count as "notification_promote". initView must run before any
 * updateView call, because updateView uses headerView, the list views and adsView.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpAdsView;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshBase;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.PromoteRequest;
import com.obvovik.xiaoyulian.model.PromoteBanner;
import com.obvovik.xiaoyulian.model.PromoteItem;
import com.obvovik.xiaoyulian.ui.InnerWebActivity;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteActivity extends BaseActivity implements JpAdsView.onClickJpAdsViewListener,PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener{
	
	
	/**
	 * Header added to the list in initView; it stacks the account header, the banner container and
	 * a shadow strip, so all three scroll with the list.
	 */
	private LinearLayout Container = null;
	
	/**
	 * Both lists are replaced wholesale on each updateView from the cached JSON, so the adapter
	 * and banner click handler always read the latest parse.
	 */
	private List<PromoteBanner> bannerList = new ArrayList<PromoteBanner>();
	private List<PromoteItem> promoteList = new ArrayList<PromoteItem>();
	
	private JpAdsView adsView; 
	private PullToRefreshListView pullToRefreshView;
	private ListView listView;
	private LinearLayout loadItem;
	private LinearLayout headerView;
	private PromoteAdapter adapter;
	
	private PromoteRequest request;
	
	private SharedPreferences settings;
	
	/**
	 * Request ids passed to PromoteRequest and matched again in receiveMessage: 2113, 2114, 2115
	 * and 2116.
	 */
	private final int Message_banner = 1001 + 1112;
	private final int Message_list = 1001 + 1113;
	private final int Message_attendHistory = 1001 + 1114;
	private final int Message_attend = 1001 + 1115;
	
	private int width = 0;
	
	/**
	 * True once today's sign-in is known; toggles the header icon and decides whether a tap signs
	 * in or only shows the "already signed" dialog.
	 */
	private boolean isAttend = false;
	
	
	@Override
	protected void receiveMessage(Message msg) {
		// The list and banner replies follow the same path: a 200 status with a JSONArray payload
		// overwrites the cached string. updateView runs even on failure, so the previous cache is
		// redrawn.
		if(msg.what == Message_list){
			cancelProgressDialog();
			JsonResult js = (JsonResult)msg.obj;

			// A non-array payload or a non-200 status leaves "promotelist" untouched.
			if(js != null && js.status == 200 && js.data instanceof JSONArray){				
				try {
					JSONArray ja = (JSONArray)js.data;
					SharedPreferences.Editor editor = settings.edit(); 
					editor.putString("promotelist", ja.toString());
					editor.commit();
				} catch (Exception e) {
				} 
			}
			updateView(false);
		} else if(msg.what == Message_banner){			
			cancelProgressDialog();
			JsonResult js = (JsonResult)msg.obj;
			if(js != null && js.status == 200 && js.data instanceof JSONArray){				
				JSONArray ja = (JSONArray)js.data;
				try {
					SharedPreferences.Editor editor = settings.edit(); 
					editor.putString("promotebanner", ja.toString());
					editor.commit();
				} catch (Exception e) {
				}
				
				
			}
			updateView(false);
		} else if(msg.what == Message_attendHistory){
			// The history reply is expected to be an object whose "list" array holds attendance
			// timestamps; judgeIsAttend checks the last of them.
			JsonResult jr = (JsonResult)msg.obj;
			if(null != jr && jr.status == 200){
				JSONObject data = (JSONObject)jr.data;
				try {
					JSONArray jsonArray = data.getJSONArray("list");
					judgeIsAttend(jsonArray);
				} catch (Exception e) {
				}
			
			}
		} else if(msg.what == Message_attend){
			cancelProgressDialog();
			JsonResult jr = (JsonResult)msg.obj;
			// Only a Boolean payload counts as a sign-in result. Any other payload type with
			// status 200 dismisses the progress dialog silently.
			if(null != jr && jr.status == 200){
				
				if(jr.data instanceof Boolean){
					isAttend = (Boolean)jr.data;
					attendOk();
					//签到成功
					createDialog(false);
				}
				
			} else if(null != jr){
				showMessage(jr.message);
			} else{
				showMessage("未知错误！");
			}
		}
	}
	
	

	/**
	 * Requests are fired first, then updateView(true) draws whatever is already cached. With no
	 * cache the parse fails and the list simply stays hidden, without showing the reload button.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promote_main);
		
		initData();
		initNavigationBar();
		initView();
		
		requestBanner();	
		requestList();
		requestAttendHistory();
		
		updateView(true);
	}
	
	/**
	 * Returning to the screen restarts the carousel, redraws from the cache, marks all current
	 * items as seen (which clears the badge) and refreshes today's sign-in state.
	 */
	protected void onResume() {
		super.onResume();
		if(adsView != null) adsView.start();
		updateView(false);
		updateTips(true);
		requestAttendHistory();
	}
	
	protected void onStop() {
		super.onStop();
		if(adsView != null) adsView.stop();
	}

	@Override
	public void onClose(Object arg) {
		// Only a Boolean true closes every dialog and finishes this screen; other values are
		// ignored.
		if(arg != null && arg instanceof Boolean){
			boolean bflag = (Boolean)arg;
			if(bflag){
				closeAllDailog();
				finish();
			}
		}
	}

	private void initData(){
		/*
		 * SharedPreferences存取值
		 * STORE_NAME：存储的总名称
		 */
		String STORE_NAME = "Settings";
		settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
	}
	
	private void initNavigationBar(){
		_topbar.Init();
		_topbar.setMidTitle("活动");
		_topbar.setLeftButtonHidden();
	}
	
	private void initView(){
		loadItem = (LinearLayout) findViewById(R.id.loaditem);
		Button loadBt = (Button) loadItem.findViewById(R.id.loadbtn);
		BackgroundHelper.setBackgroundEffect(loadBt,R.drawable.person_highlight_normal,R.drawable.person_highlight_pressed);
		loadBt.setOnClickListener(this);
		
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.listitem);
		if (pullToRefreshView != null) {
			//绑定到刷新事件
			pullToRefreshView.setOnRefreshListener(this);
			//开启滚动加载
		    pullToRefreshView.setScrollLoadEnabled(true);	
		    pullToRefreshView.setHasMoreData(false);
		}
	    // getRefreshableView is called outside the null check above, so the layout must contain
	    // R.id.listitem.
	    listView = (ListView)pullToRefreshView.getRefreshableView();
	    listView.setVisibility(View.GONE);
	    
	    WindowManager windowManager = getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		// Screen width in pixels drives the banner height (width/2), the header height and the
		// cover image size in the adapter.
		width = display.getWidth();
	    
	    if(Container == null){
			Container = new LinearLayout(this);
			
			// Height is the banner (width/2), plus the 28px shadow, plus 50dp for the header; e.g.
			// width 1080 gives 540 + 28 + dip2px(50).
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width/2 + ScreenUtility.dip2px(this, 50) + 28);
			Container.setLayoutParams(lp);
			Container.setOrientation(LinearLayout.VERTICAL);
			listView.addHeaderView(Container);
		}	
		
	    headerView = (LinearLayout)this.getLayoutInflater().inflate(R.layout.promote_main_header, null);
	    TextView tt = (TextView) headerView.findViewById(R.id.account);
	    tt.setText(getSetting().getAccount());
	    headerView.findViewById(R.id.account).setOnClickListener(this);
	    headerView.findViewById(R.id.attend).setOnClickListener(this);
	    headerView.findViewById(R.id.attendicon).setOnClickListener(this);
	    // Called here because headerView has only just been assigned, and attendOk draws nothing
	    // while it is null.
	    attendOk();
		Container.addView(headerView);
		
		LinearLayout adsContainer = new LinearLayout(this);
		// Banner area is half the screen width tall, keeping a 2:1 ratio on any device.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width/2);
		adsContainer.setLayoutParams(lp);
		adsView = new JpAdsView(this);
		adsView.setOnClickJpAdsviewListener(this);
        adsView.setHeight(width/2);
        adsContainer.addView(adsView);
        Container.addView(adsContainer);
        ImageView shadow = new ImageView(this);
        shadow.setBackgroundResource(R.drawable.promote_app_shadow);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 28);
        Container.addView(shadow, params);
		
		listView.setDivider(null);
		listView.setScrollBarStyle(8);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(Color.rgb(245, 245, 245));
		
		adapter = new PromoteAdapter(this);
		listView.setAdapter(adapter);
	}
	
	
	private void requestBanner(){

		// One PromoteRequest is created lazily and shared by all four request methods.
		if(request == null){
			request = new PromoteRequest(this);
		}
		request.banner(Message_banner);
	}
	
	private void requestList(){
		this.showProgressDialog(null, "加载中...");
		if(request == null){
			request = new PromoteRequest(this);
		}
		request.list(Message_list);
	}
	
	private void requestAttendHistory(){
		// Attendance history is fetched only for a valid login; otherwise the header keeps its
		// current sign-in icon.
		if(BaseUtil.checkLoginedValidate(this)){
			if(request == null){
				request = new PromoteRequest(this);
			}
			request.attendHistory(Message_attendHistory);
		}
	}
	
	private void requestAttend(){
		if(request == null){
			request = new PromoteRequest(this);
		}
		request.attend(Message_attend, "活动");
	}
	
	/**
	 * Parses both cached strings in one try block, so a bad or empty banner cache also skips the
	 * list and the header update. The catch shows the reload button only when first is false.
	 */
	private void updateView(boolean first){
		String bannerS = settings.getString("promotebanner", "");
		String listS = settings.getString("promotelist", "");
		
		try {
			
			bannerList.clear();
			
			// An empty cached string makes this constructor throw, which lands in the catch below.
			JSONArray ja = new JSONArray(bannerS);
			bannerList = (List<PromoteBanner>)JSONHelper.parseCollection(ja, List.class, PromoteBanner.class);
			List<String> urls = new ArrayList<String>();
			for(int i=0; i<bannerList.size(); i++){
				urls.add(bannerList.get(i).getPicUrl());
			}
			createBanner(urls);
			
			promoteList.clear();
			
			
			JSONArray jarray = new JSONArray(listS);
			promoteList = (List<PromoteItem>)JSONHelper.parseCollection(jarray, List.class, PromoteItem.class);
			
			// An empty list is replaced by one local sign-in item with empty URLs; tapping it
			// opens attendance (after login) in the adapter's click handler.
			if(promoteList.size() <= 0){
				PromoteItem promoteItem = new PromoteItem();
				promoteItem.setWebUrl("");
				promoteItem.setTitle("签到活动");
				promoteItem.setPicUrl("");
				promoteItem.setDescription("常规签到活动，不定期有惊喜哦！");
				promoteList.clear();
				promoteList.add(promoteItem);
				
				// The placeholder path saves its id as seen, while a real list only counts unseen
				// items without saving.
				updateTips(true);
			} else {
				updateTips(false);
			}
			
			// Stops any refresh animation and disables load-more, because the whole list always
			// arrives in one request.
			if(adapter != null){
				pullToRefreshView.onPullDownRefreshComplete();
				pullToRefreshView.onPullUpRefreshComplete();
				pullToRefreshView.setHasMoreData(false);
				adapter.notifyDataSetChanged();
			}
			
			// A lost login resets the header to "未登录" and forces the not-signed icon, so a stale
			// isAttend cannot remain after logout.
			if(BaseUtil.checkLoginedValidate(this)){
				TextView tt = (TextView) headerView.findViewById(R.id.account);
			    tt.setText(getSetting().getAccount());
			} else{
				TextView tt = (TextView) headerView.findViewById(R.id.account);
				tt.setText("未登录");
				isAttend = false;
				attendOk();
			}
			
			
			pullToRefreshView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			loadItem.setVisibility(View.GONE);
		} catch (Exception e) {
			if(!first){
				pullToRefreshView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				loadItem.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Counts items whose ids are missing from "promoteids". When save is true it appends them and
	 * posts a zero badge; otherwise it posts the count. E.g. stored "3,5" with ids 3, 5, 7 gives
	 * count 1 and, when saving, "3,5,7".
	 */
	public void updateTips(boolean save){
		int count = 0;
		String idS = settings.getString("promoteids", "");
		if(promoteList.size() > 0){
			if(idS.length() > 0){
				List<Integer> newId = new ArrayList<Integer>();
				// Ids are compared as strings, so the stored value must contain no spaces.
				String[] id = idS.split(",");
				for(int i=0; i<promoteList.size(); i++){
					boolean isfind = false;
					for(int j=0; j<id.length; j++){
						if(id[j].equals(promoteList.get(i).getId() + "")){
							isfind = true;
							break;
						}
					}
					if(isfind == false){
						count ++;
						newId.add(promoteList.get(i).getId());
					}
				}
				if(save){
					if(newId.size() > 0){
						for(int i=0; i<newId.size(); i++){
							idS += "," + newId.get(i);
						}
						SharedPreferences.Editor editor = settings.edit(); 
						editor.putString("promoteids", idS);
						editor.commit();
					}
				}
			} else{		
				// With nothing stored yet every item is unseen. Saving joins the ids with trailing
				// commas, then removes the last comma: ids 1, 2 become "1,2".
				count = promoteList.size();
				if(save){
					for(int i=0; i<promoteList.size(); i++){
						idS += promoteList.get(i).getId() + ",";
					}
					idS = idS.substring(0, idS.length()-1);
					SharedPreferences.Editor editor = settings.edit(); 
					editor.putString("promoteids", idS);
					editor.commit();
				}				
			}
		}
		// Saving means the user is now looking at the list, so the badge is cleared rather than
		// set to the count just computed.
		if(save){
			getNotificationCenter().sendNotification("notification_promote",0);
		} else{
			getNotificationCenter().sendNotification("notification_promote",count);
		}
		
	}
	
	private void createBanner(List<String> urls){
		adsView.setData(urls);
	}
	
	/**
	 * attended true hides the title and reports that today's sign-in is already done; false shows
	 * the success text. Either way the operate button opens the attendance screen.
	 */
	private void createDialog(boolean attended){
		
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		 dlg.show();
		 Window window = dlg.getWindow();
		 window.setContentView(R.layout.promote_dialog);
		 // Only the two buttons close the dialog, so a stray touch cannot dismiss the sign-in
		 // result.
		 dlg.setCanceledOnTouchOutside(false); 
		 Button cancelBt = (Button)window.findViewById(R.id.cancel);
		 cancelBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});		 
		 Button operateBt = (Button)window.findViewById(R.id.operate);
		 operateBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
					Intent intent = new Intent(PromoteActivity.this, UserAttendanceActivity.class);
					startActivity(intent);
					
				}
			});
		 
		 TextView contentTt = (TextView)window.findViewById(R.id.content);
		 if(attended){
			 window.findViewById(R.id.title).setVisibility(View.GONE);
			 contentTt.setText("您今天已经签到了！");
		 } else{
			 window.findViewById(R.id.title).setVisibility(View.VISIBLE);
			 contentTt.setText("恭喜您！成功签到！");
		 }
		 
	}
	
	/**
	 * Only the last entry is checked; it is read as seconds since the epoch and compared with now
	 * by local year, month and day. An empty array throws here, the exception is swallowed and
	 * isAttend keeps its previous value.
	 */
	private void judgeIsAttend(JSONArray jsonArray){
		try {
			if(null != jsonArray){
				List<String> attendLogsList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					attendLogsList.add(jsonArray.getInt(i) + "");
				}
				Date date = new Date(System.currentTimeMillis());
				long time = Long.valueOf(attendLogsList.get(attendLogsList.size() - 1));
				// Seconds times 1000 gives the milliseconds Date expects; the multiply is done in
				// long, so it cannot overflow int.
				Date dat = new Date(time * 1000);
				isAttend = (date.getYear() == dat.getYear())
						&& (date.getMonth() == dat.getMonth())
						&& (date.getDate() == dat.getDate());
				attendOk();
			}
		} catch (Exception e) {
		}
	}
	
	private void attendOk(){
	
		if(headerView != null){
			ImageView image = (ImageView) headerView.findViewById(R.id.attendicon);
			if(isAttend){			
				image.setBackgroundResource(R.drawable.promote_attended_icon);
			} else{
				image.setBackgroundResource(R.drawable.promote_attend_icon);
			}
		}
	}
	
	@Override
	public void click(int selectItem) {
		// The index from the carousel is bounds-checked against the current bannerList, which may
		// have been replaced since the carousel was built.
		if(selectItem >= 0 && selectItem < bannerList.size()){
			PromoteBanner banner = bannerList.get(selectItem);
			
			String url = banner.getWebUrl();
			// Web URLs must be longer than their scheme prefix; "lottery" is a keyword that opens
			// the lottery screen, or login first when not logged in.
			if(url != null && ((url.length() > 7 && url.substring(0, 7).equals("http://")) || (url.length() > 8 && url.substring(0, 8).equals("https://")))){
				Intent intent = new Intent(this, InnerWebActivity.class);
				intent.putExtra("title", banner.getTitle());
				intent.putExtra("url", banner.getWebUrl());
				startActivity(intent);
			} else if("lottery".equals(url)){
				startActivity(new Intent(this, BaseUtil.checkLoginedValidate(this) ? PromoteLotteryActivity.class : UserLoginActivity.class));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadbtn:
			// Retry hides the button and re-requests everything; each reply calls updateView,
			// which shows the list again or brings the button back.
			loadItem.setVisibility(View.GONE);
			requestAttendHistory();
			requestBanner();
			requestList();
			break;
		case R.id.account:
			if(! BaseUtil.checkLoginedValidate(this)){
				//登录
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.attend:
		case R.id.attendicon:
			// Tapping the label or the icon behaves the same: login first, then either the repeat
			// dialog or a sign-in request whose reply arrives as Message_attend.
			if(BaseUtil.checkLoginedValidate(this)){
				if(isAttend){
					//签到重复
					createDialog(true);
				} else {
					//签到
					showProgressDialog(null, "签到中...");
					requestAttend();
					
				}
			} else{
				//登录
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A pull-down re-requests the banner and the list; updateView ends the refresh animation when
	 * either reply arrives.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		requestBanner();	
		requestList();
	}

	/**
	 * There is never more data to load, so the pull-up gesture only resets both refresh states.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		pullToRefreshView.onPullDownRefreshComplete();
		pullToRefreshView.onPullUpRefreshComplete();
	}
	
	
	/**
	 * Reads the activity's promoteList and width directly, so it always shows the list that
	 * updateView assigned most recently.
	 */
	public class PromoteAdapter extends BaseAdapter implements android.view.View.OnClickListener{

		private Context context = null;
		
		public PromoteAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return promoteList.size();
		}

		/**
		 * getItem and getItemId return placeholders; rows are tracked through the position stored
		 * in each clickable view's tag instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and their child views are kept in a Model tag for reuse.
			// Click listeners and cover size are set only at that time, because they never change
			// per row.
			if(null == convertView){
				convertView = View.inflate(parent.getContext(), R.layout.promote_main_item, null);
				Model model = new Model();
				model.item = (LinearLayout) convertView.findViewById(R.id.item);
				
				model.coverIv = (ImageView) convertView.findViewById(R.id.cover);
				model.newIv = (ImageView) convertView.findViewById(R.id.isnew);
				
				model.titleTt = (TextView) convertView.findViewById(R.id.title);
				model.introTt = (TextView) convertView.findViewById(R.id.intro);
				
				model.hotIv = (ImageView) convertView.findViewById(R.id.hot);
				model.arrowIv = (ImageView) convertView.findViewById(R.id.arrow);
				
				model.lineIv = (ImageView) convertView.findViewById(R.id.line);
				
				model.item.setOnClickListener(this);
				model.coverIv.setOnClickListener(this);
				model.titleTt.setOnClickListener(this);
				model.introTt.setOnClickListener(this);
				model.hotIv.setOnClickListener(this);
				model.arrowIv.setOnClickListener(this);
				
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) model.coverIv.getLayoutParams();
				// Cover is two fifths of the screen wide and one fifth tall, using integer
				// division: width 1080 gives 432 by 216.
				params.width = width/5*2;
				params.height = width/5;
				model.coverIv.setLayoutParams(params);
				
				convertView.setTag(model);
			}
			
			Model model = (Model) convertView.getTag();
			updateView(model, position);
			return convertView;
		}
		
		private void updateView(Model model, int index){
			if(index >= 0 && index < promoteList.size()){
				PromoteItem item = promoteList.get(index);
				
				String url = item.getPicUrl();
				if(url != null && url.length() > 7 && 
						url.substring(0, 7).equals("http://")){
					setIcon(model.coverIv, item.getPicUrl(), R.drawable.promote_default_icon);
				} else{
					model.coverIv.setBackgroundResource(R.drawable.promote_attend_banner);
				}
				
				model.titleTt.setText(item.getTitle());
				model.introTt.setText(item.getDescription());
				
				// Hides the divider under the last row only.
				if(index == promoteList.size()-1){
					model.lineIv.setVisibility(View.GONE);
				} else{
					model.lineIv.setVisibility(View.VISIBLE);
				}
				
				model.newIv.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
				model.hotIv.setVisibility(item.isHot() ? View.VISIBLE : View.GONE);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) model.introTt.getLayoutParams();
				// A hot item has its intro pulled up to no top margin; other items keep a 6dp gap.
				params.topMargin = item.isHot() ? 0 : ScreenUtility.dip2px(context, 6);
				model.introTt.setLayoutParams(params);
				
				// Each clickable view carries the row index, so the shared onClick can find the
				// item without a per-row listener.
				model.item.setTag(index);
				model.coverIv.setTag(index);
				model.titleTt.setTag(index);
				model.introTt.setTag(index);
				model.hotIv.setTag(index);
				model.arrowIv.setTag(index); 
			}
		}

		/**
		 * Holder for one row's views, stored as the convertView tag.
		 */
		public class Model{
			LinearLayout item;
			ImageView newIv;
			ImageView coverIv;
			ImageView hotIv;
			ImageView lineIv;
			
			TextView titleTt;
			TextView introTt;
			ImageView arrowIv;
		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item:
			case R.id.intro:
			case R.id.title:
			case R.id.cover:
			case R.id.hot:
			case R.id.arrow:
				int index = (Integer)v.getTag();
				if(index >= 0 && index < promoteList.size()){
					PromoteItem item = promoteList.get(index);
					if(item.getWebUrl() != null && 
							item.getWebUrl().length() > 7 && 
							item.getWebUrl().subSequence(0, 7).equals("http://")){
						Intent intent = new Intent(v.getContext(), InnerWebActivity.class);
						intent.putExtra("title", item.getTitle());
						intent.putExtra("url", item.getWebUrl());
						v.getContext().startActivity(intent);
					} else {
						if(BaseUtil.checkLoginedValidate(v.getContext())){
							//签到或抽奖
							Intent intent = new Intent(v.getContext(), "lottery".equals(item.getWebUrl()) ? PromoteLotteryActivity.class : UserAttendanceActivity.class);
							v.getContext().startActivity(intent);
						} else{
							//登录
							Intent intent = new Intent(v.getContext(), UserLoginActivity.class);
							v.getContext().startActivity(intent);
						}
						
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	

}
