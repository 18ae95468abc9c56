/*
 * Shows nearby Wi-Fi networks in a pull-to-refresh list grouped into connected, recommended and
 * ordinary sections, and runs a login flow on the network once a connection is up. Scan results
 * from the shared XiaoyuWifiManager are matched against a server list of cooperating routers by
 * BSSID and against SSID substrings. They are deduplicated by SSID and flattened into `list`, a
 * mix of String section titles and ScanResult rows that ConnectAdapter renders. Every network
 * request names a what-code and its reply is dispatched by receiveMessage; the handlers chain
 * further requests and most paths end in setState. setState writes the numeric `state` that
 * onResume, the header animation, the list titles and the ad click all read. Two XiaoyuTimers run
 * while the screen is resumed: one rescans, the other polls network status once the session is
 * started.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.Toast;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.util.XiaoyuTimer;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshBase;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.model.Cooperatorrouter;
import com.obvovik.xiaoyulian.model.NetStatusInfo;
import com.obvovik.xiaoyulian.model.NetworkNode;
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
 * 首页wifi列表
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener, XiaoyuWifiManager.WifiListener, JHeaderView.onClickHeaderViewListener, View.OnClickListener,
PullToRefreshBase.OnRefreshListener<ListView>, JpOpenWiFiView.onClickOpenViewListener, JpCustomView.onClickCustomViewListener  {

	
	private List<Object> list = new ArrayList<Object>();
	
	private PullToRefreshListView listItem;
	private ListView listView;
	private ConnectAdapter adapter;
	
	
	private FrameLayout containerView;
	private JpOpenWiFiView openWiFiView;
	
	private JHeaderView headerView;
	private PopupWindow popupWindow; 
	
	private List<ScanResult> scanlist = new ArrayList<ScanResult>();
    private List<ScanResult> recommendList = new ArrayList<ScanResult>();
    private List<ScanResult> otherList = new ArrayList<ScanResult>();
    private List<WifiConfiguration> configList= new ArrayList<WifiConfiguration>();
	
    private List<Cooperatorrouter> CooperatorrouterList=new ArrayList<Cooperatorrouter>();
    private XiaoyuWifiManager manager; 
    private Dialog dialog;
    
    boolean isRun;
  
    private NetWorkManagerRequest netWorkManagerRequest=null;
    
    /**
     * Dispatches each reply by the what-code its request was sent with. Most branches only update
     * views or start the next request in a chain, such as status, then probe, then start network,
     * then callback URL.
     */
    @Override
	protected void receiveMessage(Message msg){
		// Cooperating-router reply: parses the router list and calls handleData again so the
		// recommended section picks up BSSID matches. If parsing throws, the assignment never
		// happens and the previous list stays in use.
		if (msg.what == Message_teamwork) {
			if (listItem != null) {
				setLastUpdateTime(listItem);
			}
			JsonResult js = (JsonResult) msg.obj;
			if (js != null && js.status == 200) {
			    Log.d("HomeActivity", "Message_teamwork===="+js.data);
			   
				
				if (js.data instanceof JSONArray) {
					
					try {
						CooperatorrouterList = (List<Cooperatorrouter>) JSONHelper.parseCollection((JSONArray)js.data, List.class, Cooperatorrouter.class);
						handleData();
					} catch (Exception e) {
						
					}
				}
			}
		}else if (msg.what == Message_wifi_ads) {

			JsonResult js = (JsonResult) msg.obj;
			// Reset before parsing so that a failed or non-200 reply leaves createAdsView with no
			// ad to show.
			result=null;
			if (js != null && js.status == 200) {
			    Log.d("HomeActivity", "Message_wifi_ads===="+js.data);
			   
				try {
					 result = JSONHelper.parseObject((JSONObject)js.data, wificonnadvResult.class);
					// On success this returns early, so the createAdsView(0) call below only runs
					// on failure. Either way, only `result` decides what the header shows.
					createAdsView(1);
					return;
				} catch (Exception e) {
					
				}
			}else{
				Log.d("HomeActivity", "Message_wifi_ads===="+"error");
			}
			createAdsView(0);
		}
		else if(msg.what==MESSAGE_service){
			JsonResult js = (JsonResult) msg.obj;
			if (js != null && js.status == 200) {
				JSONObject jsonObject = ((JSONObject) js.data);
				Log.d("HomeActivity", "客服信息===================="+jsonObject.toString());
				try {
					NetworkNode networkNode=JSONHelper.parseObject(jsonObject, NetworkNode.class);
					// The alias is applied only when it is non-empty; otherwise the header keeps
					// its previous node name.
					if(networkNode!=null&&networkNode.getAlias()!=null&&networkNode.getAlias().length()>0){
						setNodeName(networkNode.getAlias());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if (msg.what == MESSAGE_mypackages) {

			JsonResultFinal<UserPackages> jrf=(JsonResultFinal<UserPackages>) msg.obj;
            if(jrf!=null&&jrf.status==200){
				List<UserPackages> userProducts = new ArrayList<UserPackages>();
				userProducts.clear();
            	UserPackages userProduct=jrf.oData; 
            	if (userProduct != null) {
                    userProducts.add(userProduct);
                    
                    // Walks every service of the user's package. A later matching service
                    // overwrites the member label set by an earlier one.
                    for(int i=0;i<userProduct.getAllServices().size();i++){
                    	
                    	if(((UserBaseServiceInfoNew) userProduct.getAllServices().get(i)).getServiceInfo()!=null&&((UserBaseServiceInfoNew) userProduct.getAllServices().get(i)).getServiceInfo().getApp()!=null&&((UserBaseServiceInfoNew) userProduct.getAllServices().get(i)).getServiceInfo().getApp().equals("xiaoyulian")){
                    		 long nowtime = System.currentTimeMillis();
                    		 // The end time is in seconds and is scaled to milliseconds to compare
                    		 // with currentTimeMillis. For example, 1,700,000,000 s becomes
                    		 // 1,700,000,000,000 ms. A service ending exactly now still counts.
                    		 if(nowtime<=((UserBaseServiceInfoNew) userProduct.getAllServices().get(i)).getEndTime()*1000L){
                               String vipName=((UserBaseServiceInfoNew) userProduct.getAllServices().get(i)).getServiceInfo().getName();
                               if(headerView!=null){
                            	   headerView.setMenber(vipName);
                               }
                    		 }
                    	}
                    }
           	    }
            }
		}
		
		else if(msg.what==MESSAGE_networkstatusOfstartNetwork){
			networkstatusOfstartNetwork(msg);
			
		}
		else if (msg.what == MESSAGE_networkstatus) {
			   networkstatus(msg);
		}
		
		
		else if (msg.what == MESSAGE_TryInternet) {
			tryInternet(msg);

		}
		else if (msg.what == MESSAGE_startnetwork) {
			startNetwork(msg);
		} 
		else if (msg.what == MESSAGE_startnetworkcallback) {
			startNetworkCallback(msg);
		} 
		
		
		else if(msg.what==MESSAGE_stopnetwork) {
			stopNetwork(msg);
		}
		else if(msg.what==MESSAGE_attemptInternet) {
			attemptInternet(msg);
		}
  }
	 
	/**
	 * What-codes shared between the requests and receiveMessage; each must stay distinct or
	 * replies would reach the wrong handler.
	 */
	private final int Message_teamwork=1100; 
	private final int Message_wifi_ads=1101; 
	
	private final int MESSAGE_attemptInternet=2000;
	private final int MESSAGE_TryInternet=2001;
	private final int MESSAGE_networkstatus=2002;
	private final int MESSAGE_startnetwork=2003;
	private final int MESSAGE_startnetworkcallback=2004;
	private final int MESSAGE_stopnetworkcallback=2006;
	private final int MESSAGE_stopnetwork=2007;
	private final int MESSAGE_networkstatusOfstartNetwork=2009;
	private final int MESSAGE_service=2010;
	private final int MESSAGE_mypackages=2011;
	
	
	 //定时器
	 
	private XiaoyuTimer netWorkTimer =new XiaoyuTimer(); 
	/**
	 * Remembers whether status polling should run. onPause stops the timer without clearing this,
	 * so onResume can restart polling.
	 */
	private boolean netWorkTimerOn=false;
   
	private XiaoyuTimer updateDataTimer=new XiaoyuTimer();	
	
	//头部视图高度动画
	Runnable animation = new Runnable() {
		
		// Self-reposting step animation of the header height. States 0–4 shrink it by 5 dp per
		// step toward 214 dp. States 5–9 grow it by 20 dp per step toward the screen width. A step
		// that would overshoot is clamped to the target and stops the loop. For example, starting
		// at 222 dp the header goes to 217, then would reach 212 and is clamped to 214.
		@Override
		public void run() {
			switch (state) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				if (headerView.getLayoutParams().height > ScreenUtility.dip2px(HomeActivity.this, 214.0f)) {
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
					if (params.height - ScreenUtility.dip2px(HomeActivity.this, 5.0f) < ScreenUtility.dip2px(HomeActivity.this, 214.0f)) {
						params.height = ScreenUtility.dip2px(HomeActivity.this, 214.0f);
						headerView.setLayoutParams(params);
						isRun = false;
						break;
					}
					params.height -= ScreenUtility.dip2px(HomeActivity.this, 5.0f);
					headerView.setLayoutParams(params);
					// A new Handler created here binds to the current thread's looper, and
					// re-posting the same Runnable every 5 ms drives the next step.
					new Handler().postDelayed(HomeActivity.this.animation, 5);
				}
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				if (headerView.getLayoutParams().height < ScreenUtility.getSreenWidth(HomeActivity.this)) {
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
					if (params.height + ScreenUtility.dip2px(HomeActivity.this, 20.0f) > ScreenUtility.getSreenWidth(HomeActivity.this)) {
						params.height = ScreenUtility.getSreenWidth(HomeActivity.this);
						headerView.setLayoutParams(params);
						isRun = false;
						break;
					}
					params.height += ScreenUtility.dip2px(HomeActivity.this, 20.0f);
					headerView.setLayoutParams(params);
					new Handler().postDelayed(HomeActivity.this.animation, 5);
				}
				break;
			default:
				break;
			}
		}
	};
		
	/**
	 * Filled from the start-network reply and used only after the callback URL succeeds, to decide
	 * whether to show the hint.
	 */
	private boolean showStartNetworkMessage=false;
	private String startNetworkMessage="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_connect);
		// initData runs first so the manager's listener and the login and purchase observers are
		// in place. initView then creates headerView and the list that later callbacks write to.
		// requestData sends the BSSIDs of the scan that initView already took.
		initData();
		initNavigationBar();
		initView();
		requestData();
	}
	
	@Override
	protected void onResume() {
		// Restarts the 20000 rescan timer on every resume. Status polling is restarted only if it
		// was on before onPause.
		updateData(true);
		if(netWorkTimerOn){
			netWorkTimer(true);
		}
		
		if(manager!=null){
			if(manager.isWiFiEnable()){
			    scanWiFiList();
			    // Re-checks the session on return to the screen. An online state (5) drops to
			    // needs-login (6) when the login is no longer valid. States 8 and 9, which had no
			    // internet through the current network, retry StartInternet.
			    switch (state) {
				case 5:
					if(!BaseUtil.checkLoginedValidate(this))
					{
					 setState(6);	
					}
					
				 break;
					
				case 8:	
				case 9:
					StartInternet();
				break;
			    }
			    
			    
			    
			    updateView(2);
			}else{
				updateView(0);
			}
			
			
		}
		updateWiFiSwitch();
		if(containerView!=null){
			
			// The list jumps to the top only when no view tagged 10000 is in the container.
			if(containerView.findViewWithTag(10000)==null){
				scrollTop();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the shared dialog so it does not remain attached once the activity is no
		// longer visible.
		if(dialog!=null){
			dialog.dismiss();
		}
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		updateData(false);
		// Only the timer is stopped; netWorkTimerOn keeps its value so onResume can decide whether
		// to restart it.
		if(netWorkTimer!=null){
			netWorkTimer.stopTimer();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 comes from the detail screen opened by a row or the detail dialog; it may
		// ask for a disconnect. Any other code comes from the speed test (request 1).
		if(requestCode==0){
		 if(resultCode==RESULT_OK){
			 Boolean flagBoolean=data.getBooleanExtra("disconnect", false);
			 if(flagBoolean){
				 WIFIDisconnect();
			 }
			}
		}else{
			 if(resultCode==RESULT_OK){
				 // The measured speed is shown only if the phone is still on the SSID the test ran
				 // for; otherwise the header returns to its default label.
				 if(manager.getCurrentSSID()!=null&&manager.getCurrentSSID().equals(data.getStringExtra("ssid"))){
					   headerView.setSpeed(data.getStringExtra("speed"));   
				   } 
				 else{
					 headerView.setSpeed("测一测");   
				 }
			 }
		}
		 
	}
	
	private void initData(){
		manager = getApp().getXiaoyuWifiManager();
		manager.setWifiListener(this);
		
		//注册监听登录完成结果
	    getApp().getNotificationCenter().removeObserver(this);	
	    // The earlier removeObserver keeps repeated calls from registering this activity twice.
	    // The third argument matches the names of onLoginOk and onBuyPackageOk below, so these
	    // strings and method names must stay in step.
	    getApp().getNotificationCenter().addObserver(this,"notification_userlogin","onLoginOk");
	    getApp().getNotificationCenter().addObserver(this,"notification_buyok","onBuyPackageOk");
	    
	    
	}
	
	
	private void initNavigationBar() {
		JpNavigationBarView navigationBarView = (JpNavigationBarView) findViewById(R.id.navigationbar);
		navigationBarView.setOnClickNavigationBarViewListener(new JpNavigationBarView.onClickNavigationBarViewListener() {
			
			@Override
			public void onClickNavigationBarView() {
				dropDownMenu();
			}
		});
	}
	private void initView(){
		//默认view
        containerView = (FrameLayout) findViewById(R.id.container);
		//打开wifi
		openWiFiView = (JpOpenWiFiView) findViewById(R.id.openwifiview);
		openWiFiView.setOnClickOpenViewListener(this);
		
		//主要数据
		listItem = (PullToRefreshListView) findViewById(R.id.listitem);
		listItem.setOnRefreshListener(this);
		listItem.setScrollLoadEnabled(true);
		
		listItem.setHasMoreData(false);
		
		listItem.setScrollLoadEnabled(false);
		
		listView = listItem.getRefreshableView();
		adapter = new ConnectAdapter();
		
		// The header is added as the list's first item, so every adapter position is shifted by
		// one in onItemClick. Adding it before setAdapter is required on older Android list views.
		headerView = new JHeaderView(this); 
		headerView.setListener(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtility.getSreenWidth(this), ScreenUtility.dip2px(this, 240.0f)));
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setScrollbarFadingEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		
		listView.setOnItemClickListener(this);
		
		// One empty dialog is created here and reused by createDialog, createDialogOfDetail and
		// createDialogOfSecret. Each of them replaces its content view.
		dialog = new AlertDialog.Builder(this).create();
		scanWiFiList();
	}
	
	
	
	
	//数据请求
	private NetWorkManagerRequest getNetWorkManagerRequest(){
		// Lazily creates one request object that all requests share. Code that reads
		// netWorkManagerRequest directly relies on an earlier call here having created it.
		if(netWorkManagerRequest==null){
			netWorkManagerRequest=new NetWorkManagerRequest(this);
		}
		return netWorkManagerRequest;
	}
	private void requestData(){
	    // The router list reply arrives as Message_teamwork and the node info reply as
	    // MESSAGE_service.
	    this.getNetWorkManagerRequest().postGetWifi(Message_teamwork,createBssidList());		
	    //请求设置客服号
	    this.getNetWorkManagerRequest().proxynodeinfo(MESSAGE_service, getSetting().getProxyNode());
	}
	private void requestMyPackages(){
		if(headerView!=null){
			// The member label is cleared first, so a logged-out user or a package without a
			// matching service ends with an empty label.
			headerView.setMenber("");
		}
		if(BaseUtil.checkLoginedValidate(this)){
			new PackageBusinessRequestNew(this).getUserProduct(MESSAGE_mypackages);
		}
		
	}
	//请求广告数据
	private void requestDataOfAds(String bssid){
		this.getNetWorkManagerRequest().postGetWifiAds(Message_wifi_ads,bssid);	
	}
	
	
	/**
	 * Joins the BSSIDs of the last scan with commas in scan order; for example, two results with
	 * BSSIDs a and b give "a,b". An empty or null scan gives an empty string.
	 */
	private String createBssidList(){
		String mac="";
		if(scanlist!=null&&scanlist.size()>0){
			for(int i=0;i<scanlist.size();i++){
				if(i==0){
					mac+=scanlist.get(i).BSSID;
				}else{
					mac+=","+scanlist.get(i).BSSID;
				}
			}
			return mac;
		}
		
		return mac;
	}
	private void updateView(int tag){
		// Tags 0, 1 and 3 hide the list and show the open-Wi-Fi view with that tag. Any other
		// value shows the list and stores tag 2. The tag records which case is being shown.
		if(tag==0){
			listItem.setVisibility(View.GONE);
			openWiFiView.setVisibility(View.VISIBLE);
			openWiFiView.setTag(0);
		}else if(tag==1){
			listItem.setVisibility(View.GONE);
			openWiFiView.setVisibility(View.VISIBLE);
			openWiFiView.setTag(1);
		}else if(tag==3){
			listItem.setVisibility(View.GONE);
			openWiFiView.setVisibility(View.VISIBLE);
			openWiFiView.setTag(3);
		}else{
			listItem.setVisibility(View.VISIBLE);
			openWiFiView.setVisibility(View.GONE);
			openWiFiView.setTag(2);
		}
	}
	private void updateWiFiSwitch(){
		
	}
	//定时器
	private void updateData(boolean isRun){
		// Always stops the rescan timer before an optional restart, so repeated calls never leave
		// two schedules running. It restarts with the values 2000 and 20000.
		if(updateDataTimer!=null){
		    updateDataTimer.stopTimer();
		    if(isRun){
		    	updateDataTimer.startTimer(new XiaoyuTimer.XiaoyuTimerListener() {
					
					@Override
					public void onTimerRun(XiaoyuTimer timer) {
						scanWiFiList();
					}
				}, 2000, 20000);
		    	
		    }
		}
	}
	
	//扫描wifi 列表
	private void scanWiFiList() {
		
		// Refreshes the scan and the saved configurations, and asks again for the
		// cooperating-router list. The list is rebuilt now with the current router data, and again
		// when the reply arrives.
		scanlist = manager.getExsitsWifiList();
		configList=manager.getConfiguration();
		requestData();
	    handleData();			
	}
	
	private void handleData(){
		// With Wi-Fi off, the open-Wi-Fi view is shown and the list is left untouched.
		if(!manager.isWiFiEnable()){
			updateView(0);
			return ;
		}
		if(adapter==null){
			return ;
		}
		
		otherList.clear();
		recommendList.clear();
		if(scanlist!=null){
			if(CooperatorrouterList!=null&&CooperatorrouterList.size()>0){
				// A result goes to recommendList on the first cooperator whose BSSID matches. It
				// goes to otherList only when the inner loop reaches the last cooperator without
				// any match.
				for (int i = 0; i < scanlist.size(); i++) {
					
					for(int j=0;j<CooperatorrouterList.size();j++){
						if (scanlist.get(i).BSSID.equals(CooperatorrouterList.get(j).getBssid())) {
							recommendList.add(scanlist.get(i));
							break;
						}else if(j==CooperatorrouterList.size()-1){
							otherList.add(scanlist.get(i));
						}
					}
				}
				if(otherList!=null&&otherList.size()>0){
					// Runs backwards so that removing index i does not shift the entries still to
					// be checked. Ordinary networks whose SSID matches isXiaoYuWIFI are moved into
					// the recommended section.
					for(int i=(otherList.size()-1);i>=0;i--){
						if(isXiaoYuWIFI(otherList.get(i).SSID)){
							recommendList.add(otherList.get(i));
							otherList.remove(i);
						}
					}
				}
				
			}else{
			  for (int i = 0; i < scanlist.size(); i++) {
				if(isXiaoYuWIFI(scanlist.get(i).SSID)){
					recommendList.add(scanlist.get(i));
				}else{
					otherList.add(scanlist.get(i));
				}
			  }
			}
			
			
		}
		
		
			//排除相同的
			if(recommendList!=null&&recommendList.size()>0){
				// Keeps one result per SSID, choosing the one with the higher signal percent, and
				// drops SSIDs that are blank after trimming. HashMap values come back in no set
				// order, so the sort further down restores the order.
				Map<String, ScanResult> map = new HashMap<String, ScanResult>();
				
				for(int i=0;i<recommendList.size();i++){
					if (map.get(recommendList.get(i).SSID)!=null) {
				    	ScanResult scanResult=map.get(recommendList.get(i).SSID);
				    	if(manager.calculateSignalPercent(scanResult.level)<manager.calculateSignalPercent(recommendList.get(i).level)){
				    		map.put(recommendList.get(i).SSID, recommendList.get(i));
				    	}
	
				    } else {
				    	if(recommendList.get(i).SSID.trim().length()>0){
				    		 map.put(recommendList.get(i).SSID, recommendList.get(i));
				    	}
				    	
				    }
				    
				}
				recommendList.clear();
				recommendList.addAll(map.values());
			}
				//排除相同的
			if(otherList!=null&&otherList.size()>0){
				Map<String, ScanResult> map = new HashMap<String, ScanResult>();
				
				for(int i=0;i<otherList.size();i++){
					if (map.get(otherList.get(i).SSID)!=null) {
				    	ScanResult scanResult=map.get(otherList.get(i).SSID);
				    	if(manager.calculateSignalPercent(scanResult.level)<manager.calculateSignalPercent(otherList.get(i).level)){
				    		map.put(otherList.get(i).SSID, otherList.get(i));
				    	}
	
				    } else {
				    	if(otherList.get(i).SSID.trim().length()>0){
				    		 map.put(otherList.get(i).SSID, otherList.get(i));
				    	}
				    	
				    }
				    
				}
				otherList.clear();
				otherList.addAll(map.values());
				
			}
	
			
		    //显示当前连接的WiFi
			curScanResult=null;
			// Takes the currently connected network out of its section into curScanResult. The
			// SSID is compared both bare and wrapped in quotes, because the connected SSID may
			// come back quoted.
			if(recommendList.size()>0){
				for(int i=(recommendList.size()-1);i>=0;i--){
					ScanResult scanResult=recommendList.get(i);
					
					if(manager.getCurrentSSID()!=null){
						if (scanResult.SSID.equals(manager.getCurrentSSID())|| manager.getCurrentSSID().equals("\"" + scanResult.SSID + "\"")) {
							curScanResult = scanResult;
							recommendList.remove(i);
						}
					}

				}
			}
			
	
			if(otherList.size()>0){
				for(int i=(otherList.size()-1);i>=0;i--){
					
					ScanResult scanResult=otherList.get(i);
					
					if(manager.getCurrentSSID()!=null){
						if (scanResult.SSID.equals(manager.getCurrentSSID())|| manager.getCurrentSSID().equals("\"" + scanResult.SSID + "\"")) {
							curScanResult = scanResult;
							otherList.remove(i);
						}
					}

				}
			}
			
			list.clear();
			if (curScanResult != null){
				// States 4–9 label the top section as connected; lower states label it as
				// connecting.
				switch (state) {
				case 4:
		        case 5:
		        case 6:
		        case 7:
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
			
			
			
			if(recommendList!=null&&recommendList.size()>0){
				// Sorts each section by descending signal level. A typical result is: connected
				// title, current network, recommended title, recommended rows, ordinary title,
				// ordinary rows.
				HomeActivity.ComparatorScanResult cs = new HomeActivity.ComparatorScanResult();
				Collections.sort(recommendList, cs);
				list.add("推荐WiFi");
				list.addAll(recommendList);
			}
			if(otherList!=null&&otherList.size()>0){
				
				HomeActivity.ComparatorScanResult cs = new HomeActivity.ComparatorScanResult();
				Collections.sort(otherList, cs);
				list.add("普通WiFi");
				list.addAll(otherList);
			}
			
			
			//是否展示开通wifi按钮
			if (manager.getCurrentSSID() != null && (manager.getCurrentSSID() != null && !manager.getCurrentSSID().equals("<unknown ssid>")) && (manager.getCurrentSSID() != null && !manager.getCurrentSSID().equals("0x")))
            {
								Log.d("HomeActivity", "=====handledata====="+manager.getCurrentSSID());   	
            }else{
            	
            	if(recommendList.size()>0||otherList.size()>0){
            		setState(1);
            	}else{
            	   updateView(3);	
            	}
            	
            }
			
		// Both refresh indicators are ended and no load-more is offered, because the list always
		// shows the whole scan at once.
		listItem.onPullDownRefreshComplete();
		listItem.onPullUpRefreshComplete();
		listItem.setHasMoreData(false);
			
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * The match is case-sensitive. For example, "abc_xiaoyu_1" matches and "XIAOYU" does not. A
	 * null or empty SSID gives false.
	 */
	public static boolean isXiaoYuWIFI(String SSID) {
		if (TextUtils.isEmpty(SSID) == false) {
			if (SSID.indexOf("xiaoyu") >= 0 || SSID.indexOf("@XiaoYu-WiFi")>=0)
				return true;
		}
		return false;
	}
	
	
    /**
     * Saved configurations store SSIDs in quotes, so the bare name is wrapped before comparing.
     */
    private boolean isSavePassword(String ssid){
		if(configList!=null&&configList.size()>0){
			for(int j=0;j<configList.size();j++){
				if(configList.get(j).SSID!=null&&configList.get(j).SSID.equals("\""+ssid+"\"")){
					return true;
				}	
			}
		}
    	return false;
	}
	
	//适配器
	
	public class ConnectAdapter extends BaseAdapter implements View.OnClickListener{

		
		
		/**
		 * Reads the activity's `list` directly, so notifyDataSetChanged must follow every rebuild
		 * in handleData.
		 */
		@Override
		public int getCount() {
			return  HomeActivity.this.list!=null?HomeActivity.this.list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return  HomeActivity.this.list!=null?HomeActivity.this.list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return  HomeActivity.this.list!=null?position:0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(HomeActivity.this.list.size()>0){
				
				// The adapter declares a single view type, so a recycled view of either kind may
				// arrive here. Each branch checks the recycled view's class before reusing it.
				Object object = HomeActivity.this.list.get(position);
        
				if(object instanceof String){
					
					TitleView view = convertView == null ||!(convertView instanceof TitleView) ? new TitleView(parent.getContext()) : (TitleView) convertView;
					String key = (String) object;
					view.setTitle(key);
					view.setOnClickListener(this);
					return view;
				}
				else if (object instanceof ScanResult){
					// A ScanResult row needs a fresh inflation when there is no recycled view or
					// the recycled one is a title. The Model holder is stored in the tag so later
					// reuse skips findViewById.
					if (convertView == null ||(convertView instanceof TitleView)) {
						convertView = View.inflate(parent.getContext(),R.layout.home_connect_item, null);
					    Model model = new Model();
					    model.iconIv = (ImageView) convertView.findViewById(R.id.icon);
					    model.nameTt = (TextView) convertView.findViewById(R.id.name);
					    model.securityTv = (ImageView) convertView.findViewById(R.id.security);
					    model.speedTv = (ImageView) convertView.findViewById(R.id.speed);
					    model.lockIv = (ImageView) convertView.findViewById(R.id.lock);
					    model.signalView = (JpSignalView) convertView.findViewById(R.id.signal);
					    model.detailTv = (JpDetailView) convertView.findViewById(R.id.detail);
					    convertView.setTag(model);
					}	
					
					Model model = (Model) convertView.getTag();
		            final ScanResult scanResult = (ScanResult) HomeActivity.this.list.get(position);
		            model.nameTt.setText(scanResult.SSID);
		            
		            //是否链接
		            if(curScanResult!=null&&curScanResult.equals(scanResult)){
		            	model.nameTt.setTextColor(Color.parseColor("#82d63d"));
		            	model.iconIv.setBackgroundResource(R.drawable.home_icon_wifi_link);
		            }else{
		            	model.nameTt.setTextColor(Color.parseColor("#444444"));
		            	model.iconIv.setBackgroundResource(R.drawable.home_icon_wifi_notlink);
		            }
		            
		            //判断是否需要密码
		            if(XiaoyuWifiManager.getSecurity(scanResult) == WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS){
		            	model.lockIv.setVisibility(View.GONE);
		            }else{
		            	model.lockIv.setVisibility(View.VISIBLE);
		            }
		            // The two recommendation badges appear only for rows still in recommendList.
		            // The connected network was removed from that list, so it never shows them.
		            if(recommendList.contains(scanResult)){
		            	model.securityTv.setVisibility(View.VISIBLE);
		            	model.speedTv.setVisibility(View.VISIBLE);
		            }else{
		            	model.securityTv.setVisibility(View.GONE);
		            	model.speedTv.setVisibility(View.GONE);
		            }
		            model.signalView.setSelectColor(Color.parseColor("#6a687c"));
		            model.signalView.setLevel(manager.calculateSignalPercent(scanResult.level));
		            model.detailTv.setOnClickLisetener(new JpDetailView.onClickListener() {
				        
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(HomeActivity.this, Home_wifi_detailActivity.class);
		                    
							// WifiInfo is attached only when the row's BSSID is the one currently
							// connected. Request code 0 routes the result to the disconnect
							// handling in onActivityResult.
							if(manager.getConnectionInfo()!=null&&scanResult.BSSID.equals(manager.getConnectionInfo().getBSSID()))
		                    {
		                    intent.putExtra("key", scanResult);

		                    intent.putExtra("link", manager.getConnectionInfo());
		                    startActivityForResult(intent, 0);
		                    }else{
		                    intent.putExtra("key", scanResult);
		                    startActivityForResult(intent, 0);
		                    }
						}
					});
				}
				return convertView;
			}
			return null;
		}
		
		/**
		 * View holder for one network row, kept in the row's tag.
		 */
		public class Model{
			public JpDetailView detailTv;
		    public JpSignalView signalView;
		    public ImageView lockIv;
		    public ImageView speedTv;//绿色闪电
		    public ImageView securityTv;//绿色的推荐
		    public ImageView iconIv;//图标
		    public TextView nameTt;
		}
		
		
		/**
		 * Section title row: a vertical layout that wraps the inflated title layout.
		 */
		public class TitleView extends LinearLayout{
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

		@Override
		public void onClick(View v) {
			
		}
		
	}

	
	private ScanResult curScanResult;//当前已连接的wifi
	
	
   private int wifiConnecteState=WIFIConnecteState.WIFIConnecteState_None; //wifi连接状态



 

/**
 * Sorts by signal level, strongest first; level is in dBm, so -40 comes before -70. Equal levels
 * compare as 0.
 */
public class ComparatorScanResult implements Comparator {
    
	@Override
	public int compare(Object arg0, Object arg1) {
		ScanResult sr0=(ScanResult)arg0;
		ScanResult sr1=(ScanResult)arg1;
		return (sr0.level>sr1.level)? -1:(sr0.level==sr1.level)? 0:1;
	}
}


//操作类型
public abstract class  OpType{
    /**
     * Operation codes kept in optye. The Wi-Fi callbacks move it from opening (2) to opened (3)
     * and set closed (100) when Wi-Fi turns off.
     */
    public static final int OpType_None=0;
    public static final int OpType_openwifi=1;//点击打开wifi
    public static final int OpType_closed=100;//wifi关闭完
    public static final int OpType_openningwifi=2;//wif正在打开中
    public static final int OpType_opened=3;
    public static final int OpType_connecting=4;//wifi正在链接中
    public static final int OpType_connected=5;//wifi链接中
    public static final int OpType_internetstartcheck=6;
    public static final int OpType_internetnetstatus=7;//心跳            
}


/**
 * Values for wifiConnecteState. The Wi-Fi callbacks set them, and createDialogOfDetail only opens
 * in the Connected state.
 */
public abstract class WIFIConnecteState{
	//链接状态
	public static final int WIFIConnecteState_None=1;
	public static final int WIFIConnecteState_Connected=2;
	public static final int WIFIConnecteState_NotConnected=3;
};

@Override
public void onClick(View v) {
	
}


@Override
public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	// A pull-down rescans and asks again for the router list. handleData ends both refresh
	// indicators.
	scanWiFiList();
	requestData();
}


@Override
public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	// There is never more data to load, so a pull-up only ends the indicators.
	listItem.onPullDownRefreshComplete();
	listItem.onPullUpRefreshComplete();
}

/*
 * 链接
 */

@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	// Subtracts one for the header view at position 0. A click on the header, or on an empty list,
	// does nothing.
	int pos=arg2-1;
	if ((pos) >= 0&&list!=null&&list.size()!=0) {
		
		 // The static NeedeDisconnected flag records on the manager whether a network was
		 // connected when the user picked another one.
		 String ssid=manager.getCurrentSSID();
		 if(!TextUtils.isEmpty(ssid)){
			 //表示有已连接的wifi
			 XiaoyuWifiManager.NeedeDisconnected=true;
		 }else{
			 XiaoyuWifiManager.NeedeDisconnected=false;
		 }
		
		Object object=list.get(pos);
		if(object instanceof ScanResult){
			final ScanResult sr = (ScanResult) object;
			//连接小遇wifi 特别处理
			if(isXiaoYuWIFI(manager.getCurrentSSID())&&state==5){
				StopInternet();
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						switchWiFi(sr, null);
					}
				}, 1000);
				
				return; 
			}
			
			switchWiFi(sr, null);
		}
	}
}


private void switchWiFi(final ScanResult sr, String password)
{
	  // Runs when the single-argument connectedWifi check returns false. Open networks connect at
	  // once with an empty password and remember the name. Secured ones use the given password, or
	  // open the password dialog when none was given.
	  if(!manager.connectedWifi(sr.SSID)){
		  Log.d("HomeActivity", "switchWiFi==================="+false);
		 WifiAdmin.WifiCipherType wifiCipherType=XiaoyuWifiManager.getSecurity(sr);
		 
		 if(wifiCipherType == WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS){
             
			 //OPEN WIFI
			 
			 manager.setCurrentXiaoYuWifiName(sr.SSID);
			 manager.connectedWifi(sr.SSID, "", wifiCipherType);
			 
			 scrollTop();
			
	       }else{
	    	   //需要密码
               if(password!=null&&password.length()>0){
            	   manager.connectedWifi(sr.SSID, password, wifiCipherType);
            	   scrollTop();
               }else{
               	createDialogOfSecret(sr);
               }
	           
	       }    
	  }else{
		    Log.d("HomeActivity", "switchWiFi==================="+true);
		    Log.d("HomeActivity", "switchWiFi==================="+manager.getCurrentSSID());
			scrollTop();
       }
	  
	  
	  // Rescans on every path, so the list reflects the switch attempt straight away.
	  scanWiFiList();
}


//设置流量包信息
private void setTime(JsonResultFinal<NetStatusInfo> jr){
	// Usage time reaches the header only for a 200 reply with data, a true netstatus and a
	// non-null service id.
	if(jr!=null&&jr.status==200&&jr.oData!=null&&jr.oData.isNetstatus()){
		if(jr.oData.getServiceid()!=null){
		   if(jr.oData.getServiceid().equalsIgnoreCase("4")){
			   
		   } 
		   headerView.setTime(jr.oData.getUsetime());
		}
	}
}


/**
 * Stops any running poll and, when asked, restarts it with the values 2000 and 30000. Each run
 * sends a status request whose reply is handled by networkstatus.
 */
private void netWorkTimer(boolean isRun)
{
	netWorkTimerOn=isRun;
	if(netWorkTimer!=null){
		netWorkTimer.stopTimer();
		if(isRun){
			
		netWorkTimer.startTimer(new XiaoyuTimer.XiaoyuTimerListener() {
			
			@Override
			public void onTimerRun(XiaoyuTimer timer) {
				
				if(netWorkManagerRequest==null){
		    		netWorkManagerRequest=new  NetWorkManagerRequest(HomeActivity.this);
		    	}
		        
				netWorkManagerRequest.networkStatus(MESSAGE_networkstatus);
				Log.d("HomeActivity","1111"+"====================netWorkStatus");
			}
		}, 2000, 30000);
		}
		
	}
}


@Override
public void onWifiListenerWifiChange(int wifistate, NetworkInfo.DetailedState detailedState, String extraInfo) {
	// Wifistate values: 3 connected, 4 disconnected, 5 connecting (authenticating or obtaining an
	// address), 2 enabled, 1 disabling, 0 disabled. The value is mirrored into the app's
	// isOpenWifi.
	getApp().isOpenWifi=wifistate;
	switch (wifistate) {
	case 3:
		// 已连接
		wifiConnecteState=WIFIConnecteState.WIFIConnecteState_Connected;
       
		 //进行连接次数的统计
        
        getSetting().setWifiConnectCount(manager.getConnectionInfo().getBSSID()+manager.getConnectionInfo().getSSID());
        // Only a real SSID moves the screen to state 4 and starts the internet check. A
        // placeholder SSID leaves the state unchanged.
        if ((manager != null && manager.getCurrentSSID() != null && !manager.getCurrentSSID().equals("<unknown ssid>")) && (manager != null && !manager.getCurrentSSID().equals("0x")))
        {
        	setState(4);
        	WIFINetProccess(100);
			StartInternet();
        } 
        headerView.setSpeed("测一测");//网速显示默认值--测一测
		
		
       
		scanWiFiList();
		break;
	case 4:
		wifiConnecteState=WIFIConnecteState.WIFIConnecteState_NotConnected;
		removeDropDownView();
		scanWiFiList();
		break;
	case 5:
		// 正在验证
		XiaoyuWifiManager.NeedeDisconnected=false;
		if ((manager != null && manager.getCurrentSSID() != null && !manager.getCurrentSSID().equals("<unknown ssid>")) && (manager != null && !manager.getCurrentSSID().equals("0x")))
        {
			// AUTHENTICATING maps to state 2 and OBTAINING_IPADDR to state 3; other detailed
			// states leave the state as it is.
			if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
	            setState(2);
	        	WIFINetProccess(20);
	        	
			}
	        else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
	            setState(3);
	        	WIFINetProccess(80);
			}
        }
		
		
		scrollTop();
		scanWiFiList();
		break;
	case 2:
		// Completes an open request started from the menu; Wi-Fi turning on without such a request
		// does not change optye.
		if(optye==OpType.OpType_openningwifi){
			optye=OpType.OpType_opened;
		}
		updateView(2);
		break;
	case 1:
		//关闭中
		wifiConnecteState=WIFIConnecteState.WIFIConnecteState_NotConnected;
		updateView(1);
		break;
	case 0:
		//已关闭
		wifiConnecteState=WIFIConnecteState.WIFIConnecteState_NotConnected;
		optye=OpType.OpType_closed;
		updateView(0);
		break;

	default:
		break;
	}
}


  //产生进度
 public void WIFINetProccess(int pro) {
 }

