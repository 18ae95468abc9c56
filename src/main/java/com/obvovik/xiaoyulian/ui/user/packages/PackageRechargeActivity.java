/*
 * Shows the user's balance and arrears, accepts a recharge card password typed or scanned, submits
 * it, and lists the packages and services the user can buy. Each server call is made with a
 * message code, and its result comes back through receiveMessage, which dispatches on msg.what.
 * Balance and arrears are stored in the shared Setting and read back by updateView, so each
 * handler writes Setting first and then calls updateView. After a successful recharge, a settle
 * request (MESSAGE_repay) may trigger requestData again, which refreshes the balance, the credit
 * and the package list. The text-watcher methods share fields that regroup the password into
 * blocks of four characters as the user types.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKPayManager;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpButton;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.IntegralTaskRequest;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.dataservice.PaymentManagerRequest;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.PackageInfo;
import com.obvovik.xiaoyulian.model.ServiceInfo;
import com.obvovik.xiaoyulian.setting.Setting;
import com.obvovik.xiaoyulian.ui.user.about.CustomerSupportActivity;
import com.obvovik.xiaoyulian.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageRechargeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
														View.OnClickListener, TextWatcher,JpButton.onClickJpButtonListener {
	/**
	 * Replaced on every balance query or recharge, after closing the previous one, so at most one
	 * payment request is held at a time.
	 */
	private PaymentManagerRequest request;
	private PackageBusinessRequestNew packageRequest;
	private ReportManagerRequest reportRequest;
	private TextView balanceTt;
	private TextView arrearsTt;
	private EditText secretEt;
	private ImageView sweepIv;
	private ImageView operateIv;
	private Button clearBt;
	private ImageView helpIv;
	private LinearLayout buy_help,buy_buy;
	private ListView listView;
	private PackageBuyAdapter adapter;
	/**
	 * Holds PackageInfo and ServiceInfo objects mixed together; the adapter, the comparator and
	 * onItemClick all branch on the runtime type.
	 */
	private List<Object> list = new ArrayList<Object>();
    /**
     * Result codes for the async requests: 2020 balance, 2021 recharge, 2022 package list, 2023
     * credit and 2024 settle. receiveMessage tells replies apart by these values, so they must
     * stay distinct from each other and from MSG_PAYINTEGRAL.
     */
    private final int MESSAGE_balance = 2020;
    private final int MESSAGE_recharge = MESSAGE_balance+1;
    private final int MESSAGE_all = MESSAGE_recharge+1;
    private final int MESSAGE_userCredit = MESSAGE_all+1;
    private final int MESSAGE_repay = MESSAGE_userCredit+1;
    private IntegralTaskRequest requestPay = null;
    final private int MSG_PAYINTEGRAL = 1250;


	
	/**
	 * Seconds since the epoch at onCreate. onPause reports the time elapsed since this value, so
	 * each pause reports the total time since creation, not since the last resume.
	 */
	private long startTime = 0;
	private Button btnOpinion = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_recharge);
		startTime = System.currentTimeMillis()/1000;
		initData();
		initNavigationBar();
		// initView must run before updateView and requestData, because both write to the views it
		// looks up.
		initView();
		updateView();
		requestData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(reportRequest == null) reportRequest = new ReportManagerRequest(this);
		// Reports the seconds spent on the screen, for example 30 when paused 30 seconds after
		// onCreate.
		reportRequest.functionUsetime(0,"002-003-062", System.currentTimeMillis()/1000 - startTime);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer added in initData, so the notification center does not keep
		// calling a finished activity.
		getApp().getNotificationCenter().removeObserver(this);
	}
	
	@Override
	protected void receiveMessage(android.os.Message msg) {
		if(msg.what == MESSAGE_recharge)
		{
			cancelProgressDialog();
			@SuppressWarnings("unchecked")
			JsonResultFinal<SDKPayManager.TradeEx> jrf = (JsonResultFinal<SDKPayManager.TradeEx>) msg.obj;
			if(jrf!=null&&jrf.status ==200)
			{
                if(jrf.oData instanceof SDKPayManager.ObvivexCardTradeEx){
                    SDKPayManager.ObvivexCardTradeEx cardTradEx = (SDKPayManager.ObvivexCardTradeEx) jrf.oData;
                    // Status 2048 is the branch that clears the password, shows the success
                    // dialog, stores the new balance, settles credit, requests points for the
                    // amount and reveals the purchase list.
                    if(cardTradEx!=null&&cardTradEx.getStatus ()==2048)
                    {
                        secretEt.setText("");
                        showDialogforMessage(this, true,
                                jrf.status, "充值成功\n您的充值金额为: "+cardTradEx.getWorth ()+"元, 您的当前余额为: "+cardTradEx.getBalance ()+"元，请留意您小鱼币状态。");
                        getSetting().setBalance(""+cardTradEx.getBalance());
                        updateView();
                        requestRepay();
                        // The amount is truncated to int for the points request, so 50.0 sends 50
                        // and 9.9 sends 9.
                        requestPayIntegral((int)cardTradEx.getWorth());
                        updatebuy ();
                        getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
                    } else if(cardTradEx!=null&&cardTradEx.getStatus ()==0)
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "未知原因");
                    } else if(cardTradEx!=null&&cardTradEx.getStatus ()==1)
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "支付处理中");
                    } else if(cardTradEx!=null&&cardTradEx.getStatus ()==4)
                    {
                        secretEt.setText("");
                        showDialogforMessage(this, true,
                                jrf.status, "支付成功，等待应用系统处理订单");
                        requestRepay();
                        getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
                    }else if(cardTradEx!=null&&cardTradEx.getStatus ()==1024)
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "充值失败:支付失败");
                    } else
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "充值失败:未知原因");
                    }
                }else {
                    SDKPayManager.TradeEx tradEx = jrf.oData;
                    // Unlike the card branch, this success path stores no balance; the balance is
                    // refreshed only if the settle reply later calls requestData.
                    if(tradEx!=null&&tradEx.getStatus ()==2048)
                    {
                        secretEt.setText("");
                        showDialogforMessage(this, false,
                                jrf.status, "充值成功");
                        updatebuy ();
                        requestRepay();
                        getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
                    } else if(tradEx!=null&&tradEx.getStatus ()==0)
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "充值失败:未知原因");
                    } else if(tradEx!=null&&tradEx.getStatus ()==1)
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "支付处理中");
                    } else if(tradEx!=null&&tradEx.getStatus ()==4)
                    {
                        secretEt.setText("");
                        showDialogforMessage(this, true,
                                jrf.status, "支付成功，等待应用系统处理订单");
                        requestRepay();
                        getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
                    }else if(tradEx!=null&&tradEx.getStatus ()==1024)
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "充值失败:支付失败");
                    } else
                    {
                        showDialogforMessage(this, false,
                                jrf.status, "充值失败:未知原因");
                    }
                }
			}else if(jrf!=null&&jrf.message != null)
			{
				showDialogforMessage(this, false, jrf.status, jrf.message+"["+jrf.status+"]");
			}else
			{
				// When there is no result or no message, the dialog is shown with status 10000 in
				// place of a server code.
				showDialogforMessage(this, false, 10000, "充值失败:未知原因");
			}
		}else if(msg.what == MESSAGE_repay)
		{
			cancelProgressDialog();
			JsonResult json =(JsonResult) msg.obj;
			// A null or non-200 settle reply only dismisses the progress dialog and leaves the
			// shown arrears unchanged.
			if(json != null&&json.status == 200)
			{
				JSONObject jo = (JSONObject) json.data;
				if(jo != null)
				{
					try {
						// Nothing is updated unless the reply has a non-null arrears value; the
						// nested check repeats the same test.
						if(jo.has("arrears") && !jo.isNull("arrears"))
						{
							
							if(jo.has("arrears") && !jo.isNull("arrears"))
							{
								getSetting().setArrears(jo.getString("arrears"));
								Log.d("RechargeLog", "arrears=================="+jo.getString("arrears"));
								updateView();
							}
							if(jo.has("haveToRePay") && !jo.isNull("haveToRePay"))
							{
								getSetting().setHaveToRePay(jo.getBoolean("haveToRePay"));
							}
							// Re-requests the balance, credit and package list, so a settle with
							// arrears present refreshes the whole screen.
							requestData();
							getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
						}
					} catch (Exception e) {
						arrearsTt.setText("欠款:  --");
					}
				}else
				{
					arrearsTt.setText("欠款:  --");
				}
			}
		}else if(msg.what == MESSAGE_balance)
		{
			@SuppressWarnings("unchecked")
			JsonResultFinal<SDKPayManager.UserDepositEx> jr = (JsonResultFinal<SDKPayManager.UserDepositEx>)msg.obj;
			if(jr!=null&&jr.status ==200)
			{
				SDKPayManager.UserDepositEx userDepositEx = jr.oData;
				// Locale.US keeps a dot as the decimal separator whatever the device locale, so
				// 12.5 is stored as "12.50".
				String balance = String.format(Locale.US, "%.2f",userDepositEx.getBalance());
				getSetting().setBalance(balance);
				Log.d("RechargeLog", "balance=================="+balance);
                updateView();
			}else
			{
                balanceTt.setText("--");
			}
		}else if(msg.what == MESSAGE_userCredit){
			JsonResult json =(JsonResult) msg.obj;
			if(json != null&&json.status == 200)
			{
				JSONObject jo = (JSONObject) json.data;
				if(jo != null)
				{
					try {
						if(jo.has("arrears") && !jo.isNull("arrears"))
						{
							getSetting().setArrears(jo.getString("arrears"));
							updateView();
						}
					} catch (Exception e) {
						arrearsTt.setText("--");
					}
				}else
				{
					arrearsTt.setText("--");
				}
			}else
			{
				arrearsTt.setText("--");
			}
		}else if(msg.what == MESSAGE_all){
			cancelProgressDialog();
			JsonResult jr = (JsonResult)msg.obj;
			if(jr!=null&&jr.status ==200)
			{
				Log.d("RechargeLog", "All package ============"+jr.data);
				createProduct(msg);
			}else if(jr!=null)
			{
				showMessage(jr.message+"["+jr.status+"]");
			}
		} else if (msg.what == MSG_PAYINTEGRAL) {
			JsonResult obj = (JsonResult) msg.obj;
			JsonResult jr = (JsonResult) msg.obj;
			if (jr == null) {
				showMessage("内部错误！");
			} else if (jr.status != 200) {
				if (!TextUtils.isEmpty(jr.message))
					showMessage(jr.message+"ErrorCode:"+ jr.status);
				else
					showMessage("某个地方出现了错误！ErrorCode:"+ jr.status);
			} else {
				// If data is not a Boolean the cast throws, bl stays false, and no dialog is
				// shown.
				Boolean bl = false;
				try {
					bl = (Boolean) jr.data;
				} catch (Exception e) {
				}
				if (Boolean.TRUE.equals(bl))
				showDialog(4, "小娱提醒", "您已成功获取充值积分！");
			}
		}
	};
	
	private void initData() {
		// Removing before adding keeps a repeated initData from registering the same observer
		// twice. The last argument names the method onBuyok, which is then called by that name.
		getApp().getNotificationCenter().removeObserver(this, "notification_buyok");
		getApp().getNotificationCenter().addObserver(this, "notification_buyok", "onBuyok");
	}
	
	private void initNavigationBar()
	{
		getTopBarHandler().setMidTitle("充值");
        // The right-hand top-bar button opens the consumption records; onClick matches it by the
        // id btn_topmenu_right.
        btnOpinion = getTopBarHandler().setRightButton(R.drawable.btn_bg_2x, "消费记录", this, 60);
		ViewGroup.LayoutParams layoutParams = btnOpinion.getLayoutParams();
        layoutParams.height = ScreenUtility.dip2px(this, 30);
        btnOpinion.setLayoutParams(layoutParams);
        btnOpinion.setTextColor(Color.BLACK);
        btnOpinion.setTextSize(14);
        btnOpinion.setOnClickListener(this);
	}
	
	private void initView()
	{
		balanceTt = (TextView) findViewById(R.id.balance);
		arrearsTt = (TextView) findViewById(R.id.arrears);
		secretEt = (EditText) findViewById(R.id.secret);
		sweepIv = (ImageView) findViewById(R.id.sweep);
		operateIv = (ImageView) findViewById(R.id.operate);
		BackgroundHelper.setBackgroundEffect(operateIv, R.drawable.package_recharge_bar_normal, R.drawable.package_recharge_bar_down);
		clearBt = (Button) findViewById(R.id.clear);
		helpIv = (ImageView) findViewById(R.id.help);
		buy_help = (LinearLayout) findViewById(R.id.buy_help);
		buy_buy = (LinearLayout) findViewById(R.id.buy_buy);
		// The help panel shows at first and the purchase list stays hidden until updatebuy swaps
		// them after a card recharge.
		buy_help.setVisibility(View.VISIBLE);
		buy_buy.setVisibility(View.GONE);
        findViewById(R.id.buytext).setOnClickListener(this);
        findViewById(R.id.buyarrow).setOnClickListener(this);
		secretEt.addTextChangedListener(this);
		operateIv.setOnClickListener(this);
		clearBt.setOnClickListener(this);

		JpButton button = (JpButton)findViewById(R.id.recharge);
		button.setText("充值");
		button.setTextColor(Color.parseColor ("#ffffff"));
		button.hasRadius(true);
		button.setBackgroundColor(Color.parseColor ("#35cdfe"));
		button.setTouchBackgroundColor(Color.parseColor ("#2eb3de"));
		// The text size is given as a dp value converted to pixels.
		button.setTextSize(ScreenUtility.dip2px(this, 20));
		button.setOnClickJpButtonListener(this);
		
		Drawable drawable = getResources().getDrawable(R.drawable.package_recharge_help);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) helpIv.getLayoutParams();
		params.width = ScreenUtility.getSreenWidth(this);
		// Scales the help image's height to keep its aspect ratio at full screen width; for
		// example, a 1080-pixel screen and a 540x300 drawable give 600.
		params.height = (params.width * drawable.getIntrinsicHeight())/drawable.getIntrinsicWidth();
		helpIv.setLayoutParams(params);

		listView = (ListView) findViewById(R.id.list_buy);
		listView.setCacheColorHint(0);
		adapter = new PackageBuyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	private void updateView()
	{
		// Null or empty stored values show "--"; anything else is shown after a currency sign
		// exactly as stored.
		if (getSetting().getBalance() != null
				&& getSetting().getBalance().length() > 0)
			balanceTt.setText("￥"+getSetting().getBalance());
		else
			balanceTt.setText("--");
		if (getSetting().getArrears() != null
				&& getSetting().getArrears().length() > 0)
			arrearsTt.setText("￥"+getSetting().getArrears());
		else
			arrearsTt.setText("--");
	}

	/**
	 * Sends a points-completion request for the recharge amount; the reply returns as
	 * MSG_PAYINTEGRAL.
	 */
	private void requestPayIntegral(int money) {
		
		if (money >= 0) {
			if (requestPay == null)
				requestPay = new IntegralTaskRequest(this);
			final long uid = new Setting(getApplicationContext()).getUserId();
			final long time = System.currentTimeMillis();
			// The identifier is the millisecond time followed by the user id, so a time of 1000
			// and uid 42 give "100042".
			final String identify = String.valueOf(String.valueOf(time) + uid);

			requestPay.sendComplete(MSG_PAYINTEGRAL, String.valueOf(2),
					String.valueOf(money), identify);
		}
	}

	
	private void requestData()
	{
		// The balance is queried only for a logged-in user, while credit and packages are
		// requested in every case.
		if(BaseUtil.checkLoginedValidate (PackageRechargeActivity.this)){
			if (request != null) {
				request.close();
			}
			request = null;
			request = new PaymentManagerRequest(this);
			request.sdkPaymentMy(MESSAGE_balance);
		}
		if(packageRequest == null) packageRequest = new PackageBusinessRequestNew(this);
		packageRequest.getUserCredit(MESSAGE_userCredit);
		packageRequest.getServicePackages(MESSAGE_all);
	}
	private void requestRepay()
	{
		if(packageRequest == null) packageRequest = new PackageBusinessRequestNew(this);
		packageRequest.UserCreditSettle(MESSAGE_repay);
	}
	
	/**
	 * A non-empty password shows the clear button and hides the scan and operate icons; an empty
	 * one does the reverse.
	 */
	private void setHideClearButton()
	{
		if(secretEt.getText().toString().length()>0)
		{
			operateIv.setVisibility(View.GONE);
			sweepIv.setVisibility(View.GONE);
			clearBt.setVisibility(View.VISIBLE);
		}else
		{
			operateIv.setVisibility(View.VISIBLE);
			sweepIv.setVisibility(View.VISIBLE);
			clearBt.setVisibility(View.GONE);
		}
	}
	private void updatebuy(){
		buy_buy.setVisibility(View.VISIBLE);
		buy_help.setVisibility(View.GONE);
	}
	/**
	 * Rebuilds list from the package reply: packages first, then services, each grouped by brand
	 * and sorted within a group.
	 */
	private void createProduct(Message msg){
		JSONArray PackageArray = null;
		List<PackageInfo> packageList = null;
        List<PackageInfo>subList;
		JSONArray ServiceArray = null;
		List<ServiceInfo> serviceList = null;
        PackageInfo packageInfo;
		JsonResult jr = (JsonResult)msg.obj;
		if(jr!=null&&jr.status ==200)
        {
            JSONObject jo = (JSONObject) jr.data;
            if(jo!=null)
            {
                // Cleared only when the reply holds a JSON object; any other reply keeps the old
                // rows.
                list.clear();
                try {
                    PackageArray = jo.getJSONArray("allPackages");
                    packageList = (List) JSONHelper.parseCollection(PackageArray, List.class, PackageInfo.class);
                    if(packageList!=null&&packageList.size()>0){
                        // group packages by brand, each group sorted by its sort value
                        while (packageList.size()>0){
                            int i;
                            subList = new ArrayList<PackageInfo>();
                            // Each pass takes the last remaining item, gathers every item with the
                            // same brand, and removes them from the pool. Brands [A, B, A] give
                            // the group [A at index 2, A at index 0] first, then [B]. Scanning
                            // backwards keeps the lower indices valid while items are removed.
                            packageInfo = packageList.get (packageList.size ()-1);
                            subList.add (packageInfo);
                            packageList.remove (packageInfo);
                            if(packageList.size ()>0){
                                for(i = packageList.size ()-1;i>=0;i--){
                                    PackageInfo temp = packageList.get (i);
                                    if(temp.getBrand ().equals (packageInfo.getBrand ())){
                                        subList.add (temp);
                                        packageList.remove (temp);
                                    }
                                }
                            }
                            Comparator comp = new SortComparator();
                            // Sorts the group ascending by its sort value before appending it.
                            Collections.sort(subList, comp);
                            list.addAll (subList);
                        }

                    }

                } catch (Exception e) {

                }
                try {

                    ServiceArray = jo.getJSONArray("allServices");
                    serviceList = (List) JSONHelper.parseCollection(ServiceArray, List.class, ServiceInfo.class);
                    if(serviceList!=null&&serviceList.size()>0){
                        while (serviceList.size()>0){
                            int i;
                            List<ServiceInfo> serviceSubList = new ArrayList<ServiceInfo>();
                            ServiceInfo serviceInfo = serviceList.get (serviceList.size ()-1);
                            serviceSubList.add (serviceInfo);
                            serviceList.remove (serviceInfo);

                            if(serviceList.size ()>0){
                                for(i = serviceList.size ()-1;i>=0;i--){
                                    ServiceInfo temp = serviceList.get (i);
                                    if(temp.getBrand ().equals (serviceInfo.getBrand ())){
                                        serviceSubList.add (temp);
                                        serviceList.remove (temp);
                                    }
                                }
                            }
                            Comparator comp = new SortComparator();
                            Collections.sort(serviceSubList, comp);
                            list.addAll (serviceSubList);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
            LinearLayout.LayoutParams d = (LinearLayout.LayoutParams) listView.getLayoutParams();
            // Sizes the list to fit every row, 70 dp each plus 20 pixels; if dip2px returns 140,
            // three rows give 440 pixels.
            d.height = list.size()*ScreenUtility.dip2px(this, 70)+20;
            listView.setLayoutParams(d);

        }

	}
	/**
	 * Called through the notification center when a purchase finishes, and closes this screen.
	 */
	public void onBuyok(Object object) {
		finish();
	}
	
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.operate:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
            // Launches the scanner with request code 0; onActivityResult reads its text into the
            // password field.
            startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.clear:
			secretEt.setText("");
			setHideClearButton();
			break;
            case R.id.buyarrow:
            case R.id.buytext:{
                Intent intent = new Intent(PackageRechargeActivity.this, CustomerSupportActivity.class);
                startActivity(intent);
                break;
            }
		// Besides opening the records screen, it reports the use of this function.
		case R.id.btn_topmenu_right: {
                Intent intent = new Intent(PackageRechargeActivity.this, UserRecordsActivity.class);
                startActivity(intent);
                if(reportRequest == null) reportRequest = new ReportManagerRequest(this);
                reportRequest.functionUse(0,"002-007-039");
                break;
		}
		default:
			break;
		}
	}
	public void onClick(JpButton button) {
		if (button.getId() ==R.id.recharge) {
			// Spaces added by the formatter are stripped, so "1234 5678 9012 3456 7890" passes the
			// check as 20 characters; only 14 or 20 characters are sent.
			String password = secretEt.getText().toString().replaceAll(" ", "");
			if(password.trim().length() == 20 || password.trim().length() == 14)
			{
				if (request != null) {
					request.close();
				}
				request = null;
				request = new PaymentManagerRequest(this);
				showProgressDialog("", "正在充值...");
				request.sdkRecharge(MESSAGE_recharge, password);
			}else
			{
                showMessage("请输入有效充值卡密码");
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. The request code is not checked, so any result with that code
		// is read for a "result" extra.
		if (resultCode == -1)
		{
			String scanResult=data.getExtras().getString("result");
			secretEt.setText(scanResult);
			setHideClearButton();
		}
	}
	
	/**
	 * Appends the new text to buffer, which beforeTextChanged just emptied. A reformat is marked
	 * only when the length changed, the text is longer than three characters, and no reformat is
	 * already running.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setHideClearButton();
		onTextLength = s.length();
		buffer.append(s.toString());
		if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
			isChanged = true;
		} else
			isChanged = false;
	}

	/**
	 * Records the old length and counts its spaces, so afterTextChanged can shift the cursor by
	 * the number of spaces added.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		beforeTextLength = s.length();
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		konggeNumberB = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ')
				konggeNumberB++;
		}
	}

	private int beforeTextLength = 0;
	private int onTextLength = 0;
	private boolean isChanged = false;
	private int location = 0;
	private StringBuffer buffer = new StringBuffer();
	private char[] tempChar;
	private int konggeNumberB = 0;

	// regroups the card password into blocks of four separated by spaces
	public void afterTextChanged(Editable s) {
		// setText below re-enters the watcher while isChanged is still true, so the nested
		// onTextChanged resets it to false and the nested afterTextChanged skips reformatting.
		if (isChanged) {
			location = secretEt.getSelectionEnd();
			int index = 0;
			// Removes every space first, so the text is regrouped from bare characters however it
			// was edited.
			while (index < buffer.length()) {
				if (buffer.charAt(index) == ' ') {
					buffer.deleteCharAt(index);
				} else {
					index++;
				}
			}
			index = 0;
			int konggeNumberC = 0;
			while (index < buffer.length()) {
				// The positions count the spaces already inserted, which gives groups of four;
				// "123456789" becomes "1234 5678 9" with two spaces added.
				if (index == 4 || index == 9 || index == 14 || index == 19) {
					buffer.insert(index, ' ');
					konggeNumberC++;
				}
				index++;
			}

			// When spaces were added, the cursor moves right by the difference; for example, one
			// space before and two after moves it by one.
			if (konggeNumberC > konggeNumberB) {
				location += (konggeNumberC - konggeNumberB);
			}

			tempChar = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), tempChar, 0);
			String str = buffer.toString();
			// Clamps the cursor to the new text, because deletions can leave it past the end.
			if (location > str.length()) {
				location = str.length();
			} else if (location < 0) {
				location = 0;
			}

			secretEt.setText(str);
			Editable etable = secretEt.getText();
			Selection.setSelection(etable, location);
			isChanged = false;
		}
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are opened only for a logged-in user; otherwise the click is ignored.
		if (position < 0 || list == null || list.size() == 0)
			return;
		Object object = list.get(position);
		if(BaseUtil.checkLoginedValidate (PackageRechargeActivity.this)){
			Bundle bundle = new Bundle();
			if(object instanceof PackageInfo) {
				PackageInfo tempInfo = (PackageInfo) object;
				// buyservicetype is 1 for a package and 2 for a service; services also carry
				// monthly, attr1 and recmdText.
				bundle.putInt("buyservicetype", 1);
				bundle.putString("packageid", "" + tempInfo.getId());
				bundle.putString("packagename", tempInfo.getName());
				bundle.putString("packageintro", tempInfo.getIntro());
				bundle.putDouble("packageneedpay", tempInfo.getNeedPay());
				bundle.putString("currency", tempInfo.getCurrency());
				bundle.putInt("defaulttimeadd", tempInfo.getDefaultTimeAdd());
				bundle.putBoolean("defaultautopay", tempInfo.getDefaultAutoPay());
			}else if(object instanceof ServiceInfo) {
				ServiceInfo tempInfo = (ServiceInfo) object;
				bundle.putInt("buyservicetype", 2);
				bundle.putString("packageid", "" + tempInfo.getId());
				bundle.putString("packagename", tempInfo.getName());
				bundle.putString("packageintro", tempInfo.getIntro());
				bundle.putDouble("packageneedpay", tempInfo.getNeedPay());
				bundle.putString("currency", tempInfo.getCurrency());
				bundle.putBoolean("monthly", tempInfo.getMonthly());
				bundle.putInt("defaulttimeadd", tempInfo.getDefaultTimeAdd());
				bundle.putBoolean("defaultautopay", tempInfo.getDefaultAutoPay());
				bundle.putInt("attr1", tempInfo.getAttr1());
				bundle.putString("recmdText", tempInfo.getRecmdText());
			}else
			{
				showMessage("无法购买");
				return;
			}
			
			Intent intent = new Intent(PackageRechargeActivity.this, OrderActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else
		{
			return;
		}
	}
	
	/**
	 * Orders ascending by sort value and picks the cast from the type of lhs, so both arguments
	 * must be of the same type, as each brand group is.
	 */
	public class SortComparator implements Comparator {
        public int compare (Object lhs,Object rhs){
	           if(lhs instanceof ServiceInfo){
		                ServiceInfo a = (ServiceInfo) lhs;
		                ServiceInfo b = (ServiceInfo) rhs;
		                return a.getSort()-b.getSort();
	            }else{
		                PackageInfo a = (PackageInfo) lhs;
		                PackageInfo b = (PackageInfo) rhs;
		                return a.getSort()-b.getSort();
	            }
	      }
    }
	
	public class PackageBuyAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the Model holder stored as the view tag, so the child views
		 * are looked up only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.package_buy_item, null);
				Model model = new Model();
				model.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
				model.nameTt = (TextView) convertView.findViewById(R.id.name);
				model.needpayTt = (TextView) convertView.findViewById(R.id.needpay);
				model.payTt = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(model);
			}
			Model model = (Model) convertView.getTag();
			Object object = list.get(position);
			String[] ss = {"与时间无关","秒","分钟","小时","天","周","个月","年"};
			// Any item that is not a PackageInfo is cast to ServiceInfo, which relies on list
			// holding only these two types.
			if(object instanceof PackageInfo) {
				PackageInfo packageInfo = (PackageInfo) object;
				model.nameTt.setText(packageInfo.getName());
				model.needpayTt.setText("￥"+packageInfo.getNeedPay()+packageInfo.getCurrency());
				model.payTt.setText("￥"+packageInfo.getPrice()+packageInfo.getCurrency());
				// The icon is picked by matching the name exactly against three membership tiers;
				// any other name gets the default icon.
				if(packageInfo.getName().equals("高级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip4);
				}else if(packageInfo.getName().equals("中级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip3);
				}else if(packageInfo.getName().equals("初级会员")){
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip2);
				}else{
					model.iconIv.setBackgroundResource(R.drawable.icon_buy_vip1);
				}
			} else {
				ServiceInfo serviceInfo = (ServiceInfo) object;
				model.nameTt.setText(serviceInfo.getName());
				model.needpayTt.setText("￥"+serviceInfo.getNeedPay()+serviceInfo.getCurrency());
				model.payTt.setText("￥"+serviceInfo.getPrice()+serviceInfo.getCurrency());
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

		/**
		 * Caches a row's child views so getView does not look them up again on every bind.
		 */
		public class Model {
			public ImageView iconIv;
			public TextView nameTt;
			public TextView needpayTt;
			public TextView payTt;
		}
	}	
}
