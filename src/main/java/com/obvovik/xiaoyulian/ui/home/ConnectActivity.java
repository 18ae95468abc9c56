/*
 * Shows nearby Wi-Fi networks in a pull-to-refresh list and runs the internet-access flow for the
 * connected network. Wi-Fi events arrive through onWifiListenerWifiChange. scanWiFiList reloads
 * scan and saved-network data, and handleData splits it into current, recommended and ordinary
 * sections in `list`, which ConnectAdapter renders. Server requests post their replies back as
 * Message codes to receiveMessage. That method hands each reply to a handler, and each handler
 * moves the shared `state` through setState, which updates the header view and the notification.
 * Two XiaoyuTimer instances repeat work: one rescans while the activity is resumed, the other
 * polls network status while a session is active.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.util.DebugUtil;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.util.XiaoyuTimer;
import com.obvovik.widget.jp.JpButton;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshBase;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.Cooperatorrouter;
import com.obvovik.xiaoyulian.model.NetStatusInfo;
import com.obvovik.xiaoyulian.model.NetworkNode;
import com.obvovik.xiaoyulian.model.OnlineDeviceInfo;
import com.obvovik.xiaoyulian.model.UserBaseServiceInfoNew;
import com.obvovik.xiaoyulian.model.UserPackages;
import com.obvovik.xiaoyulian.model.wificonnadvResult;
import com.obvovik.xiaoyulian.ui.InnerWebActivity;
import com.obvovik.xiaoyulian.ui.Notification_tip;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageBuyActivity;
import com.obvovik.xiaoyulian.wifi.WifiAdmin;
import com.obvovik.xiaoyulian.wifi.XiaoyuWifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for list clicks, Wi-Fi changes, header taps, the open-Wi-Fi
 * view, the drop-down menu and list scrolling, so each of those callbacks is implemented further
 * down.
 */