public void WIFIDisconnect()
{
    //如果是小遇wifi 断开连接时 同时删除wifi
    if (isXiaoYuWIFI(manager.getCurrentSSID()))
    {   StopInternet();
    	// For networks matching isXiaoYuWIFI, the session stop is sent first. The saved network is
    	// forgotten and the name cleared 1000 ms later, and only then is the list rescanned.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//忘记网络
            	getApp().getXiaoyuWifiManager().remove(getApp().getXiaoyuWifiManager().getCurrentSSID());
            	getApp().getXiaoyuWifiManager().setCurrentXiaoYuWifiName(null);
            	
            	scanWiFiList();
			}
    	}, 1000);
    	
    	return; 	
    }
    // Other networks are simply disconnected, and the remembered name is cleared.
    manager.disConnectionWifi();
    
   
    manager.setCurrentXiaoYuWifiName(null);

    scanWiFiList();
}

public void StartInternet()
{
	// Polling is always stopped first and is restarted only on the logged-in branch.
	netWorkTimer(false);
	if(manager == null || manager.getCurrentSSID()== null)
    {
        return;
    }
    if (isXiaoYuWIFI(manager.getCurrentSSID()))
    {
    	// On a network matching isXiaoYuWIFI with a valid login, a status request starts the chain
    	// handled by networkstatusOfstartNetwork. Polling restarts, the state becomes 4 and the
    	// member label is refreshed. Without a valid login the state becomes 6 and the login
    	// dialog opens.
    	if(BaseUtil.checkLoginedValidate(HomeActivity.this)){
    		   //进行心跳
            new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					if(netWorkManagerRequest==null){
		        		netWorkManagerRequest=new  NetWorkManagerRequest(HomeActivity.this);
		        	}
		            getNetWorkManagerRequest().networkStatus(MESSAGE_networkstatusOfstartNetwork);
				}
			});
             
			netWorkTimer(true);
			 setState(4);
			 requestMyPackages();
    	}else{
    	    //显示登录窗口
    		setState(6);
    		createDialog(0);
    	}
    }else
    {
			//进行测试
    	 getNetWorkManagerRequest().attemptInternet(MESSAGE_attemptInternet);   
    }
}

