/*
 * Shows a membership purchase screen: a list of buyable packages and services under a header with
 * the user's account, balance and current membership. onCreate builds the header and list, then
 * sends the catalogue request (reply code MESSAGE_all) and the sharing-info request
 * (MESSAGE_share). onResume sends the owned-products request (MESSAGE_MYPACKAGES) and the
 * sharing-info request again. receiveMessage routes each reply by its code to createProduct,
 * myPackage or the userPackageType update. createProduct fills the shared list that the inner
 * adapter draws and that onItemClick turns into order extras for OrderActivity; a
 * "notification_buyok" notification closes the screen.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.PackageInfo;
import com.obvovik.xiaoyulian.model.ServiceInfo;
import com.obvovik.xiaoyulian.model.SubUserPackageInfo;
import com.obvovik.xiaoyulian.model.UserBaseServiceInfoNew;
import com.obvovik.xiaoyulian.model.UserPackageInfoNew;
import com.obvovik.xiaoyulian.model.UserPackages;
import com.obvovik.xiaoyulian.ui.user.SubUserListAC;
import com.obvovik.xiaoyulian.ui.user.SuperUserAC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员购买列表
 */
public class PackageBuyActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private static String url="http://cdn.example/image/taocan.png";
	private ListView listView;
	private ImageView package_topimage, adIv;
	private ImageView headerIconIv;
	private TextView accountTt, balanceTt, menberTt, descriptionTt,package_buy_vip,package_buy_endtime;
	/**
	 * Set by myPackage to the yyyy/MM/dd end date of the last owned service whose app is
	 * "xiaoyulian".
	 */
	String endtime;
	private LinearLayout accountView;
	private PackageBuyAdapter adapter;
	private View headerView;
	/**
	 * Holds PackageInfo and ServiceInfo objects together, all packages first and then all
	 * services, each grouped by brand and sorted by sort inside a group. The adapter and
	 * onItemClick both index into it directly.
	 */
	private List<Object> list = new ArrayList<Object>();
	private PackageBusinessRequestNew request;
	/**
	 * Request codes handed to the request objects, which come back as msg.what so receiveMessage
	 * can tell the replies apart.
	 */
	private final int MESSAGE_all = 1005;
	private final int MESSAGE_MYPACKAGES = 1004;
	private final int MESSAGE_share = 1020;

	private List<UserPackages> userPackages = new ArrayList<UserPackages>();
	/**
	 * Stays 0 until a sharing reply arrives. onClick opens the sub-user list for 1, the super-user
	 * screen for 2, and does nothing for any other value.
	 */
	private int userPackageType = 0;
	/**
	 * Copies of the owned packages and services from the latest owned-products reply. A reply that
	 * lacks one of the lists leaves the earlier copy in place.
	 */
	private List<UserPackageInfoNew> PackageInfoNew = new ArrayList<UserPackageInfoNew>();
	private List<UserBaseServiceInfoNew> ServiceInfoNew = new ArrayList<UserBaseServiceInfoNew>();
	@Override
	protected void receiveMessage(Message msg)
	{
		// The progress dialog is dismissed only by the package list reply, the request that shows
		// it.
		if (msg.what == MESSAGE_all)
		{
			cancelProgressDialog();
			//所有服务
			JsonResult jr = (JsonResult) msg.obj;
			// A reply with a non-200 status shows its message with the code appended, such as
			// "text [500]". A null reply shows nothing.
			if (jr != null && jr.status == 200)
			{
				Log.d("buylog","All package ============"+jr.data);
				createProduct(msg);
			} else if (jr != null)
			{
				showMessage(jr.message + "[" + jr.status + "]");
			}
		}else if(msg.what == MESSAGE_MYPACKAGES){
			//获取当前用户所有的包服务信息
			myPackage(msg);
		}else if(msg.what == MESSAGE_share){
			// Only a 200 reply with data changes userPackageType. Any other reply keeps the
			// earlier value.
			JsonResultFinal<SubUserPackageInfo> jr = (JsonResultFinal<SubUserPackageInfo>) msg.obj;
			if(jr != null && jr.status == 200 && jr.oData != null)
			{
				SubUserPackageInfo info = jr.oData;
					if (info != null) {
						userPackageType = info.getUserPackageType();
						updateView();
					}
			}
		}
	}
	private NetWorkManagerRequest netWorkRequest;
	/**
	 * Sends nothing unless the login check passes. It creates the request object lazily and shares
	 * it with requestData.
	 */
	private void initMyOrderPackages()
	{
		if (BaseUtil.checkLoginedValidate(PackageBuyActivity.this))
		{
			if (request == null)
			{
				request = new PackageBusinessRequestNew(this);
			}
			request.getUserProduct(MESSAGE_MYPACKAGES);
		}
	}
	/**
	 * Both requests go out each time the screen returns to the front, so the header is rebuilt
	 * after purchases made elsewhere.
	 */
	@Override
	protected void onResume() {
		initMyOrderPackages();
		requestUserAccount();
		super.onResume();
	}
	String vipName;
	/**
	 * Resets the header to the non-member wording, then scans the owned services for one whose app
	 * is "xiaoyulian". Each match overwrites the name, end date, banner and description, so the
	 * last match in the list wins. A reply that isn't 200, or has no data, leaves the header
	 * unchanged.
	 */
	private void myPackage(Message msg) {
		JsonResultFinal<UserPackages> jrf = (JsonResultFinal<UserPackages>) msg.obj;
		if (jrf != null && jrf.status == 200) {
			// Cleared on any 200 reply, even one without data, so it then stays empty.
			userPackages.clear();
			UserPackages userPackage = jrf.oData;
			if (userPackage != null) {
				userPackages.add(userPackage);
				if (userPackage.getAllPackages() != null) {
					PackageInfoNew.clear();
					PackageInfoNew.addAll(userPackage.getAllPackages());	
				}
				
				if (userPackage.getAllServices() != null) {
					ServiceInfoNew.clear();
					ServiceInfoNew.addAll(userPackage.getAllServices());
				}
				
				// The default text is set before the scan, so a user without a matching service
				// sees the non-member wording.
				if(menberTt!=null){
					menberTt.setText("瞧，你还不是会员，到下面选择购买吧。");
				}
				if(descriptionTt!=null){
					descriptionTt.setText("(会员上网：极速、安全)");
				}
				if (userPackage.getAllServices() != null) {
				for(int i=0;i<userPackage.getAllServices().size();i++){
					if(userPackage.getAllServices().get(i).getServiceInfo()!=null){
						if(userPackage.getAllServices().get(i).getServiceInfo().getApp()!=null){
							if(userPackage.getAllServices().get(i).getServiceInfo().getApp().equals("xiaoyulian")){
								long nowtime=System.currentTimeMillis();
								vipName=userPackage.getAllServices().get(i).getServiceInfo().getName();
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
								// The end time is in seconds and Date expects milliseconds, so
								// 86400 seconds becomes 86,400,000 ms.
								Date date = new Date(userPackage.getAllServices().get(i).getEndTime()*1000L);
								endtime = dateFormat.format(date);
								Log.d("", "endtime=="+dateFormat.format(Long.valueOf(userPackage.getAllServices().get(i).getEndTime())));
								Log.d("", "servise ==service=="+userPackage.getAllServices().get(i).getServiceInfo());
								Log.d("", "vipname===="+vipName);
								if(menberTt!=null){
									menberTt.setText(""+vipName);
								}
								// Chooses the banner by the exact membership name. Any name other
								// than the three listed gets the vip2 banner.
								if(vipName.equals("高级会员")){
									headerIconIv.setBackgroundResource(R.drawable.packagebuy_banner_vip5);
								}else if(vipName.equals("中级会员")){
									headerIconIv.setBackgroundResource(R.drawable.packagebuy_banner_vip4);
								}else if(vipName.equals("初级会员")){
									headerIconIv.setBackgroundResource(R.drawable.packagebuy_banner_vip3);
								}else{
									headerIconIv.setBackgroundResource(R.drawable.packagebuy_banner_vip2);
								}
								if(descriptionTt!=null){
									descriptionTt.setText("你享有无限上网的权限");
								}
								Log.d("", "1endtime====="+userPackage.getAllServices().get(i).getEndTime()*1000L);
								Log.d("", "nowtiem====="+nowtime);
							}
						}
					}
				}
				}
			}
		}

	}

	/**
	 * initView must run before the requests so the adapter and header views exist when a reply
	 * arrives. Any earlier registration for this name is removed before the observer is added
	 * again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_buy);
		initNavigationBar();
		initView();
		requestData();
		requestUserAccount();
		getNotificationCenter().removeObserver(this, "notification_buyok");
		getNotificationCenter().addObserver(this, "notification_buyok", "onBuyok");//收到购买成功通知，finish掉当前的activity
	}

	/**
	 * Named by the string "onBuyok" in onCreate's addObserver call, so a rename breaks the link.
	 */
	public void onBuyok(Object object)
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes every registration this activity holds, not just "notification_buyok".
		getNotificationCenter().removeObserver(this);
	}

	private void initNavigationBar()
	{
		getTopBarHandler().setMidTitle("会员购买");
	}

	private void initView()
	{
		// The header is as wide as the screen and 120dp tall. It becomes list row 0, which is why
		// onItemClick subtracts one from the position.
		int width = ScreenUtility.getSreenWidth(this);
		headerView = View.inflate(this, R.layout.package_buy_header, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				ScreenUtility.dip2px(this, 120));
		headerView.setLayoutParams(params);

		headerIconIv = (ImageView) headerView.findViewById(R.id.headerIcon);
		accountTt = (TextView) headerView.findViewById(R.id.account);
		balanceTt = (TextView) headerView.findViewById(R.id.balance);
		menberTt = (TextView) headerView.findViewById(R.id.menber);
		descriptionTt = (TextView) headerView.findViewById(R.id.description);
		accountTt.setText(getSetting().getAccount());
		accountTt.setOnClickListener(this);
		// The balance comes from the stored settings, and none of the replies handled here refresh
		// it.
		balanceTt.setText("余额：" + getSetting().getBalance());

		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		// The header is added before setAdapter, the order older ListView versions require.
		listView.addHeaderView(headerView);
		adapter = new PackageBuyAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}

	/**
	 * Called after a sharing reply. The body is empty, so the new userPackageType only takes
	 * effect on the next account tap.
	 */
	private void updateView() {
	}
	private void requestUserAccount() {
		if (netWorkRequest == null) {
			netWorkRequest = new NetWorkManagerRequest(this);
		}

		netWorkRequest.sharePackageInfo(MESSAGE_share);
	}
	private void requestData()
	{
		if (request == null)
		{
			request = new PackageBusinessRequestNew(this);
		}
		// The dialog shown here is dismissed in receiveMessage when the MESSAGE_all reply arrives.
		showProgressDialog(null, "加载中...");
		request.getServicePackages(MESSAGE_all);
	}

	/**
	 * Groups each array by brand. It takes the last remaining item, walks the rest backwards to
	 * pull out every item with the same brand, sorts that group by sort and appends it. For
	 * example, packages [A1(a), B1(b), A2(a)] first yield group [A2, A1] in sort order, then [B1].
	 */
	private void createProduct(Message msg)
	{
		JsonResult jr = (JsonResult) msg.obj;
		if (jr != null && jr.status == 200)
		{
			JSONObject jo = (JSONObject) jr.data;
			if (jo != null)
			{
				// The list is emptied before parsing. Packages and services sit in separate try
				// blocks, so a failure in one still lets the other load.
				list.clear();
				try
				{
					JSONArray PackageArray = jo.getJSONArray("allPackages");
					@SuppressWarnings("unchecked")
					List<PackageInfo> packageList = (List<PackageInfo>) JSONHelper
							.parseCollection(PackageArray, List.class,
									PackageInfo.class);
					if (packageList != null && packageList.size() > 0)
					{		
						while(packageList.size()>0){
							List<PackageInfo> subList = new ArrayList<PackageInfo>();
							PackageInfo packageInfo = packageList.get(packageList.size() - 1);
							subList.add(packageInfo);
							// Items are removed as they join a group, so the while loop ends once
							// every item has been placed.
							packageList.remove(packageInfo);
							
							if(packageList.size()>0){
								// The scan walks backwards so a removal only shifts indices that
								// have already been visited.
								for(int i = packageList.size()-1;i >=0;i--){
									PackageInfo temp = packageList.get(i);
									// A null brand throws here. The empty catch below then drops
									// every package group not yet appended.
									if(temp.getBrand().equals(packageInfo.getBrand())){
										subList.add(temp);
										packageList.remove(temp);
									}
								}
							}
							
							Comparator comp = new SortComparator();
							Collections.sort(subList,comp);
							
							list.addAll(subList);
						}
					}
				} catch (Exception e)
				{
				}
				try
				{
					// Missing "allServices" throws, and the catch leaves the list with packages
					// only.
					JSONArray ServiceArray = jo.getJSONArray("allServices");
					@SuppressWarnings("unchecked")
					List<ServiceInfo> serviceList = (List<ServiceInfo>) JSONHelper
							.parseCollection(ServiceArray, List.class,
									ServiceInfo.class);
					if (serviceList != null && serviceList.size() > 0)
					{
						
						while(serviceList.size()>0){
							List<ServiceInfo> subList = new ArrayList<ServiceInfo>();
							ServiceInfo serviceInfo = serviceList.get(serviceList.size() - 1);
							subList.add(serviceInfo);
							serviceList.remove(serviceInfo);
							
							if(serviceList.size()>0){
								for(int i = serviceList.size()-1;i >=0;i--){
									ServiceInfo temp = serviceList.get(i);
									
									
									if(temp.getBrand().equals(serviceInfo.getBrand())){
										subList.add(temp);
										serviceList.remove(temp);
									}
								}
							}
							
							for(int i=0;i<serviceList.size();i++){
								Log.d("", "numer===="+serviceInfo.getNumber());
							}
						
							
							Comparator comp = new SortComparator();
							Collections.sort(subList,comp);
							
							list.addAll(subList);
						}
					}
				} catch (Exception e)
				{
				}
				
			}
		}
		// Runs on any reply, so the list is redrawn with whatever list now holds.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Sends buyServiceType 0 whether the tapped item was a package or a service.
	 */
	public void reportPackgeUselog(long packgeId,String productname){
		ReportManagerRequest request=new ReportManagerRequest(PackageBuyActivity.this);
		int buyServiceType=0;
		request.packgeUselog(buyServiceType, packgeId, productname);
	}

	/**
	 * Renders list as rows. Each row keeps its views in a Model stored as the tag, so reused rows
	 * skip the findViewById lookups.
	 */
	public class PackageBuyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = View
						.inflate(parent.getContext(), R.layout.package_buy_item, null);
				Model model = new Model();
				model.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
				model.nameTt = (TextView) convertView.findViewById(R.id.name);
				model.needpayTt = (TextView) convertView
						.findViewById(R.id.needpay);
				model.payTt = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(model);
			}
			Model model = (Model) convertView.getTag();
			Object object = list.get(position);
			String[] ss = { "与时间无关", "秒", "分钟", "小时", "天", "周", "个月", "年" };
			// Any object that isn't a PackageInfo is cast to ServiceInfo, which holds because
			// createProduct adds only these two types.
			if (object instanceof PackageInfo)
			{
				PackageInfo packageInfo = (PackageInfo) object;
				model.nameTt.setText(packageInfo.getName());
				// The amount due and the list price are each shown as "￥", the amount and the
				// currency string. For example, needPay 9.9 with currency "CNY" shows "￥9.9CNY".
				model.needpayTt.setText("￥" + packageInfo.getNeedPay()
						+ packageInfo.getCurrency());
				model.payTt.setText("￥" + packageInfo.getPrice()
						+ packageInfo.getCurrency());
				// The icon is chosen by exact name. These icons (vip4 down to vip1) differ from
				// the header banners myPackage picks for the same names.
				if(packageInfo.getName().equals("高级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip4);
				}else if(packageInfo.getName().equals("中级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip3);
				}else if(packageInfo.getName().equals("初级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip2);
				}else{
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip1);
				}
				
			} else
			{
				ServiceInfo serviceInfo = (ServiceInfo) object;
				model.nameTt.setText(serviceInfo.getName());
				model.needpayTt.setText("￥" + serviceInfo.getNeedPay()
						+ serviceInfo.getCurrency());
				model.payTt.setText("￥" + serviceInfo.getPrice()
						+ serviceInfo.getCurrency());
				if(serviceInfo.getName().equals("高级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip4);
				}else if(serviceInfo.getName().equals("中级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip3);
				}else if(serviceInfo.getName().equals("初级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip2);
				}else{
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip1);
				}
			}
			return convertView;
		}

		public class Model
		{
			public ImageView iconIv;
			public TextView nameTt;
			public TextView needpayTt;
			public TextView payTt;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only the account text in the header has this listener.
			case R.id.account:
				Intent intent;
				if(userPackageType == 1)
				{
					intent = new Intent(this,SubUserListAC.class);
					startActivity(intent);
				}else if(userPackageType == 2)
				{
					intent = new Intent(this,SuperUserAC.class);
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// 列表第一行是头部视图
		int pos = position - 1;
		if (pos < 0 || list == null || list.size() == 0)
		{
			return;
		}
		Object object = list.get(pos);
		// The login check comes after the item is looked up. If it fails, nothing is reported and
		// no order screen opens.
		if (!BaseUtil.checkLoginedValidate(PackageBuyActivity.this))
		{
			return;
		}
		Bundle bundle = new Bundle();
		if (object instanceof PackageInfo)
		{
			PackageInfo tempInfo = (PackageInfo) object;
			//包服务
			bundle.putInt("buyservicetype", 1);
			// The id is passed to the order screen as a string, not a number.
			bundle.putString("packageid", tempInfo.getId() + "");
			bundle.putString("packagename", tempInfo.getName());
			bundle.putString("packageintro", tempInfo.getIntro());
			bundle.putDouble("packageneedpay", tempInfo.getNeedPay());
			bundle.putString("currency", tempInfo.getCurrency());
			bundle.putInt("defaulttimeadd", tempInfo.getDefaultTimeAdd());
			bundle.putBoolean("defaultautopay", tempInfo.getDefaultAutoPay());
			reportPackgeUselog(tempInfo.getId(), tempInfo.getName());
		} else if (object instanceof ServiceInfo)
		{
			ServiceInfo tempInfo = (ServiceInfo) object;
			//服务
			bundle.putInt("buyservicetype", 2);
			bundle.putString("packageid", tempInfo.getId() + "");
			bundle.putString("packagename", tempInfo.getName());
			bundle.putString("packageintro", tempInfo.getIntro());
			bundle.putDouble("packageneedpay", tempInfo.getNeedPay());
			bundle.putString("currency", tempInfo.getCurrency());
			bundle.putBoolean("monthly", tempInfo.getMonthly());
			bundle.putInt("defaulttimeadd", tempInfo.getDefaultTimeAdd());
			bundle.putBoolean("defaultautopay", tempInfo.getDefaultAutoPay());
			bundle.putInt("attr1", tempInfo.getAttr1());
			bundle.putString("recmdText", tempInfo.getRecmdText());
			reportPackgeUselog(tempInfo.getId(), tempInfo.getName());
		}else{
			showMessage("无法购买");
			return;
		}
		
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Orders items by ascending sort, so sorts 3 and 1 give 2 and the item with sort 1 comes
	 * first. It casts both arguments to the type of the first, which holds because each group
	 * contains one type only.
	 */
	public class SortComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			if(lhs instanceof ServiceInfo){
				ServiceInfo left = (ServiceInfo) lhs;
				ServiceInfo right = (ServiceInfo) rhs;
				return left.getSort() - right.getSort();
			}else{
				PackageInfo left = (PackageInfo) lhs;
				PackageInfo right = (PackageInfo) rhs;
				return left.getSort() - right.getSort();
			}
		}
		
	}
}