public class ConnectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XiaoyuWifiManager.WifiListener,
		JHeaderView.onClickHeaderViewListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, JpOpenWiFiView.onClickOpenViewListener,
		JpCustomView.onClickCustomViewListener, PullToRefreshListView.JpOnScrollListener {

	/**
	 * Step codes stored in `state` and `optye`. The raw values 8 and 9 are also used as states
	 * elsewhere, so any new constant must avoid them. setState treats 0 to 4 as pre-connection
	 * steps and skips the security badge for them.
	 */
	public abstract class OpType
	{
		public static final int OpType_None = 0;
		public static final int OpType_openwifi = 1;
		public static final int OpType_openningwifi = 2;
		public static final int OpType_opened =3;
		public static final int OpType_connecting =4;
		public static final int OpType_connected =5;
		public static final int OpType_internetstartcheck =6;
		public static final int OpType_internetnetstatus =7;
		public static final int OpType_closed = 100;
	}
	
	/**
	 * Tracks whether the device is attached to an access point. createDialogOfDetail opens only in
	 * the Connected value.
	 */
	public abstract class WIFIConnecteState
	{
		public static final int WIFIConnecteState_None = 1;
		public static final int WIFIConnecteState_Connected = 2;
		public static final int WIFIConnecteState_NotConnected = 3;
	}
	
	private ListView listView;
	
	/**
	 * Holds section heading Strings mixed with ScanResult rows. ConnectAdapter and onItemClick
	 * tell them apart with instanceof, and handleData rebuilds the whole list each time it runs.
	 */
	private List<Object> list = new ArrayList<Object>();
	private List<ScanResult> scanlist = new ArrayList<ScanResult>();
	/**
	 * Networks matched to a cooperating router or passing isXiaoYuWIFI. The adapter also checks
	 * membership here to decide whether a row shows its function icons.
	 */
	private List<ScanResult> recommendList = new ArrayList<ScanResult>();
	/**
	 * All other scanned networks, after de-duplication by SSID.
	 */
	private List<ScanResult> otherList = new ArrayList<ScanResult>();
	private List<WifiConfiguration> configList = new ArrayList<WifiConfiguration>();
	/**
	 * Router records parsed from the Message_teamwork reply. handleData matches their BSSIDs
	 * against scan results, and a failed parse leaves the previous list in place.
	 */
	private List<Cooperatorrouter> CooperatorrouterList = new ArrayList<Cooperatorrouter>();
	private PopupWindow popupWindow;
	private ConnectAdapter adapter;
	private XiaoyuWifiManager manager;
	private JpOpenWiFiView openWiFiView;
	private PullToRefreshListView listItem;
	private FrameLayout containerView;
	private JHeaderView headerView;
	
	/**
	 * Single dialog shared by every popup in this activity. Opening a new one replaces whatever
	 * content the previous one had.
	 */
	private Dialog dialog;
	
	/**
	 * Last step passed to setState, unless setState replaced it with OpType_openwifi. onResume,
	 * handleData, header taps and item clicks all branch on it.
	 */
	private int state;
	/**
	 * Ad result from the last Message_wifi_ads reply. It is reset to null on every reply, so a
	 * failed reply clears the old ad.
	 */
	private wificonnadvResult result;
	/**
	 * Scan entry for the network the device is currently on, or null. handleData sets it, and
	 * justSafe, setWifiNotification and the adapter highlight read it.
	 */
	private ScanResult curScanResult;

	/**
	 * Message codes below are passed with each request and come back as msg.what in
	 * receiveMessage, so each must stay unique within this activity.
	 */
	private final  int  Message_teamwork=1100;
	private final  int  Message_wifi_ads=1101;
	
	private NetStatusInfo netStatusInfo;
	
	private final  int  MESSAGE_attemptInternet =2000;
	private final  int  MESSAGE_TryInternet =2001;
	private final  int  MESSAGE_networkstatus =2002;
	private final  int  MESSAGE_startnetwork =2003;
	private final  int  MESSAGE_startnetworkcallback =2004;
	private final  int  MESSAGE_stopnetworkcallback =2006;
	private final  int  MESSAGE_stopnetwork =2007;
	private final  int  MESSAGE_networkstatusOfstartNetwork =2009;
	private final  int  MESSAGE_service =2010;
	private final  int  MESSAGE_mypackages =2011;
	
	private NetWorkManagerRequest netWorkManagerRequest = null;
	
	private XiaoyuTimer  netWorkTimer=new XiaoyuTimer();
	private XiaoyuTimer  updateDataTimer= new  XiaoyuTimer();
	
	private Notification_tip mNotification_tip;
	private boolean  bXiaoYuWifi=false;
	
	/**
	 * Kept in step with getApp().bInternet through setbInternet.
	 */
	private boolean bInternet=false;
	
	private final String tag = "ConnectActivity";
	
	private int wifiConnecteState = WIFIConnecteState.WIFIConnecteState_None;
	/**
	 * Wi-Fi radio step, separate from `state`. It is written by onWifiListenerWifiChange and read
	 * in networkstatusOfstartNetwork to decide whether to show a processing error.
	 */
	private int optye = OpType.OpType_None;
	/**
	 * Filled by startNetwork from the reply's "showHint" and "hint" fields. After
	 * startNetworkCallback succeeds, the hint is shown only if the flag is true.
	 */
	private boolean showStartNetworkMessage = false;
	private String startNetworkMessage = "";
	
	/**
	 * Orders scan results by signal level, strongest first. For example, -40 sorts before -70, and
	 * equal levels compare as 0.
	 */
	public class ComparatorScanResult implements Comparator{

		public int compare(Object o1, Object o2) {
			ScanResult listdata1 = (ScanResult)o1;
			ScanResult listdata2 = (ScanResult)o2;
			if(listdata1.level>listdata2.level)
			{
				return -1;
			}else if (listdata1.level==listdata2.level)
				return 0;
			else
				return 1;
		}
		
	}

	/**
	 * Routes each server reply by msg.what. msg.obj carries the parsed response, whose type
	 * depends on the request that sent it.
	 */
	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what==Message_teamwork )
		{
			// Marks the pull-to-refresh header with the time of the latest router-data reply.
			if (listItem!=null)
	        	this.setLastUpdateTime(listItem);
			JsonResult js=(JsonResult) msg.obj;
			if (js!=null&&js.status==200)
			{
				Log.d("ConnectDebug", "Message_teamwork===="+js.data);
				if (js.data instanceof JSONArray)
				{
					try {
						// If parsing throws, the exception is swallowed and both the router list
						// and the screen stay as they were.
						CooperatorrouterList = (List) JSONHelper.parseCollection((JSONArray)js.data, List.class, Cooperatorrouter.class);
						handleData();
					} catch (Exception e) {
					}
				}
			}
				
		}
		else if (msg.what==Message_wifi_ads )
		{
			JsonResult js=(JsonResult) msg.obj;
			// Cleared first so a failed reply cannot leave an old ad showing. The success path
			// returns after createAdsView(1); every other path reaches createAdsView(0), which
			// clears the ad.
			result=null;
			if (js!=null&&js.status==200)
			{
				Log.d("ConnectDebug", "Message_wifi_ads===="+js.data);
				try {
					result = JSONHelper.parseObject((JSONObject)js.data, wificonnadvResult.class);
					createAdsView(1);
					return;
				} catch (Exception e) {
				}
			}
			else{
				Log.d("ConnectDebug", "Message_wifi_ads====error");
			}
			createAdsView(0);
		}
		else if (msg.what==MESSAGE_service )
		{
			JsonResult js=(JsonResult) msg.obj;
			if (js!=null && js.status==200)
			{
				// The reply data is expected to be a JSONObject. Only a non-empty alias replaces
				// the node name shown in the header.
				JSONObject  jsonObject =(JSONObject)js.data;
				Log.d("ConnectDebug", "客服信息===================="+jsonObject.toString());
				try {
					NetworkNode  networkNode= JSONHelper.parseObject(jsonObject, NetworkNode.class);
					if (networkNode !=null && networkNode.getAlias()!=null && networkNode.getAlias().length()>0){
						setNodeName(networkNode.getAlias());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if (msg.what==MESSAGE_mypackages )
		{
			// Looks for services whose app field matches the string below and whose end time has
			// not passed, then shows that service name as the member label. If several match, the
			// last one in the list wins.
			JsonResultFinal<UserPackages> jrf = (JsonResultFinal<UserPackages> )msg.obj;
			if(jrf!=null && jrf.status ==200)
			{
				List<UserPackages> userPackages = new ArrayList<UserPackages>();
				userPackages.clear();
				UserPackages userPackage =jrf.oData;
				if (userPackage != null){
					userPackages.add(userPackage);
					for(int i=0;i<userPackage.getAllServices().size();i++)
					{
						if(((UserBaseServiceInfoNew) userPackage.getAllServices().get(i)).getServiceInfo()!=null && ((UserBaseServiceInfoNew) userPackage.getAllServices().get(i)).getServiceInfo().getApp()!=null )
						{
							if (((UserBaseServiceInfoNew) userPackage.getAllServices().get(i)).getServiceInfo().getApp().equals("xiaoyulian"))
							{
								long nowtime= System.currentTimeMillis();
								// getEndTime is in seconds and currentTimeMillis is in
								// milliseconds, so the end time is scaled with a long 1000L to
								// avoid int overflow. For example, an end time of 100 becomes
								// 100000 ms.
								if(nowtime <= ((UserBaseServiceInfoNew) userPackage.getAllServices().get(i)).getEndTime()*1000L)
								{	
									String vipName=((UserBaseServiceInfoNew) userPackage.getAllServices().get(i)).getServiceInfo().getName();
									if(headerView!=null)
									{
										headerView.setMenber(vipName);
									}
								}
							}
						}	
					}
				}
			}
		}
		else if (msg.what  == MESSAGE_networkstatusOfstartNetwork)
		{
			Log.d("ConnectDebug", "=================MESSAGE_networkstatusOfstartNetwork=============================");
			networkstatusOfstartNetwork(msg);

		}
		else if (msg.what  == MESSAGE_networkstatus)
		{
			networkstatus(msg);
		}
		else if (msg.what == MESSAGE_TryInternet)
		{
			tryInternet(msg);
		}
		else if (msg.what == MESSAGE_startnetwork)
		{
			startNetwork(msg);
		}
		else if (msg.what == MESSAGE_startnetworkcallback)
    	{
			startNetworkCallback(msg);
    	}
		else if (msg.what == MESSAGE_stopnetwork)
    	{
	    	stopNetwork( msg);
    	}
		else if (msg.what == MESSAGE_attemptInternet)
		{
			attemptInternet(msg);
		}
	}
	
	/**
	 * initData must run before initView, because initView's scan uses `manager`. requestData then
	 * sends the first router and node-info requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_connect);
		initData();
		initNavigationBar();
		initView();
		requestData();
		// Unregistering a receiver that is not registered throws, so any error is ignored here;
		// this only makes sure the receiver is registered once.
		try {
			this.unregisterReceiver(myBroadcastReceiver);
		} catch (Exception e) {
		}
		IntentFilter filter = new IntentFilter();  
		filter.addAction("action_notification");
		this.registerReceiver(myBroadcastReceiver , filter);
	}

	
	/**
	 * Switches Wi-Fi on or off when an "action_notification" broadcast carries the hold id. Any
	 * other action is only logged.
	 */
	protected BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {    
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	String action = intent.getAction();
	    	DebugUtil.d(tag, "myBroadcastReceiver："+action);
	    	if (action.equals("action_notification")){
	    		if (intent.getStringExtra("action_notification_id").equals("action_notification_wifihold")){
	    		DebugUtil.d(tag, "打开关闭wifi");
	    			if (manager.isWiFiEnable()){
	    				manager.closeWifi();
	    			}else{ 
	    				manager.openWifi();
	    			}
	    		}
	    	}else{
	    		DebugUtil.w(tag, "未经处理的广播"+action);
	    	}
	    }  
	};  
	
	/**
	 * Restarts the periodic rescan. A connected user who is no longer logged in drops back to the
	 * auth-check step, and states 8 and 9 retry StartInternet on every resume. The list scrolls to
	 * the top unless the container holds a view tagged 10000.
	 */
	@Override
	protected void onResume() {

		updateData(true);
		if (manager != null) {
			if (manager.isWiFiEnable()) {
				scanWiFiList();
				switch (state) {
				case OpType.OpType_connected:
					if (!BaseUtil.checkLoginedValidate(this))
					{
						setState(OpType.OpType_internetstartcheck);
					}
					break;
				// 8: portal needs authentication, 9: connected without internet
				case 8:
				case 9:
					StartInternet();
					break;

				default:
					break;
				}
				updateView(2);
			} else {
				updateView(0);
			}
		}
		updateWiFiSwitch();
		if (containerView != null && containerView.findViewWithTag(10000)==null) {
			scrollTop();
		}
		
		super.onResume();
	}

	/**
	 * Dismisses the shared dialog so it is not left showing once the activity is no longer
	 * visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Stops the periodic rescan while the activity is in the background; onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		updateData(false);
	}
	
	/**
	 * Unregisters the receiver, stops status polling, removes notification observers and detaches
	 * the Wi-Fi listener, so no callback reaches this activity after it is destroyed.
	 */
	@Override
	protected void onDestroy() { 
		super.onDestroy();
        this.unregisterReceiver(myBroadcastReceiver);
		netWorkTimer(false);
		getApp().getNotificationCenter().removeObserver(this);
		manager.setWifiListener(null);
	}
	
	/**
	 * Request code 0 comes from Home_wifi_detailActivity and code 1 from SpeedActivity. A result
	 * code of -1 is RESULT_OK. On "forget", the network is disconnected and its saved config is
	 * removed by the returned ssid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==0)
		{
			if (resultCode == -1){
				Boolean flagBoolean = data.getBooleanExtra("disconnect", false);
				if (flagBoolean){
					WIFIDisconnect();
				}
				Boolean forget = data.getBooleanExtra("forget", false);
				if (forget)
				{
					WIFIDisconnect();
					if (data.getStringExtra("ssid")!=null){
						manager.remove(data.getStringExtra("ssid"));
					}
				}
			}
		}else{
			// The speed result is shown only if the device is still on the SSID that was tested.
			// Otherwise the label goes back to its default prompt.
			if (resultCode == -1){
				if (manager.getCurrentSSID() != null && manager.getCurrentSSID().equals(data.getStringExtra("ssid"))){
					headerView.setSpeed(data.getStringExtra("speed"));
				}else{
					headerView.setSpeed("测一测");
				}
			}
		}
}

	/**
	 * Any earlier observer entries for this activity are removed first, so repeated calls do not
	 * register it twice. The notification center calls onLoginOk, onBuyPackageOk and onRelogin by
	 * name, so renaming those methods breaks the link. A stored exception report is posted if one
	 * exists.
	 */
	private void initData() {
		manager = getApp().getXiaoyuWifiManager();
		manager.setWifiListener(this);
		getApp().getNotificationCenter().removeObserver(this);
		getApp().getNotificationCenter().addObserver(this,
				"notification_userlogin", "onLoginOk");
		getApp().getNotificationCenter().addObserver(this,
				"notification_buyok", "onBuyPackageOk");
		getApp().getNotificationCenter().addObserver(this,
				"notification_relogin", "onRelogin");
		if (getSetting().getExceptionInfo() != null) {
			new ReportManagerRequest(this).postError(MESSAGE_post_error, getSetting().getExceptionInfo());
		}
		
	}

	private void initNavigationBar() {
		JpNavigationBarView navigationBarView = (JpNavigationBarView) findViewById(R.id.navigationbar);
		navigationBarView
				.setOnClickNavigationBarViewListener(new JpNavigationBarView.onClickNavigationBarViewListener() {

					@Override
					public void onClickNavigationBarView() {
						dropDownMenu();
					}
				});
	}

	/**
	 * The header view is square and screen-wide, and it takes list position 0, which is why
	 * onItemClick subtracts 1. The adapter must be set before the closing scanWiFiList, because
	 * handleData returns early while the adapter is null.
	 */
	private void initView() {
		mNotification_tip = Notification_tip.getInstance(getApplicationContext());
		containerView = (FrameLayout) findViewById(R.id.container);
		openWiFiView = (JpOpenWiFiView) findViewById(R.id.openwifiview);
		openWiFiView.setOnClickOpenViewListener(this);
		listItem = (PullToRefreshListView) findViewById(R.id.listitem);
		listItem.setOnRefreshListener(this);
		listItem.setJpOnScrollListener(this);
		listItem.setScrollLoadEnabled(true);
		listItem.setHasMoreData(false);
		listItem.setScrollLoadEnabled(false);
		listView = listItem.getRefreshableView();
		adapter = new ConnectAdapter();
		headerView = new JHeaderView(this);
		headerView.setListener(this);
		int width = ScreenUtility.getSreenWidth(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setScrollbarFadingEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(this);
		dialog = new AlertDialog.Builder(this).create();
		scanWiFiList();
	}
	
	/**
	 * Creates the request helper on first use. startNetwork, stopNetwork and the multi-device
	 * dialog read the field directly, so they rely on it having been created by an earlier call.
	 */
	private NetWorkManagerRequest getNetWorkManagerRequest()
	{
		if (netWorkManagerRequest==null)
		{
			netWorkManagerRequest = new NetWorkManagerRequest(this);
		}
		return netWorkManagerRequest;
	}

	
	/**
	 * Sends the scanned BSSIDs to get cooperating routers (reply Message_teamwork, which calls
	 * handleData). It also requests info for the configured proxy node (reply MESSAGE_service).
	 */
	private void requestData()
	{
		getNetWorkManagerRequest().postGetWifi(Message_teamwork, createBssidList());
		getNetWorkManagerRequest().proxynodeinfo(MESSAGE_service, getSetting().getProxyNode());
	}
	
	
	/**
	 * Clears the member label first so an expired membership does not linger. It only asks for the
	 * user's product when the login is still valid.
	 */
	private void requestMyPackages(){
		if (headerView!=null){
			headerView.setMenber("");
		}
		if (BaseUtil.checkLoginedValidate(this)){
			PackageBusinessRequestNew msPackageBusinessRequestNew = new PackageBusinessRequestNew(this); 
			msPackageBusinessRequestNew.getUserProduct(MESSAGE_mypackages);
		}
	}
	
	private void requestDataOfAds(String bssid)
	{
		getNetWorkManagerRequest().postGetWifiAds(Message_wifi_ads, bssid);
	}
	
	/**
	 * Joins the BSSIDs with commas. For example, two results with BSSIDs a and b give "a,b", and a
	 * null or empty scan list gives "".
	 */
	private String createBssidList()
	{
		String mac="";
		if (scanlist!=null && scanlist.size()>0)
		{
			for (int i = 0; i < scanlist.size(); i++) {
					if (i==0)
						mac +=scanlist.get(i).BSSID;
					else
						mac +=","+scanlist.get(i).BSSID;
			}
			return mac; 
		}
		return mac;
	}

	/**
	 * Tag 0 means Wi-Fi is off, 1 means it is being turned on, and 3 means no networks were found;
	 * each of these shows openWiFiView. Any other value shows the list. The tag stored on
	 * openWiFiView records which case is on screen.
	 */
	private void updateView(int tag) {
		if (tag == 0) {
			listItem.setVisibility(View.GONE);
			openWiFiView.setVisibility(View.VISIBLE);
			openWiFiView.setTag(0);
		} else if (tag == 1) {
			listItem.setVisibility(View.GONE);
			openWiFiView.setVisibility(View.VISIBLE);
			openWiFiView.setTag(1);
		} else if( tag ==3){
			listItem.setVisibility(View.GONE);
			openWiFiView.setVisibility(View.VISIBLE);
			openWiFiView.setTag(3);
		}
		else {
			listItem.setVisibility(View.VISIBLE);
			openWiFiView.setVisibility(View.GONE);
			openWiFiView.setTag(2);

		}
	}

	private void updateWiFiSwitch() {	
	}
	
	/**
	 * Always stops the timer first, so repeated calls never stack two timers. When isRun is true
	 * it restarts with the values 2000 and 20*1000.
	 */
	private void updateData(boolean isRun){
		if (updateDataTimer !=null){
			updateDataTimer.stopTimer();
			if (isRun){
				updateDataTimer.startTimer(new  XiaoyuTimer.XiaoyuTimerListener() {
					@Override
					public void onTimerRun(XiaoyuTimer timer) {
						scanWiFiList();
					}
				}, 2000,20*1000);
			}
		}
	}
	
	/**
	 * Every rescan also sends a new router-data request. handleData therefore runs now with the
	 * old router list and again when Message_teamwork arrives with the new one.
	 */
	private void scanWiFiList() {
		scanlist = manager.getExsitsWifiList();
		configList = manager.getConfiguration();
		requestData();
		handleData();
	}

	/**
	 * Rebuilds `list` from scanlist in five steps: split into recommended and other, drop
	 * duplicate SSIDs, pull out the current network, sort each section, then add headings. When
	 * Wi-Fi is off it only switches to the off view.
	 */
	private void handleData() {
		if (!manager.isWiFiEnable()) {
			updateView(0);
			return;
		}
	
		if (adapter == null) {
			return;
		}
		otherList.clear();
		recommendList.clear();
		
		if (scanlist!=null)
		{
			// Each scan entry goes to recommendList on the first router whose BSSID matches. It
			// goes to otherList only when the check reaches the last router with no match. For
			// example, with routers R1 and R2 and no match, the entry is added at j = 1.
			if (CooperatorrouterList!=null && CooperatorrouterList.size()>0){
				for (int i = 0; i < scanlist.size(); i++) {
					for (int j = 0; j < CooperatorrouterList.size(); j++) {
						if (scanlist.get(i).BSSID.equals(CooperatorrouterList.get(j).getBssid())){
							recommendList.add(scanlist.get(i));		
							break;
						}else{
							if (j==CooperatorrouterList.size()-1 ){
								otherList.add(scanlist.get(i));								
							}
						}
					}
				}
				if (otherList !=null && otherList.size()>0){
					// Walks backwards so remove(i) does not skip the next entry. Networks that
					// pass isXiaoYuWIFI are promoted to recommended even without a router match.
					for (int i=otherList.size()-1;i>=0;i--){
						if (isXiaoYuWIFI(otherList.get(i).SSID)){
							recommendList.add(otherList.get(i));	
							otherList.remove(i);
						}		
					}
				}
			}else{
				// With no router data, only the SSID test decides the section.
				for (int i = 0; i < scanlist.size(); i++) {
					if (isXiaoYuWIFI(scanlist.get(i).SSID) ){
						recommendList.add(scanlist.get(i));
					}else{
						otherList.add(scanlist.get(i));
					}
				}
			}
		}
	
		
		if (recommendList !=null && recommendList.size()>0 )
		{
			// Keeps one entry per SSID, the one calculateSignalPercent rates higher, and drops
			// blank SSIDs. For example, two entries for SSID A at -70 and -50 collapse to
			// whichever scores higher. HashMap loses the order, which the later sort restores.
			Map<String, ScanResult> map =new HashMap<String, ScanResult>();
			for (int i = 0; i < recommendList.size(); i++) {
				if (map.get(recommendList.get(i).SSID)!=null)
				{
					ScanResult  scanResult = map.get(recommendList.get(i).SSID);
					if (manager.calculateSignalPercent(scanResult.level)<manager.calculateSignalPercent(recommendList.get(i).level)){
						map.put(recommendList.get(i).SSID, recommendList.get(i)) ;
					}
				}else{
					if(recommendList.get(i).SSID.trim().length()>0)
						map.put(recommendList.get(i).SSID, recommendList.get(i)) ;
				}
				
			}
			recommendList.clear();
			recommendList.addAll(map.values()) ;
		}
		
		if (otherList !=null && otherList.size()>0 )
		{
			Map<String, ScanResult> map =new HashMap<String, ScanResult>();
			for (int i = 0; i < otherList.size(); i++) {
				if (map.get(otherList.get(i).SSID)!=null)
				{
					ScanResult  scanResult = map.get(otherList.get(i).SSID);
					if (manager.calculateSignalPercent(scanResult.level)<manager.calculateSignalPercent(otherList.get(i).level)){
						map.put(otherList.get(i).SSID, otherList.get(i)) ;
					}
				}else{
					if(otherList.get(i).SSID.trim().length()>0)
						map.put(otherList.get(i).SSID, otherList.get(i)) ;
				}
			}
			otherList.clear();
			otherList.addAll(map.values()) ;
		}
		
		// The current SSID may be reported with surrounding quotes, so both forms are compared;
		// SSID Home matches either Home or "Home". Walking backwards lets the matches be removed
		// safely, and the last match found becomes curScanResult.
		curScanResult = null;
		if (recommendList.size() > 0) {
			for (int i = recommendList.size() - 1; i >= 0; i--) {
				ScanResult scanResult = recommendList.get(i);
				if (manager.getCurrentSSID() != null && (scanResult.SSID.equals(manager.getCurrentSSID()) || manager.getCurrentSSID().equals("\""+scanResult.SSID+"\""))) {
					curScanResult = scanResult;
					recommendList.remove(i);
				}
			}
		}
		
		if (otherList.size() > 0) {
			for (int i = otherList.size() - 1; i >= 0; i--) {
				ScanResult scanResult = otherList.get(i);
				if (manager.getCurrentSSID() != null && (scanResult.SSID.equals(manager.getCurrentSSID()) || manager.getCurrentSSID().equals("\""+scanResult.SSID+"\""))) {
					curScanResult = scanResult;
					otherList.remove(i);
				}
			}
		}

		// States 4 to 7, 8 and 9 label the current network with the connected heading. Any other
		// state uses the connecting heading.
		list.clear();
		if (curScanResult != null) {
				switch (state) {
				case OpType.OpType_connecting:
				case OpType.OpType_connected:
				case OpType.OpType_internetstartcheck:
				case OpType.OpType_internetnetstatus:
				case 8:
				case 9:
					list.add("已连接的WiFi");
					break;
				default:
					list.add("正在连接的WiFi");
					break;
				}
				list.add(curScanResult);
		}

		if (recommendList != null && recommendList.size() > 0) {
			ComparatorScanResult cs = new ComparatorScanResult();
			Collections.sort(recommendList, cs);
			list.add("推荐WiFi");
			list.addAll(recommendList);
		}
		if (otherList != null && otherList.size() > 0) {
			ComparatorScanResult cs = new ComparatorScanResult();
			Collections.sort(otherList, cs);
			list.add("普通WiFi");
			list.addAll(otherList);
		}
		// With no usable current SSID (null, "<unknown ssid>" or "0x"), the step becomes
		// OpType_openwifi if any network is listed. If none are listed, the no-networks view is
		// shown instead.
		if (manager.getCurrentSSID()==null ||(manager.getCurrentSSID() != null && manager.getCurrentSSID().equals("<unknown ssid>")) 
				|| (manager.getCurrentSSID() != null && manager.getCurrentSSID().equals("0x"))) {
			if (recommendList.size() > 0 || otherList.size() > 0) {
				setState(OpType.OpType_openwifi);
			} else {
				updateView(3);
			}
		} else {
			Log.d("ConnectDebug", "=====handledata=====" + manager.getCurrentSSID());
		}
		
		// Ends any pull gesture in progress, since a rescan finishes both directions of refresh.
		listItem.onPullDownRefreshComplete();
		listItem.onPullUpRefreshComplete();
		listItem.setHasMoreData(false);
		
		adapter.notifyDataSetChanged();

	}
	
	/**
	 * Case-sensitive substring test on the SSID; a null or empty SSID returns false.
	 */
	public static boolean isXiaoYuWIFI(String ssid){
		if (!TextUtils.isEmpty(ssid) && (ssid.indexOf("xiaoyu") >= 0 || ssid.indexOf("@XiaoYu-WiFi")>=0) ) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Saved configurations store the SSID in quotes, so ssid Home is compared against "Home".
	 */
	private boolean isSavePassword(String ssid) {
		if (configList != null && configList.size() > 0) {
			for (int i = 0; i < configList.size(); i++) {
				if (configList.get(i).SSID != null && configList.get(i).SSID.equals("\"" + ssid + "\"")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The raw state is also copied to getApp().isOpenWifi. In case 0 Wi-Fi is off, 1 it is turning
	 * on, 2 it is on, 3 it has connected, 4 it has disconnected, and 5 is a connecting sub-step
	 * described by detailedState.
	 */
	@Override
	public void onWifiListenerWifiChange(int state,NetworkInfo.DetailedState detailedState,String ssid) {
		getApp().isOpenWifi = state;
		switch (state) {
		case 0:{
			wifiConnecteState = WIFIConnecteState.WIFIConnecteState_NotConnected;
			optye=OpType.OpType_closed;
			updateView(0);
			mNotification_tip.updateView("WiFi已关闭", "", false);
		}
			break;
		case 1:{
			wifiConnecteState = WIFIConnecteState.WIFIConnecteState_NotConnected;
			updateView(1);
			mNotification_tip.updateView("WiFi正在打开", "", true);
		}
			break;
		case 2:
			if (optye == OpType.OpType_openningwifi) {
				optye = OpType.OpType_opened;
			}
			updateView(2);
			mNotification_tip.updateView("WiFi已打开", "", true);
			break;
		case 3:
			wifiConnecteState = WIFIConnecteState.WIFIConnecteState_Connected;
			// Records a connection under the key BSSID+SSID; createDialogOfDetail reads the count
			// back with the same key.
			getSetting().setWifiConnectCount(manager.getConnectionInfo().getBSSID()+manager.getConnectionInfo().getSSID());
			// The access flow starts only for a real SSID, not the placeholder values handleData
			// also rejects.
			if (manager!=null && manager.getCurrentSSID()!=null && !manager.getCurrentSSID().equals("<unknown ssid>") && !manager.getCurrentSSID().equals("0x")){
				setState(OpType.OpType_connecting);
				StartInternet();
			}
			// Resets the speed label because any earlier result belonged to the previous network.
			headerView.setSpeed("测一测");
			scanWiFiList();
			break;
		case 4:
			wifiConnecteState = WIFIConnecteState.WIFIConnecteState_NotConnected;
			scanWiFiList();
			break;
		case 5:{
			// Clears the flag that onItemClick sets when the user switches away from a connected
			// network.
			XiaoyuWifiManager.NeedeDisconnected=false;	
			if (manager!=null && manager.getCurrentSSID()!=null && !manager.getCurrentSSID().equals("<unknown ssid>") && !manager.getCurrentSSID().equals("0x")){	

				// Authenticating maps to OpType_openningwifi and obtaining an IP maps to
				// OpType_opened. Both are pre-connection steps, so setState leaves the security
				// badge alone. Other detailed states change nothing.
				if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING){
					//正在验证身份信息。
					setState(OpType.OpType_openningwifi);
				}else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR){
					//正在获取IP地址。
					setState(OpType.OpType_opened);
				}
			}
		}
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * For networks matched by HomeActivity.isXiaoYuWIFI, the session stop request is sent first,
	 * and the network is removed 1000 ms later. Other networks are simply disconnected and
	 * rescanned.
	 */
	public void  WIFIDisconnect(){
		if (HomeActivity.isXiaoYuWIFI(manager.getCurrentSSID())){
			StopInternet();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getApp().getXiaoyuWifiManager().remove(getApp().getXiaoyuWifiManager().getCurrentSSID());
					getApp().getXiaoyuWifiManager().setCurrentXiaoYuWifiName(null);
					scanWiFiList();
				}
			},  1000);
		}else{
			manager.disConnectionWifi();
			manager.setCurrentXiaoYuWifiName(null);
			scanWiFiList();
		}
	}
	
	/**
	 * Any running poll is stopped before a new one may start. For a matching network with a valid
	 * login, this requests the first status check, starts 30-second-style polling through
	 * netWorkTimer and refreshes the member label. Without a login it shows the login dialog.
	 * Other networks get a plain reachability probe handled by attemptInternet.
	 */
	public void StartInternet(){
		netWorkTimer(false);
		
		if (manager!=null && manager.getCurrentSSID()!=null){
			if (isXiaoYuWIFI(manager.getCurrentSSID())){
				if (BaseUtil.checkLoginedValidate(this))
				{
					
					// The status request is posted to the main looper, so it is sent after the
					// current call finishes.
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run() {
							if (netWorkManagerRequest==null)
							{
								netWorkManagerRequest= new NetWorkManagerRequest(ConnectActivity.this);
							}
							netWorkManagerRequest.networkStatus(MESSAGE_networkstatusOfstartNetwork);
						}
					});
					netWorkTimer(true);
					setState(OpType.OpType_connecting);
					requestMyPackages();
				}else{
					setState(OpType.OpType_internetstartcheck);
					 createDialog(0); 
				}   
			}else{
				
				getNetWorkManagerRequest().attemptInternet(MESSAGE_attemptInternet);
			}
		}
	}
	
	/**
	 * Polling stops at once; the server reply is handled in stopNetwork.
	 */
	public void  StopInternet(){
		netWorkTimer(false);
		getNetWorkManagerRequest().stopnetwork(MESSAGE_stopnetwork);
	}
	
	/**
	 * Handles each poll result. Online updates the usage time shown in the header; offline falls
	 * back to the auth-check step and shows the server's offline message. A non-200 status, a
	 * non-200 HTTP code or a non-JsonResult object also falls back to auth-check.
	 */
	private void networkstatus(Message msg){
		if (msg!=null && msg.obj!=null&& msg.obj instanceof JsonResult)
    	{ 
			Log.d("ConnectDebug", "networkstatus=============================dddd");
			@SuppressWarnings("unchecked")
			JsonResultFinal<NetStatusInfo> jr=(JsonResultFinal<com.obvovik.xiaoyulian.model.NetStatusInfo>) msg.obj;
			if (jr!=null &&jr.status==200)
	    	{
				if (jr.oData.isNetstatus())
				{
					if (jr.oData.getServiceid()!=null){
						headerView.setTime(jr.oData.getUsetime());
					}
					Log.d("ConnectDebug", "networkstatus====yes=========================dddd");
				}else{
					Log.d("ConnectDebug", "networkstatus====not=========================dddd");
					setState(OpType.OpType_internetstartcheck);
					if (jr.oData.getOfflinemsg()!=null && jr.oData.getOfflinemsg().length()>0){
						headerView.setMessage(jr.oData.getOfflinemsg());
					}
				}
				
			}
			if (jr==null || (jr!=null && (jr.status!=200 || jr.statusOfHttp !=200)))
	    	{
				cancelProgressDialog();
				setState(OpType.OpType_internetstartcheck);	
	    	}
    	}else{cancelProgressDialog();setState(OpType.OpType_internetstartcheck);}
	
	}
	
	/**
	 * Handles the first status reply after StartInternet. On success it stores netStatusInfo,
	 * which createDialogOfMutilDevices needs, and sends tryToInternet, whose reply goes to
	 * tryInternet. Every failure shows an error dialog with code 10000 and returns to the
	 * auth-check step.
	 */
	private void networkstatusOfstartNetwork(Message msg){
		if (msg!=null && msg.obj!=null&& msg.obj instanceof JsonResult)
    	{ 
			@SuppressWarnings("unchecked")
			JsonResultFinal<NetStatusInfo> jr=(JsonResultFinal<com.obvovik.xiaoyulian.model.NetStatusInfo>) msg.obj;
			if (jr!=null &&jr.status==200 && jr.oData!=null)
	    	{
				if (jr.oData.isNetstatus())
				{
					if (jr.oData.getServiceid()!=null){
						headerView.setTime(jr.oData.getUsetime());
					}
				}else{
					setState(OpType.OpType_internetstartcheck);
					if (jr.oData.getOfflinemsg()!=null && jr.oData.getOfflinemsg().length()>0){
						headerView.setMessage(jr.oData.getOfflinemsg());
					}
				}
			}
			// The return below skips the fallback setState, so only paths that do not reach
			// tryToInternet end at OpType_internetstartcheck.
			if (jr!=null &&jr.status==200 && jr.statusOfHttp ==200)
			{				
				if (jr.oData!=null)
				{
					try {
						Log.d("ConnectDebug", "devicecount=============================22");
						boolean networkstatus = jr.oData.isNetstatus();
						setbInternet(networkstatus);
						netStatusInfo = jr.oData;
						getNetWorkManagerRequest().tryToInternet(MESSAGE_TryInternet);
						return;
					} catch (Exception ex) {
						if (optye == OpType.OpType_internetstartcheck)
						{
							showDialogForNetwork(this, 10000, "数据处理错误:"+ex.getMessage());
						}
					}
				}else
				{
					showDialogForNetwork(this, 10000, "服务器访问数据格式错误,请稍后再试!");
				}
				setState(OpType.OpType_internetstartcheck);				
			}
	    	else
	    	{
	    		if (jr==null)
	    			showDialogForNetwork(this, 10000, "访问服务器出错，错误原因未知,请稍后再试!");
	    		else	
	    			showDialogForNetwork(this, 10000, "访问服务器出错，错误原因:"+jr.message+"["+jr.status+"]");
	    		setState(OpType.OpType_internetstartcheck);		    	
	    	}
    	}
		else{showDialogForNetwork(this, 10000, "访问服务器出错，错误原因未知,请稍后再试!");setState(OpType.OpType_internetstartcheck);}
	}
	
	
	/**
	 * HTTP 200 means the network is already reachable, so ads are requested and the state becomes
	 * connected. A 302 or 307 redirect must carry gw_id, gw_port, gw_address and mac; with all
	 * four present, the device-limit check runs. Anything else shows an error and ends at the
	 * auth-check step.
	 */
	private void tryInternet(Message msg){
		if (msg.obj instanceof JsonResult)
    	{
			JsonResult jr=(JsonResult) msg.obj;
    		if (jr!=null)
    		{
    			if (jr.statusOfHttp ==200 )
    			{
    				if (manager.getConnectionInfo()!=null && manager.getConnectionInfo().getBSSID()!=null){
    					requestDataOfAds(manager.getConnectionInfo().getBSSID());
    				}
    				setState(OpType.OpType_connected);
    				return;
    			}else if (jr.statusOfHttp  == 307 || jr.statusOfHttp == 302)
    			{
    				HashMap<String, String> map = (HashMap<String, String>) jr.data;
    				if (map!=null){
    					String gw_id = null;
    					String gw_port = null;
    					String gw_address = null;
    					String mac = null;
    					try {
							gw_id=map.get("gw_id");
							gw_port=map.get("gw_port");
							gw_address=map.get("gw_address");
							mac=map.get("mac");	
						} catch (Exception e) {
							showDialogForNetwork(this, 10000, "获取路由器信息错误！");
						}
    					if (gw_id!=null && gw_port!=null && gw_address!=null && mac!=null ){
    						createDialogOfMutilDevices(gw_id, gw_port, gw_address, mac);
    						return;
    					}else{
	    					showDialogForNetwork(this, 10000, "获取路由器信息错误！");
    					}
    				}else{
    					showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]");
    				}
    			}
    			else 
    			{
    				showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]");
    			}
    			
    		} else{
    			cancelProgressDialog();
    			showDialogForNetwork(this, 10000, "未知错误!");
    		}
    	}else{
    		showDialogForNetwork(this, 10000, "未知错误!");
       	}
		setState(OpType.OpType_internetstartcheck);
	}
	
	/**
	 * A 200 reply with a non-null "url" stores the hint settings and calls that URL, with the
	 * reply going to startNetworkCallback. If "showHint" or "hint" is missing, getBoolean or
	 * getString throws and the error path runs. Status 406 opens the membership dialog.
	 */
	private void startNetwork(Message msg){
		if (msg!=null && msg.obj!=null)
    	{ 
			JsonResult jr = (JsonResult) msg.obj;
    		if (jr !=null&&jr.status == 200) {
    			JSONObject jo= (JSONObject) jr.data;
    			if(jo != null){
    				if(jo.has("url") && !jo.isNull("url"))
					{
						try
						{
							showStartNetworkMessage = jo.getBoolean("showHint");
							startNetworkMessage = jo.getString("hint");
							String url = jo.getString("url");
							netWorkManagerRequest.networkCallUrl(MESSAGE_startnetworkcallback, url);
							return;
						}catch (JSONException e)
						{
							showMessage("开始上网接口:"+e.getMessage());
							e.printStackTrace();
						}
					}
					else
					{
						showMessage(jr.message+"["+jr.status+"]");
					}
    			}else{
    				showMessage(jr.message+"["+jr.status+"]");
    			}
    		}
    		else
    		{
    			if (jr!=null && jr.status == 406) {
    				createDialog(1);
    				setState(OpType.OpType_internetstartcheck);
    				
    				return;
    			}
    			else
    			{
    				if (jr == null)
    					showDialogForNetwork(this, 10000, "出错！原因：未知");
    				else	
    					showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]");
    			}
    		
    		}
    	}else{
    		showDialogForNetwork(this, 10000, "出错！原因：未知");
    	}
		setState(OpType.OpType_internetstartcheck);
	}
	
	/**
	 * Success requests ads for the current BSSID, marks the state connected and, if startNetwork
	 * asked for it, shows the stored hint. Every other result ends at the auth-check step.
	 */
	private void startNetworkCallback(Message msg)
	{
		if (msg!=null && msg.obj!=null)
    	{ 
			JsonResult jr = (JsonResult) msg.obj;
    		if (jr!=null && jr.status == 200) {
    			if (manager.getConnectionInfo()!=null && manager.getConnectionInfo().getBSSID()!=null){
					requestDataOfAds(manager.getConnectionInfo().getBSSID());
				}
				setState(OpType.OpType_connected);
				if (showStartNetworkMessage)
				{
					showDialogForNetwork(this, jr.status, startNetworkMessage);
				}
				return;
    		}
    		else
    		{
    			if (jr == null)
    				showDialogForNetwork(this, 10000, "出错！原因：未知");
    			else	
    				showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]");
   
    		}
    		
		}else{
			showDialogForNetwork(this, 10000, "出错！原因：未知");
    	}
		setState(OpType.OpType_internetstartcheck);
	}
	
	/**
	 * On success it moves to auth-check, polls status once and calls the stop URL from the reply
	 * if there is one. Error code 310005 only triggers a status recheck and leaves the state
	 * unchanged.
	 */
	private void stopNetwork(Message msg)
	{
		JsonResult jr=(JsonResult) msg.obj;
		if (jr!=null && jr.status==200)
    	{
			setState(OpType.OpType_internetstartcheck);
			cancelProgressDialog();
			netWorkManagerRequest.networkStatus(MESSAGE_networkstatus);	
			JSONObject jo= (JSONObject) jr.data;
			if(jo != null)
			{
				if(jo.has("url") && !jo.isNull("url"))
				{
					try
					{
						String url = jo.getString("url");
						netWorkManagerRequest.networkCallUrl(MESSAGE_stopnetworkcallback, url);
						return;
					}catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
    	}else if(jr !=null)
    	{
    		cancelProgressDialog();
    		if (jr.code==310005)
    		{
    			netWorkManagerRequest.networkStatus(MESSAGE_networkstatus);	
    			return;
    		}
    		
    	}
		setState(OpType.OpType_internetstartcheck);
	}
	
	/**
	 * Probe result for networks that fail isXiaoYuWIFI. HTTP 200 requests ads and sets
	 * OpType_internetnetstatus; a redirect gives state 8; any other code gives state 9. A null
	 * msg.obj changes nothing.
	 */
	private void  attemptInternet(Message msg)
	{
		if (msg.obj!=null)
    	{
			JsonResult jr = (JsonResult)msg.obj;
			Log.d("ConnectDebug", "attemptInternet========================ok" + jr.status);
			if (jr.statusOfHttp == 200) {

				Log.d("ConnectDebug", "attemptInternet========================ok");
				if (manager!=null && manager.getConnectionInfo()!=null && manager.getConnectionInfo().getBSSID()!=null){
					requestDataOfAds(manager.getConnectionInfo().getBSSID());
				}
				setState(OpType.OpType_internetnetstatus);
			}
			else if (jr.statusOfHttp == 307 || jr.statusOfHttp == 302)
			{
				Log.d("ConnectDebug", "attemptInternet========================307||302");
				// redirected to a portal: authentication needed
				setState(8);	
				createAdsView(0);
				
			}else{
				// connected but no internet
				setState(9);	
				createAdsView(0);
				Log.d("ConnectDebug", "attemptInternet========================other");
			}
    	}
		Log.d("ConnectDebug", "====================attemptInternet");
	}

	/**
	 * Always stops any running poll first. When isRun is true it restarts with 2000 and 30*1000,
	 * and each tick sends networkStatus, whose reply is handled by networkstatus.
	 */
	private void netWorkTimer(boolean isRun){
	    if (netWorkTimer !=null)
	    {
	    	netWorkTimer.stopTimer();
	    	if (isRun){
	    		netWorkTimer.startTimer(new  XiaoyuTimer.XiaoyuTimerListener() {
					@Override
					public void onTimerRun(com.obvovik.util.XiaoyuTimer timer) {
						
						if (netWorkManagerRequest==null)
						{
							netWorkManagerRequest= new NetWorkManagerRequest(ConnectActivity.this);
						}
						netWorkManagerRequest.networkStatus(MESSAGE_networkstatus);
						Log.d("ConnectDebug", "1111====================netWorkStatus");
					}
				}, 2000,30*1000);
	    	}
	    }
	}
	
	private int dip2px(float dip) {
		
			return ScreenUtility.dip2px(this, dip);
	}

	private final void  setbInternet(boolean blayer){
		bInternet=blayer;
		getApp().bInternet=blayer;
	}
	/**
	 * The step is stored even when Wi-Fi is off, but then only the off view is shown. Without
	 * connection info, `state` becomes OpType_openwifi while `tag` still drives the badge and the
	 * notification. bInternet is true only for OpType_connected.
	 */
	private final void setState(int tag) {
		state = tag;
		if (manager.isWiFiEnable()) {
				updateView(2);
		
				
				if (manager == null || manager.getConnectionInfo() == null) {
					state = OpType.OpType_openwifi;
				}else{
					if (tag == OpType.OpType_connected)
					{
						setbInternet(true);
					}
					else{
						setbInternet(false);
					}
				}
				
				switch (tag) {
				case OpType.OpType_None:
				case OpType.OpType_openwifi:
				case OpType.OpType_openningwifi:
				case OpType.OpType_opened:
				case OpType.OpType_connecting:
					break;
				default:
					// Steps 5 and above, including 8, 9 and 100, refresh the security badge from
					// justSafe.
					headerView.setSecurity(justSafe());
					break;
				}
				
				headerView.setState(state);
				setWifiNotification(tag);
		}else{
			updateView(0);
		}
	}
	
	private void setNodeName(String nodeName)
	{
		if (headerView!=null){
			headerView.setProxyNode(nodeName);
		}
	}
	
	/**
	 * Always clears the ad first. A picture is shown only for tag 1 when a result with a BSSID
	 * exists and there is a current SSID.
	 */
	private void  createAdsView(int tag){
		headerView.setAdsUrl(null);
		if (tag==1 && result!=null ){
			if (manager!=null &&  manager.getCurrentSSID()!=null){
				if (result!=null && result.getBssid()!=null){
					headerView.setAdsUrl(result.getPicUrl());
				}
			}
		}

	}
	
	/**
	 * Tag 0 prompts login and uses the current SSID as the title, tag 1 offers membership
	 * purchase, and any other tag confirms a disconnect, whose button calls StopInternet. The back
	 * key cannot close the dialog, but a touch outside, the background or the cancel button can.
	 */
	private void createDialog(final int tag) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
		} else {
			if (dialog.isShowing())
				dialog.cancel();
		}
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setContentView(R.layout.home_dialog_loginorbuy);
		TextView titleTt = (TextView) dialog.getWindow().findViewById(
				R.id.title);
		titleTt.setText((tag==0?manager.getCurrentSSID():(tag==1?"加入小娱WiFi会员":"断开网络")));
		TextView contentTt = (TextView) dialog.getWindow().findViewById(
				R.id.content);
		contentTt.setText((tag==0?"WiFi已连接，需登录才能上网":(tag==1?"\"当你成为小娱会员后，你就无需再为流量、高收费的WiFi担忧啦。\"我们为您提供无限流量，无限上网时间！":"您确定要断开网络吗？")));
		Button operateBt = (Button) dialog.getWindow().findViewById(
				R.id.operate);
		operateBt.setText((tag==0?"点击登录":(tag==1?"立即开通小娱WiFi会员":"点击断开网络")));
		dialog.getWindow().findViewById(R.id.operate)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (tag==0)
						{
							Intent intent = new Intent(ConnectActivity.this,
									UserLoginActivity.class);
							startActivity(intent);
						}else if (tag==1)
						{
							Intent intent = new Intent(ConnectActivity.this,
									PackageBuyActivity.class);
							startActivity(intent);	
						}
						else
						{
							StopInternet();
						}
						dialog.cancel();
					}
				});
		dialog.getWindow().findViewById(R.id.bg)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						
					}
				});
	}

	/**
	 * Opens only while connected with connection info available. The detail button passes the
	 * WifiInfo as "link" and the first scan result with the same BSSID as "key", using request
	 * code 0, so onActivityResult handles the returned disconnect or forget.
	 */
	private void createDialogOfDetail() {
		if (wifiConnecteState == WIFIConnecteState.WIFIConnecteState_Connected && manager.getConnectionInfo() != null) {
			
			if (dialog == null) {
				dialog = new AlertDialog.Builder(this).create();
			}
			final WifiInfo wifiInfo = manager.getConnectionInfo();

			dialog.show();
			dialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setContentView(R.layout.home_dialog_detail);
			TextView titleTt = (TextView) dialog.getWindow().findViewById(
					R.id.title);
			titleTt.setText(wifiInfo.getSSID()+"(已连接)");
			TextView countTt = (TextView) dialog.getWindow().findViewById(
					R.id.count);
			countTt.setText(getSetting().getWifiConnectCount(wifiInfo.getBSSID()+wifiInfo.getSSID())+"");
			dialog.getWindow().findViewById(R.id.cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.cancel();

						}
					});
			dialog.getWindow().findViewById(R.id.detail)
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent2=new Intent(ConnectActivity.this, Home_wifi_detailActivity.class);
					intent2.putExtra("link", manager.getConnectionInfo());
					for(int i=0;i<scanlist.size();i++)
					{
						if (scanlist.get(i).BSSID.equals(wifiInfo.getBSSID()))
						{
							intent2.putExtra("key", scanlist.get(i));
							break;
						}
					}
					startActivityForResult(intent2,0);
					dialog.cancel();
				}
			});
			dialog.getWindow().findViewById(R.id.disconnect)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
		
							WIFIDisconnect();
							dialog.cancel();
						}
					});
		}
	}

	/**
	 * Rejects passwords shorter than 6 characters. If the current network passes isXiaoYuWIFI and
	 * is connected, the session is stopped and the switch runs 1000 ms later; otherwise the switch
	 * runs at once.
	 */
	private void createDialogOfSecret(final ScanResult sr) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
		}
		dialog.show();
		dialog.getWindow().setContentView(R.layout.home_input_secret);
		TextView titleTextView = (TextView) dialog.getWindow().findViewById(
				R.id.text);
		titleTextView.setText(sr.SSID);
		final EditText txtPassword = (EditText) dialog.getWindow().findViewById(
				R.id.wifi_pwd_edit);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().findViewById(R.id.ok_pwd_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final String password = txtPassword.getText().toString();
						if (password.length() < 6) {
							showMessage("密码不能少于6位");
						} else {

							if (isXiaoYuWIFI(manager.getCurrentSSID())){
								if (state == OpType.OpType_connected){
									StopInternet();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											switchWiFi(sr, password);
										}
									},  1000);
								}else
								{
									switchWiFi(sr, password);
								}
							}else
							{
								
								switchWiFi(sr, password);
							}
							
							dialog.dismiss();
						}

					}
				});
		dialog.getWindow().findViewById(R.id.exit_pwd_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		final Button pwdBt = (Button) dialog.getWindow().findViewById(
				R.id.wifi_check_btn);
		txtPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// flag starts true, so the first tap shows the password and the next hides it. The cursor
		// is moved back to the end because changing the input type resets it.
		pwdBt.setOnClickListener(new View.OnClickListener() {
			Boolean flag = true;

			@Override
			public void onClick(View arg0) {
				if (!flag) {
					txtPassword
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwdBt.setBackgroundResource(R.drawable.pwd_invisiable);
				} else {
					txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
					pwdBt.setBackgroundResource(R.drawable.pwd_visiable);
				}
				txtPassword.setSelection(txtPassword.getText().length());
				flag = !flag;
			}
		});
	}
	
	/**
	 * Needs netStatusInfo from networkstatusOfstartNetwork. When online devices reach the maximum,
	 * for example 2 of 2, it lists each device with a replace button that sends its clientId. The
	 * auto button sends a null clientId. Below the maximum, or when the device list is null, it
	 * calls startnetwork directly with null.
	 */
	private void createDialogOfMutilDevices(final String gw_id, final String gw_port, final String gw_address, final String mac)
	{
		
		if (netStatusInfo.getOnlinedevices()!=null && netStatusInfo.getMaxdevicecount()<=netStatusInfo.getOnlinedevices().size())
		{
			// Row width is the screen width minus 40 dp. The label takes that width minus 130 dp,
			// leaving room for the 120 dp button and its margins.
			int width = ScreenUtility.getSreenWidth(this)-dip2px(40);
			View mView = View.inflate(this, R.layout.home_dialog_multidevice, null);
			LinearLayout contentView = (LinearLayout) mView.findViewById(R.id.content);
			TextView titleTt = (TextView) mView.findViewById(
					R.id.title);
			titleTt.setText("你已有"+netStatusInfo.getMaxdevicecount()+"个设备在线");
			int count=netStatusInfo.getOnlinedevices().size();
			for (int i=0;i<count;i++){
				int height = dip2px(46);
				LinearLayout subview = new LinearLayout(this);
				TextView textView = new TextView(this);
				textView.getPaint().setTextSize(dip2px(14));
				textView.setTextColor(Color.parseColor("#8a8a8a"));
				textView.setText(((OnlineDeviceInfo) netStatusInfo.getOnlinedevices().get(i)).getMethod());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width-dip2px(130), height);
				params.setMargins(dip2px(10), 0, 0, 0);
				subview.addView(textView,params);
				Button button = new Button(this);
				button.setText("替换此设备");
				button.getPaint().setUnderlineText(true); 
				button.getPaint().setTextSize(dip2px(18));
				button.setTextColor(Color.parseColor("#3ecdfe"));
				button.setBackgroundColor(Color.parseColor("#ffffff"));
				button.setTag(netStatusInfo.getOnlinedevices().get(i));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {										
						OnlineDeviceInfo info =(OnlineDeviceInfo) v.getTag();
						netWorkManagerRequest.startnetwork(MESSAGE_startnetwork,gw_id,gw_port,gw_address,mac,info.getClientId());
						dialog.dismiss();
					}
				});
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dip2px(120), height);
				params1.setMargins(dip2px(10), 0, dip2px(10), 0);
				subview.addView(button,params1);
				contentView.addView(subview,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height));
				ImageView lineIv =new ImageView(this);
				lineIv.setBackgroundColor(Color.parseColor("#dcdcdc"));
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(1));
				contentView.addView(lineIv, params2);
			}
			JpButton button = (JpButton) mView.findViewById(R.id.operate);
			button.setText("自动替换上网");
			button.setTextColor(Color.parseColor("#ffffff"));
			button.hasRadius(true);
			button.setBackgroundColor(Color.parseColor("#90d657"));
			button.setTouchBackgroundColor(Color.parseColor("#6ca200"));
			button.setTextSize(dip2px(18));
			button.setOnClickJpButtonListener(new JpButton.onClickJpButtonListener() {
				
				@Override
				public void onClick(JpButton button) {
					netWorkManagerRequest.startnetwork(MESSAGE_startnetwork,gw_id,gw_port,gw_address,mac,null);
					dialog.dismiss();
				}
			});
			mView.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			if (dialog==null)
				dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(mView);
		}else{
			netWorkManagerRequest.startnetwork(MESSAGE_startnetwork,gw_id,gw_port,gw_address,mac,null);
		}
	}

	/**
	 * A Boolean true notification closes any open dialog and restarts the access flow; any other
	 * object is ignored.
	 */
	public void onBuyPackageOk(Object object)
	{
		if (object instanceof Boolean)
		{
			boolean isOk = (Boolean)object;
			if (isOk)
			{
				if (dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				StartInternet();
			}
		}
	}
	
	// 退出登录或登录失效(notification_relogin)后停止心跳
	public void onRelogin(Object object) {
		netWorkTimer(false);
	}

	/**
	 * Same handling as onBuyPackageOk, triggered by a successful login.
	 */
	public void onLoginOk(Object object) {
		if (object instanceof Boolean) {
			boolean isOk  = (Boolean)object;
			if (isOk) {
				if (dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				StartInternet();
			}
		}
	}
	
	/**
	 * Returns false only when there is a current network that fails isXiaoYuWIFI and needs no
	 * password, or when there is no current network. Example: an open SSID "Cafe" gives false, and
	 * a secured one gives true.
	 */
	private boolean justSafe(){
		boolean flag = false;
		if (curScanResult != null) {
			if (!isXiaoYuWIFI(curScanResult.SSID) && XiaoyuWifiManager.getSecurity(curScanResult)==WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS){
				flag = false;
			}else{
				flag = true;
			}
		}
		
		return flag;
	}

	/**
	 * Tag 0 toggles the Wi-Fi radio and tag 1 rescans. The popup is dismissed for every tag.
	 */
	@Override
	public void onClickOnCustomView(int tag) {
		switch (tag) {
		case 0: {
			if (manager.isWiFiEnable()) 
				 
				manager.closeWifi();
			else 
				
				manager.openWifi();
		}
			break;
		case 1: {
			scanWiFiList();
		}
			break;
		
		}
		if (popupWindow!=null)
			popupWindow.dismiss();
	}

	@Override
	public void onClickOpenView(int tag) {
		switch (tag) {
		case 0:
			dropDownMenu();
			break;
		case 1:
			manager.openWifi();
			break;
		}
	}

	/**
	 * The screen-sized popup is built once and reused. Its switch is synced to the radio state
	 * each time before showing.
	 */
	private void dropDownMenu() {
		if (popupWindow ==null){
				JpCustomView customView = new JpCustomView(this);
				customView.setOnClickCustomViewListener(this);
				popupWindow = new PopupWindow(customView,ScreenUtility.getSreenWidth(this) ,ScreenUtility.getSreenHeight(this) );
		}
		JpCustomView customView = (JpCustomView) popupWindow.getContentView();
	
		if (manager.isWiFiEnable())
			customView.setSwitchOn(true);
		else
			customView.setSwitchOn(false);
		View dropView = View.inflate(this, R.layout.home_connect, null);
		popupWindow.showAtLocation(dropView, Gravity.RIGHT, 0, 0);


	}

	/**
	 * Tags 1 to 5 open the menu, the security page, the speed test (request code 1), start access,
	 * or the disconnect dialog. Tag 6 depends on `state`: it opens the ad page if its URL is
	 * longer than 6 characters, otherwise it sends a tab-change notification; state 8 opens a
	 * fixed web page instead.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClickHeaderView(int tag) {
		switch (tag) {
		case 1:
			dropDownMenu();
			break;
		case 2:
		{
			Intent intent=new Intent(this, SecurityActivity.class);
			intent.putExtra("isSafe", justSafe());
			startActivity(intent);
		}
			break;
		case 3:
		{
			Intent intent=new Intent(this, SpeedActivity.class);
			intent.putExtra("ssid", manager.getCurrentSSID());
			startActivityForResult(intent, 1);
			
		}
			break;
		case 4:{
			StartInternet();
		}
			break;
		case 5:
			createDialog(2);
			break;
		case 6:	
		{
				
			switch (state) {
			case OpType.OpType_connected:
			case OpType.OpType_internetstartcheck:
			case OpType.OpType_internetnetstatus:
			case 9:
					if (result!=null){
						if (result.getWebUrl()!=null && result.getWebUrl().length()>6){
							Intent intent = new Intent(this,InnerWebActivity.class);
							intent.putExtra("url", result.getWebUrl());
							intent.putExtra("title", "信息主页");
							Log.d("ConnectDebug", "ads url======================"+result.getWebUrl());
							startActivity(intent);
						}else{
							getNotificationCenter().sendNotification("notification_changetab", 1);
						}
					}else{
						getNotificationCenter().sendNotification("notification_changetab", 1);
					}
				break;
			case 8:{
				Intent intent=new Intent(this, InnerWebActivity.class);
				intent.putExtra("url", "http://www.baidu.com");
				startActivity(intent);	
			}
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onScroll(PullToRefreshListView listView) {

	}

	/**
	 * Rescans and then sends another router-data request.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		scanWiFiList();
		requestData();
	}

	/**
	 * There is never more data to load, so the pull-up gesture is simply ended.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		listItem.onPullDownRefreshComplete();
		listItem.onPullUpRefreshComplete();
	}

	/**
	 * Position 0 is the header view, hence the minus 1. Heading rows are Strings and are ignored.
	 * NeedeDisconnected records whether the device was on some network before the switch.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int pos = arg2 - 1;
		if (pos < 0 || list == null || list.size() == 0) {
			return;
		}
		String ssid = manager.getCurrentSSID();
		if (!TextUtils.isEmpty(ssid)){
			XiaoyuWifiManager.NeedeDisconnected=true;
		}
		else
			XiaoyuWifiManager.NeedeDisconnected=false;
		
		Object object = list.get(pos);
		if (object instanceof ScanResult) {
			final ScanResult sr = (ScanResult) object;
			if (isXiaoYuWIFI(manager.getCurrentSSID())){
				if (state == OpType.OpType_connected){
					StopInternet();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							switchWiFi(sr, null);
						}
					},  1000);
				}else
				{
					switchWiFi(sr, null);
				}
			}else
			{
				switchWiFi(sr, null);
			}
		}
	}

	/**
	 * If connectedWifi(ssid) returns false, open networks connect with an empty password and
	 * record the name, secured ones use the given password, and with no password the password
	 * dialog opens. A rescan always follows.
	 */
	private void  switchWiFi(final ScanResult sr,String password){
		if (!manager.connectedWifi(sr.SSID)){
			Log.d("ConnectDebug", "switchWiFi===================false");
			WifiAdmin.WifiCipherType filter=XiaoyuWifiManager.getSecurity(sr);
			if (filter ==WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS) {
				manager.setCurrentXiaoYuWifiName(sr.SSID);
				manager.connectedWifi(sr.SSID,"",filter);
				scrollTop();	
			} else {
				
				if (password != null && password.length()>0){
						manager.connectedWifi(sr.SSID,password,filter);
						scrollTop();
				}else
				{
					createDialogOfSecret(sr);
				}		
			} 
		}
		else{	
			Log.d("ConnectDebug", "switchWiFi===================true");
			Log.d("ConnectDebug", "switchWiFi===================" + manager.getCurrentSSID());
			scrollTop();
		}
		scanWiFiList();
	}

	/**
	 * Posted so the jump to the top runs after the current list update has been handled.
	 */
	private void scrollTop() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (listView != null) {
					listView.setSelection(0);
				}
			}
		});
	}
	
	/**
	 * Does nothing without a current network. It maps the step to notification text, and steps not
	 * listed leave the notification as it is.
	 */
	private void setWifiNotification(int tag){
		if (curScanResult!=null){
	
		switch (tag) {
		case OpType.OpType_openwifi:{
			mNotification_tip.updateView("发现小娱WiFi", "快去看看吧！", true);
		}
			break;
		case OpType.OpType_connected:
		case OpType.OpType_internetnetstatus: {
			//正在上网
			mNotification_tip.updateView(curScanResult.SSID, "正在上网", true);
		}
		break;
		case OpType.OpType_internetstartcheck:{
			mNotification_tip.updateView(curScanResult.SSID, "已连接，需要认证", true);
		}
		break;
		case 8:{
			mNotification_tip.updateView(curScanResult.SSID, "已连接，需要认证", true);
		}
		break;
		case 9: {
			mNotification_tip.updateView(curScanResult.SSID, "已连接，无法上网", true);
		}
		break;
		default:
		break;
		}
		}
	}
	
	/**
	 * Renders `list` with two row kinds: a TitleView for String headings and an inflated network
	 * row for ScanResult entries.
	 */
	public class ConnectAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (list != null)
				return list.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return list != null ? position : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (list == null || list.size() <= 0) {
				return null;
			}
			Object object = list.get(position);
			if (object instanceof String) {
				// Both row kinds share one recycle pool, so a recycled view is reused only if it
				// is the right kind.
				if (convertView == null || !(convertView instanceof TitleView)) {
					convertView = new TitleView(parent.getContext());
				}
				String key = (String) object;
				TitleView view = (TitleView) convertView;
				view.setTitle(key);
				view.setOnClickListener(this);
			} else if (object instanceof ScanResult) {
				final ScanResult scanResult = (ScanResult) object;
				if (convertView == null || convertView instanceof TitleView) {
					convertView = View.inflate(parent.getContext(), R.layout.home_connect_item, null);
					Model model = new Model();
					model.iconIv = (ImageView) convertView.findViewById(R.id.icon);
					model.leftItem = (LinearLayout) convertView.findViewById(R.id.leftItem);
					model.nameTt = (TextView) convertView.findViewById(R.id.name);
					model.funcationItem = (LinearLayout) convertView.findViewById(R.id.safe_speed);
					model.securityTv = (ImageView) convertView.findViewById(R.id.security);
					model.speedTv = (ImageView) convertView.findViewById(R.id.speed);
					model.rightItem = (LinearLayout) convertView.findViewById(R.id.rightitem);
					model.lockIv = (ImageView) convertView.findViewById(R.id.lock);
					model.signalView = (JpSignalView) convertView.findViewById(R.id.signal);
					model.detailTv = (JpDetailView) convertView.findViewById(R.id.detail);
					convertView.setTag(model);
				}
				Model model = (Model) convertView.getTag();
				model.nameTt.setText(scanResult.SSID);
				// The current network's row is drawn in the highlight colour with the linked icon.
				if (curScanResult!=null && curScanResult.equals(scanResult)) {
					model.nameTt.setTextColor(Color.parseColor("#82d63d"));
					model.iconIv.setBackgroundResource(R.drawable.home_icon_wifi_link);
				} else {
					model.nameTt.setTextColor(Color.parseColor("#444444"));
					model.iconIv.setBackgroundResource(R.drawable.home_icon_wifi_notlink);
				}
				// Open networks hide the lock and shift both halves by 65 dp (95 minus 30) instead
				// of 95 dp.
				if (XiaoyuWifiManager.getSecurity(scanResult) == WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS) {
					model.lockIv.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) model.leftItem.getLayoutParams();
					params.setMargins(0, 0 , ScreenUtility.dip2px(parent.getContext(), 95-30),0);
					model.leftItem.setLayoutParams(params);
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) model.rightItem.getLayoutParams();
					params1.setMargins(-ScreenUtility.dip2px(parent.getContext(), 95-30),0, 0,0);
					model.rightItem.setLayoutParams(params1);
				} else {
					model.lockIv.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) model.leftItem.getLayoutParams();
					params.setMargins(0, 0 , ScreenUtility.dip2px(parent.getContext(), 95),0);
					model.leftItem.setLayoutParams(params);
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) model.rightItem.getLayoutParams();
					params1.setMargins(-ScreenUtility.dip2px(parent.getContext(), 95),0, 0,0);
					model.rightItem.setLayoutParams(params1);
				}
				if (recommendList.contains(scanResult)) {
					model.funcationItem.setVisibility(View.VISIBLE);
				} else {
					model.funcationItem.setVisibility(View.GONE);
				}
				model.signalView.setSelectColor(Color.parseColor("#6a687c"));
				model.signalView.setLevel(manager.calculateSignalPercent(scanResult.level));
				model.detailTv.setOnClickLisetener(new JpDetailView.onClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent2=new Intent(ConnectActivity.this, Home_wifi_detailActivity.class);
						// The detail page gets the connection info as "link" only when this row's
						// BSSID is the connected one; request code 0 routes the result to
						// onActivityResult.
						if (manager.getConnectionInfo() != null && scanResult.BSSID.equals(manager.getConnectionInfo().getBSSID()))
						{
							intent2.putExtra("key", scanResult);
							intent2.putExtra("link", manager.getConnectionInfo());
							startActivityForResult(intent2,0);
						}			
						else
						{
								intent2.putExtra("key", scanResult);
								startActivityForResult(intent2,0);
						}
					}
				});
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			
		}

		/**
		 * Heading row that wraps the inflated title layout in a vertical LinearLayout.
		 */
		public class TitleView extends LinearLayout {
			private TextView txtTitle = null;

			public TitleView(Context context) {
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				View convertView = View.inflate(context, R.layout.home_connect_title, null);
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				addView(convertView);
			}

			public TextView setTitle(String title) {
				if (txtTitle != null) {
					txtTitle.setText(title);
				}
				return txtTitle;
			}
		}

		/**
		 * View holder stored as the row's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		public class Model {
			public ImageView iconIv;
			public LinearLayout leftItem;
			public TextView nameTt;
			public LinearLayout funcationItem;
			public ImageView securityTv;
			public ImageView speedTv;
			public LinearLayout rightItem;
			public ImageView lockIv;
			public JpSignalView signalView;
			public JpDetailView detailTv;
		}
	}

}