public void StopInternet()
{
    netWorkTimer(false);
    // The reply to the stop request is handled by stopNetwork.
    getNetWorkManagerRequest().stopnetwork(MESSAGE_stopnetwork);
    
}
            
/**
 * Reply to a periodic poll. The usage time is updated, and anything other than both statuses being
 * 200 drops the state to 6.
 */
private void networkstatus(Message msg){
	if(msg!=null&&msg.obj!=null&&(msg.obj instanceof JsonResult)){
		 JsonResultFinal<NetStatusInfo> jr=(JsonResultFinal<NetStatusInfo>)msg.obj;
		
		 setTime(jr);
		 
		  if(jr!=null&&jr.status==200&&jr.statusOfHttp==200){

			  
			}else
			{
	           cancelProgressDialog();
	           setState(6);
			}
		
		
	}else{
		cancelProgressDialog();
		setState(6);
	}
}



/**
 * First link of the start chain. It records whether the server reports the phone online, then
 * sends the probe handled by tryInternet. Every failure shows a dialog and sets state 6.
 */
private void networkstatusOfstartNetwork(Message msg){
	if(msg!=null&&msg.obj!=null&&(msg.obj instanceof JsonResult)){
		 JsonResultFinal<NetStatusInfo> jr=((JsonResultFinal<NetStatusInfo>)msg.obj);
		 setTime(jr);
		  if(jr!=null&&jr.status==200&&jr.statusOfHttp==200){
			   try {
				   if(jr.oData!=null){
					   boolean networkstatus=jr.oData.isNetstatus();
						setbInternet(networkstatus);
						//检测网络
						getNetWorkManagerRequest().tryToInternet(MESSAGE_TryInternet);
						return;
				   }else{
						showDialogForNetwork(this, 10000, "服务器访问数据格式错误,请稍后再试!");
		           	}
		        } catch (Exception ex) {
				 // A processing error is shown only while the start check is the current
				 // operation; state 6 is set either way.
				 if(optye==OpType.OpType_internetstartcheck){
				    showDialogForNetwork(this, 10000, "数据处理错误:"+ex.getMessage());
				 }
				}
			 setState(6);
		   
		}else
		{
		   	if(jr==null){
		   		showDialogForNetwork(this, 10000,"访问服务器出错，错误原因未知,请稍后再试!");
		   	}else
		   		showDialogForNetwork(this, 10000,"访问服务器出错，错误原因:"+jr.message+"["+jr.status+"]");
	        setState(6);
		}
   }else{
	   showDialogForNetwork(this, 10000,"访问服务器出错，错误原因未知,请稍后再试!");
	 setState(6);
		
	}
}
	
	
	
	
	
	
/**
 * A probe result of 200 means the phone is already online: ads are fetched and the state becomes
 * 5. A 307 redirect carries the router's query values; every other outcome shows a dialog and
 * falls through to state 6.
 */
private void tryInternet(Message msg){

	if(msg.obj instanceof JsonResult){
		JsonResult jr=(JsonResult)msg.obj;
		if(jr!=null){
			
			//路由器处理
			if(jr.statusOfHttp==200){
					
					//获取广告数据
					if(manager.getConnectionInfo()!=null&&manager.getConnectionInfo().getBSSID()!=null){
						requestDataOfAds(manager.getConnectionInfo().getBSSID());
					}
				     setState(5);
				     return;
				
			}else if (jr.statusOfHttp== 307) 
			{
				 @SuppressWarnings("unchecked")
				HashMap<String, String[]> map=(HashMap<String, String[]>) jr.data;
				 if(map!=null){
					 String gw_id=null;
					 String gw_port=null;
					 String gw_address=null;
					 String mac=null; 
				   try {
					      // Each entry holds an array of values and the first one is used. A
					      // missing key throws, which is caught and reported, and the nulls left
					      // behind then block the start request.
					      gw_id = map.get("gw_id")[0];
					      gw_port = map.get("gw_port")[0];
					      gw_address = map.get("gw_address")[0];
					      mac = map.get("mac")[0];
					   
				   }catch(Exception e){
					   showDialogForNetwork(this, 10000, "获取路由器信息错误！");
				   }
				   
				   // startnetwork is sent only when all four values were found; its reply goes to
				   // startNetwork.
				   if(gw_id!=null&&gw_port!=null&&gw_address!=null&&mac!=null){
				         netWorkManagerRequest.startnetwork(MESSAGE_startnetwork, gw_id,gw_port,gw_address,mac,null);
				         return;
				   }else{
					   showDialogForNetwork(this, 10000, "获取路由器信息错误！");
				   }
				 }else{
					 showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]"); 
				 }
			}
			else{
				showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]"); 
			}
		
		}else{
			cancelProgressDialog();
        	showDialogForNetwork(this, 10000,"未知错误!");
		}
	}else{
		showDialogForNetwork(this, 10000,"未知错误!");
	}
    
	setState(6);
	
}

/**
 * A 200 reply must carry url, showHint and hint. The url is then called, with the reply going to
 * startNetworkCallback. If showHint or hint is missing, a JSONException is reported as a message.
 */
private void startNetwork(Message msg){
	
	if(msg!=null&&msg.obj!=null){
		JsonResult jr=(JsonResult)msg.obj;
		if(jr!=null&&jr.status==200){
			JSONObject jo=( JSONObject)jr.data;
			if(jo!=null){
				if(jo.has("url")&&!jo.isNull("url")){
					try {
						showStartNetworkMessage=jo.getBoolean("showHint");
						startNetworkMessage=jo.getString("hint");
						String url=jo.getString("url");
						getNetWorkManagerRequest().networkCallUrl(MESSAGE_startnetworkcallback, url);
						return;
					} catch (JSONException e) {
						showMessage("开始上网接口:"+e.getMessage());
						e.printStackTrace();
					}
				}else{
		        	showMessage(jr.message+"["+jr.status+"]");
		        }
			}else{
				showMessage(jr.message+"["+jr.status+"]");
			}
				
        }else{
        	
			// Status 406 opens the membership purchase dialog (tag 1) instead of an error.
			if ( jr != null && jr.status == 406)
			{
					createDialog(1);//表示开通会员
					setState(6);
					return;
			}
        	
			if(jr==null){
            	showDialogForNetwork(this, 10000, "出错！原因：未知");
            }else{
            	showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]");
            }
        }
	}else{
		showDialogForNetwork(this, 10000, "出错！原因：未知");	
	}
	
	
	setState(6);
}

/**
 * A successful callback finishes the start chain: ads are fetched, the state becomes 5 and the
 * stored hint is shown if the server asked for it.
 */
private void startNetworkCallback(Message msg){
	if(msg!=null&&msg.obj!=null){
		JsonResult jr=(JsonResult)msg.obj;
		if(jr!=null&&jr.status==200){
			if(manager.getConnectionInfo()!=null&&manager.getConnectionInfo().getBSSID()!=null){
				requestDataOfAds(manager.getConnectionInfo().getBSSID());
			}
			setState(5);
			if(showStartNetworkMessage){
				showDialogForNetwork(this, jr.status, startNetworkMessage);	
			}
			return;
        }else{
        	if(jr==null){
            	showDialogForNetwork(this, 10000, "出错！原因：未知");
            }else{
            	showDialogForNetwork(this, jr.status, jr.message+"["+jr.status+"]");
            }
        }
	}else{
		
		showDialogforMessage(this, false,10000, "出错！原因：未知");
	}
	setState(6);
}


private void stopNetwork(Message msg){
	JsonResult jr=(JsonResult)msg.obj;
    // On success the state becomes 6 and a status poll runs. If the reply carries a url, it is
    // called with MESSAGE_stopnetworkcallback.
    if (jr != null && jr.status == 200)
    {
    	setState(6);
    	cancelProgressDialog();
    	 netWorkManagerRequest.networkStatus(MESSAGE_networkstatus);
        
        
        JSONObject jo=( JSONObject)jr.data;
        if(jo!=null){
			if(jo.has("url")&&!jo.isNull("url")){
				try {
					String url=jo.getString("url");
					netWorkManagerRequest.networkCallUrl(MESSAGE_stopnetworkcallback, url);	
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
        

    }else{

    	 if(jr!=null){
    		 cancelProgressDialog();
    	 // Error code 310005 triggers a status poll and returns without setting state 6.
    	 if(jr.code==310005){
    		 netWorkManagerRequest.networkStatus(MESSAGE_networkstatus); 
    		 return;
    	 }
    	 }
    }
   	setState(6);
}

/**
 * Handles the probe sent for networks that do not match isXiaoYuWIFI. HTTP 200 means online (state
 * 7, ads requested), 307 means redirected (state 8), and anything else means no internet (state
 * 9).
 */
private void attemptInternet(Message msg){
	if(msg.obj!=null){
		JsonResult jr=(JsonResult)msg.obj;
		if(jr.statusOfHttp==200){//设备连接互联网 
			
			if(manager!=null&&manager.getConnectionInfo()!=null&&manager.getConnectionInfo().getBSSID()!=null){
				requestDataOfAds(manager.getConnectionInfo().getBSSID());
			}
			
			setState(7);
		}else if(jr.statusOfHttp==307){
			setState(8);
			createAdsView(0);
		}else{
			setState(9);
			createAdsView(0);
		}	
	}
	
	Log.d("HomeActivity", "====================attemptInternet");		
}

private void createAdsView(int tag){
	// The ad is cleared first, so the picture shows only when an ad result with a BSSID exists and
	// the phone has a current SSID.
	headerView.setAdsUrl(null);
	if(result!=null&&manager!=null&&manager.getCurrentSSID()!=null&&result.getBssid()!=null){
		headerView.setAdsUrl(result.getPicUrl());
	}
}
//弹出提示框
private void createDialog(final int tag){
	
	// Tag 0 asks for login, tag 1 offers a membership and tag 2 confirms a disconnect. An open
	// dialog is cancelled and shown again, and the content view is set on its window after show.
	if(dialog==null){
	 dialog=new AlertDialog.Builder(this).create();
	}else{
		if(dialog.isShowing())
			 dialog.cancel();
	}
		dialog.show();
		// The back key does not close it, but a touch outside it does, as do the bg and cancel
		// views.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setContentView(R.layout.home_dialog_loginorbuy);

   
	TextView titleTt = (TextView) dialog.getWindow().findViewById(R.id.title);
	titleTt.setText((tag==0?manager.getCurrentSSID():(tag==1?"加入小娱WiFi会员":"断开网络")));
	TextView contentTt = (TextView) dialog.getWindow().findViewById(R.id.content);
	
	contentTt.setText((tag==0?"WiFi已连接，需登录才能上网":(tag==1?"\""+"当你成为小娱会员后，你就无需再为流量、高收费的WiFi担忧啦。"+"\"我们为您提供无限流量，无限上网时间！":"您确定要断开网络吗？")));
	Button operateBt = (Button) dialog.getWindow().findViewById(R.id.operate);
	operateBt.setText((tag==0?"点击登录":(tag==1?"立即开通小娱WiFi会员":"点击断开网络")));
	dialog.getWindow().findViewById(R.id.operate).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(tag==0){
				Intent intent = new Intent(HomeActivity.this,	UserLoginActivity.class);				
				startActivity(intent);
			}else if(tag==1){
				Intent intent = new Intent(HomeActivity.this,	PackageBuyActivity.class);				
				startActivity(intent);
			}
			else{
				//注销
				StopInternet();
			}
			dialog.cancel();
		}
	});
	
	dialog.getWindow().findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dialog.cancel();
		}
	});
	
	dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dialog.cancel();
		}
	});
}

private void createDialogOfDetail(){
	
	// Opens only while connected. It shows the stored connection count for this BSSID+SSID key,
	// the same key that onWifiListenerWifiChange increments.
	if(wifiConnecteState==WIFIConnecteState.WIFIConnecteState_Connected&&manager.getConnectionInfo()!=null){	
		  if(dialog==null){
			    dialog = new AlertDialog.Builder(this).create();
			  }
		  final  WifiInfo wifiInfo=manager.getConnectionInfo();
		  dialog.show();
		  dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  dialog.getWindow().setContentView(R.layout.home_dialog_detail);
		  TextView titleTt= (TextView) dialog.getWindow().findViewById(R.id.title);
		  titleTt.setText(wifiInfo.getSSID()+"(已连接)");
		  TextView countTt= (TextView) dialog.getWindow().findViewById(R.id.count);
		  countTt.setText(getSetting().getWifiConnectCount(wifiInfo.getBSSID()+wifiInfo.getSSID())+"");
		  dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		  });
		  dialog.getWindow().findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this, Home_wifi_detailActivity.class);
				intent.putExtra("link", manager.getConnectionInfo());
				// Attaches the scan result with the same BSSID if one is found; otherwise only the
				// WifiInfo is passed.
				for(int i=0;i<scanlist.size();i++){
					 if(scanlist.get(i).BSSID.equals(wifiInfo.getBSSID())){
						 intent.putExtra("key", scanlist.get(i));
						 break;
					 }
				}    
                startActivityForResult(intent, 0);
                
                dialog.cancel();
			}
		  });
		  dialog.getWindow().findViewById(R.id.disconnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//断开网络
				WIFIDisconnect();
				dialog.cancel();
			}
		  });
	   }
}
private void createDialogOfSecret(final ScanResult sr) {
		if(dialog==null){
			dialog = new AlertDialog.Builder(this).create();
		}
	    dialog.show();
        dialog.getWindow().setContentView(R.layout.home_input_secret);
       
	   final TextView titleTextView = (TextView) dialog.getWindow().findViewById(R.id.text);
       titleTextView.setText(sr.SSID);
       
       
       
       final EditText txtPassword = (EditText) dialog.getWindow().findViewById(R.id.wifi_pwd_edit);
       
       
       // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside this
       // dialog.
       dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	   dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		

	        dialog.getWindow().findViewById(R.id.ok_pwd_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String password=txtPassword.getText().toString();
								// Passwords shorter than 6 characters are refused with a message
								// and the dialog stays open.
								if(password.length()<6){
									showMessage("密码不能少于6位");
				                }else{
				                	
				                	// As in onItemClick, an online session on a network matching
				                	// isXiaoYuWIFI is stopped first and the switch runs 1000 ms
				                	// later.
				                	if(isXiaoYuWIFI(manager.getCurrentSSID())&&state==5){
										StopInternet();
										
										new Handler().postDelayed(new Runnable() {
											public void run() {
												switchWiFi(sr, password);
											}
										}, 1000);
									}else{
										switchWiFi(sr, password);
			                        
									}
				                	
				                	
				                	
				                	dialog.dismiss();
				                	
				                }
							
			}

			
		});
		dialog.getWindow().findViewById(R.id.exit_pwd_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		final Button pwdBt = (Button) dialog.getWindow().findViewById(R.id.wifi_check_btn);
		// The field starts with input type 129 and the visibility button swaps between 129 and
		// 0x90 together with the two drawables. The flag starts true, so the first tap selects
		// 0x90.
		txtPassword.setInputType(129);
		pwdBt.setOnClickListener(new View.OnClickListener() {
			Boolean flag=true;
			@Override
			public void onClick(View arg0) {
				
				if(!flag){
					txtPassword.setInputType(129);
					pwdBt.setBackgroundResource(R.drawable.pwd_invisiable);
				}else{
					txtPassword.setInputType(0x00000090);
					pwdBt.setBackgroundResource(R.drawable.pwd_visiable);
				}
				
				// Moves the cursor back to the end after the input type changes.
				txtPassword.setSelection(txtPassword.getText().length());
                flag=!flag;
				
			}
		});
		
}
/**
 * 购买套餐成功
 * @param object
 */
public void onBuyPackageOk(Object object){
	// Only a Boolean true payload counts; the dialog is dismissed and the start chain runs again.
	if (object instanceof Boolean) {

		boolean isOk = (Boolean) object;
		if (isOk){
			if(dialog!=null&&dialog.isShowing()){
			  dialog.dismiss();
			}
             
			 StartInternet();
			 
		}
	}
}

/**
 * 登录成功
 * @param object
 */
public void onLoginOk(Object object)
{
	// Same handling as a purchase: a true Boolean dismisses the dialog and calls StartInternet.
	if (object instanceof Boolean) {
		boolean isOk = (Boolean) object;
		if (isOk){
			if(dialog!=null&&dialog.isShowing()){
			  dialog.dismiss();
			}
             
			 StartInternet();
			 
		}
	}
}
public boolean removeDropDownView(){
	boolean z=false;
	// Returns true and re-enables the list when a view tagged 10000 is in the container.
	if (containerView.findViewWithTag(10000) != null) {
		z=true;
        listView.setEnabled(true);
    }
	
	return z;
}

private int optye=OpType.OpType_None;//操作行为 
@Override
public void onClickOnCustomView(int tag) {
	// Tag 0 toggles Wi-Fi and tag 1 rebuilds the list; the popup is dismissed after any tag.
	switch (tag) {
	case 0:
		
		if(manager.isWiFiEnable()){
			 manager.closeWifi();
		}else{
			 manager.openWifi();
		}
		
		break;
		
	case 1:
		handleData();
		break;
	default:
		break;
	}
	
	if(popupWindow!=null){
		popupWindow.dismiss();
	}
	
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
		
	default:
		break;
	}
}

private void dropDownMenu(){
	// The popup is created once at full screen size and reused; its switch is updated to the
	// current Wi-Fi state on every show.
	if(popupWindow==null){
		//创建
		JpCustomView customView=new JpCustomView(HomeActivity.this);
		customView.setOnClickCustomViewListener(this);
		popupWindow = new PopupWindow(customView, ScreenUtility.getSreenWidth(HomeActivity.this), ScreenUtility.getSreenHeight(HomeActivity.this));
	    
	}
	
	JpCustomView customView=(JpCustomView) popupWindow.getContentView();
	if(manager.isWiFiEnable()){
		customView.setSwitchOn(true);
	}else
	{
		customView.setSwitchOn(false);
	}
    
	// The negative y offset equal to the header height places the popup at the header's top edge
	// instead of below it.
	popupWindow.showAsDropDown(headerView, 0, -headerView.getLayoutParams().height);
}



@SuppressLint("NewApi")
@Override
public void onClickHeaderView(int tag) {
	// Tags from the header: 1 menu, 2 security screen, 3 speed test (request 1), 4 start session,
	// 5 disconnect confirmation, 6 ad click.
	switch (tag) {
	case 1:
		Toast.makeText(this, "菜单", Toast.LENGTH_LONG).show();
		Log.d("HomeActivity", "========================="+"菜单");
		dropDownMenu();
		break;
	case 2:
		Toast.makeText(this, "安全", Toast.LENGTH_LONG).show();
		Log.d("HomeActivity", "=========================安全");
		Intent intent = new Intent(this, SecurityActivity.class);
		intent.putExtra("isSafe", justSafe());
		startActivity(intent);
		break;
	case 3:
		Toast.makeText(this, "测速", Toast.LENGTH_LONG).show();
		Log.d("HomeActivity", "=========================网速");
		Intent intent2 = new Intent(this, SpeedActivity.class);
		intent2.putExtra("ssid", manager.getCurrentSSID());
		startActivityForResult(intent2, 1);
		break;
	case 4:
		Toast.makeText(this, "连接", Toast.LENGTH_LONG).show();
		Log.d("HomeActivity", "=========================连接");
		StartInternet();//连接网络
		break;
	case 5:
		Toast.makeText(this, "断开", Toast.LENGTH_LONG).show();
		Log.d("HomeActivity", "=========================断开");
		//断开网络
		createDialog(2);
		break;
		
		
	case 6:
		Toast.makeText(this, "广告", Toast.LENGTH_LONG).show();
		Log.d("HomeActivity", "=========================11111");
		
		switch (state) {
		case 5:
		case 6:	
		case 7:
		case 9:	
			// In states 5, 6, 7 and 9 the ad page opens only when the server gave a web URL longer
			// than 6 characters. State 8 opens a fixed page instead.
			if(result!=null&&result.getWebUrl()!=null&&result.getWebUrl().length()>6){
				Intent intent1 = new Intent(this, InnerWebActivity.class);
				intent1.putExtra("url", result.getWebUrl());
				intent1.putExtra("title", "信息主页");
				Log.d("HomeActivity", "=========================11111"+result.getWebUrl());
				startActivity(intent1);
			}
			break;
		case 8:
			Intent intent1 = new Intent(this, InnerWebActivity.class);
			intent1.putExtra("url", "http://www.baidu.com");
			startActivity(intent1);
		    break;
		default:
			break;
		}
		
		break;
	default:
		break;
	}

}

private Notification_tip mNotification_tip;

//网卡当前状态
private int state;

private wificonnadvResult result;
private void addDropDownView(final int tag) {
	
	 if (!manager.isWiFiEnable())
     {
         return ;
     }
}

private void scrollTop()
{
    // Posting defers the jump to the top until the caller's current work has finished.
    new Handler().post(new Runnable() {
		
		@Override
		public void run() {
			if(listView!=null){
		        listView.setSelection(0);
		    }
		}
	});
    

}
/**
 * 当前是否安全
 */
private boolean justSafe(){
	// Counts as safe when the current network matches isXiaoYuWIFI or uses any cipher; with no
	// current network it is false.
	boolean safe=false;
	if(curScanResult!=null){
		if(isXiaoYuWIFI(curScanResult.SSID)||XiaoyuWifiManager.getSecurity(curScanResult) != WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS)
		{
			   safe=true;
		}
	}
	return safe;
}

private boolean bXiaoYuWifi=false;
private boolean bInternet=false;

 private final void setbInternet(boolean bInternet) {
		
	    	// Also mirrored into the app-wide flag.
	    	this.bInternet=bInternet;
	    	getApp().bInternet=bInternet;
	    }
 
 private void setNodeName(String nodeName) {
	 if(headerView!=null){
		 headerView.setProxyNode(nodeName);
	 }
 }
 
 private final void setState(int state) {
	
	 // State values as set in this class: 1 not connected, 2 authenticating, 3 obtaining an
	 // address, 4 connected and checking, 5 online through the session, 6 needs login or failed, 7
	 // online on another network, 8 redirected, 9 no internet. Without connection info the stored
	 // value is forced to 1. The switch and notification below still use the value passed in.
	 this.state = state;
	 
	 if (manager.isWiFiEnable())
	 {
		 updateView(2);
		 if ((manager != null &&manager.getConnectionInfo() != null))
         {
			// Only state 5 marks the phone as having internet; any other value clears the flag.
			if(state==5){
				setbInternet(true);
			}else{
				setbInternet(false);
			}
         }
         else
         {   
        	 this.state = 1;
         }
		 
            switch (state)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                	removeDropDownView();
                    break;
                default:
                	headerView.setSecurity(justSafe());
                    break;
            }
		 
           headerView.setState(this.state);
           // The notification for states 5, 6, 8 and 9 names curScanResult, or the current SSID
           // when handleData has not found the connected network.
           setWifiNotification(state);
		}else
		{
			updateView(0);
		}
}

private String currentWifiName(){
	// Falls back to the manager's SSID when handleData found no matching scan result.
	return curScanResult!=null?curScanResult.SSID:manager.getCurrentSSID();
}

private void setWifiNotification(int state){
	mNotification_tip = Notification_tip.getInstance(getApplicationContext());
	switch (state) {
	// The nearby-network notice appears only when recommended networks were found. Values without
	// a case leave the notification unchanged.
	case 1:
		//发现小娱WiFi附近
		if(recommendList.size()>0){
			mNotification_tip.updateView("发现小娱Wifi", "快去看看吧！", true);
		}
		break;

   case 5:
		mNotification_tip.updateView(currentWifiName(), "正在上网", true);
	break;
 
   case 6:
	   mNotification_tip.updateView(currentWifiName(), "已连接，需要认证", true);
	break;
   case 8:
	   mNotification_tip.updateView(currentWifiName(), "已连接，需要认证", true);
	break;
  
   case 9:
      mNotification_tip.updateView(currentWifiName(), "已连接，无法上网", true);
	break;

	default:
		break;
	}
}

}
