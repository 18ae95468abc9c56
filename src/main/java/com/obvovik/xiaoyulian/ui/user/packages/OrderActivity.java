/*
 * Shows a purchase confirmation screen for a package or service: launch extras choose the package,
 * its name picks the banner and icon images, and an order request is sent at once. The server
 * reply arrives in receiveMessage under MESSAGE_ORDER. It stores the order id, amount and payment
 * arguments, shows the validity period and price, and reveals the confirmation section. The buy
 * button then copies the order and launch data into extras for SubscribeActivity. Notifications
 * can close the screen from outside, and the time spent in the foreground is reported each time it
 * pauses.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpButton;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.OrderNew;
import com.obvovik.xiaoyulian.ui.Dialog_hint;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class OrderActivity extends BaseActivity implements View.OnClickListener, JpButton.onClickJpButtonListener{
	
	private ImageView iconIv;
	/**
	 * Launch extras, kept so the buy click can copy package and sale details forward after the
	 * order reply.
	 */
	private Bundle mbBundle = null;
	private LinearLayout ll_orderok;
	
	private TextView otxt_endtime;
	private TextView otxt_needpay;
	private TextView otxt_packagename;
	private ImageView order_topimage;
	private String recmdText;

	private String packageId = null;
	private Boolean isAutoPay;
	private int buyservicetype = 0;
	/**
	 * Set only by a successful order reply; while null, the buy button shows the parameter error
	 * instead of continuing.
	 */
	private String orderId = null;
	private double needPay = 0;
	private String args = null;
	private String payCallback = null;
	private int attr1 = 0;
	private boolean isFromPackageDetail = false;

	private PackageBusinessRequestNew packageBusinessRequestNew = null;
	/**
	 * The message code passed with either order request, so receiveMessage can match the reply to
	 * that request.
	 */
	private final int MESSAGE_ORDER = 1001;

	private ReportManagerRequest reportManagerRequest = null;
	public void FunctionUsetime(String funcode,long usetime){
		if(reportManagerRequest == null){
			reportManagerRequest = new ReportManagerRequest(this);
		}
		reportManagerRequest.functionUsetime(0, funcode, usetime);
	}
	/**
	 * Foreground start in whole seconds, set in onResume and read in onPause.
	 */
	long startTime = 0L;;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_new);
		
        getTopBarHandler();
        
        getTopBarHandler().setMidTitle("购买");
		
		// initViews must run first because getExtras writes text and backgrounds into the views it
		// looks up. getExtras must come before the request because it sets packageId and
		// buyservicetype.
		initViews();
		getExtras();
		initPackageBuinessRequest();
		
		// Each observer is removed before it is added, which keeps one registration per
		// notification name. The names given match the public methods closeOrder and onBuyok.
		getNotificationCenter().removeObserver(this, "notification_closeorder");
		getNotificationCenter().addObserver(this, "notification_closeorder", "closeOrder");
		
		getNotificationCenter().removeObserver(this, "notification_buyok");
		getNotificationCenter().addObserver(this, "notification_buyok", "onBuyok");
	}
	
	public void onBuyok(Object obj){
		finish();
	}
	
	@Override
    protected void onResume() {  
        super.onResume();  
        startTime = System.currentTimeMillis()/1000;  
    }
    
    @Override
    protected void onPause() {  
        super.onPause();  
        // Both times are in seconds, so resuming at 100 and pausing at 130 reports 30.
        long endTime = System.currentTimeMillis()/1000;  
        long remainTime = endTime-startTime;  
        FunctionUsetime("002-003-063", remainTime);
    }  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		getNotificationCenter().removeObserver(this);
	}

	@Override
	protected void receiveMessage(Message msg) {
		
		if (msg.what == MESSAGE_ORDER){
			
			cancelProgressDialog();
			
			@SuppressWarnings("unchecked")
			JsonResultFinal<OrderNew> jrf = (JsonResultFinal<OrderNew>) msg.obj;
			// Only status 200 with a non-null payload counts as success. Any other status shows
			// the server message with the status in brackets, such as "message[500]". Every
			// failure dialog ends the screen when it is confirmed.
			if (jrf!=null && jrf.status==200){
				OrderNew orderNew = (OrderNew) jrf.oData;
				if (orderNew!=null){
					
					orderId = orderNew.getId()+"";
					needPay = orderNew.getNeedPay();
					args = orderNew.getPayArgs();
					payCallback = orderNew.getPayCallback();

					SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy/MM/dd");
			        // The times are multiplied by 1000 to get the milliseconds Date expects, and
			        // the L suffix keeps the product in long arithmetic. For example, a createTime
			        // of 86400 gives 86400000 ms.
			        Date startdate = new Date(orderNew.getCreateTime()*1000L);
			        Date enddate = new Date(orderNew.getEndTime()*1000L);
					
					if (buyservicetype==2){
						
						// For a service order with attr1 equal to 1, the period has no end date
						// and the order's end time is ignored.
						if (attr1 == 1){
							otxt_endtime.setText("使用期限:  "+ dateFormat.format(startdate)+"~"+"无限期");
							// Shows two decimal places, so a needPay of 12.5 is shown as ￥12.50.
							otxt_needpay.setText(String.format("￥%.2f", needPay ));
							
						}					
						else{
							otxt_endtime.setText("使用期限:  "+ dateFormat.format(startdate)+"~"+dateFormat.format(enddate));
							
							otxt_needpay.setText(String.format("￥%.2f", needPay ));
						}						
					}
					else {
						otxt_endtime.setText("使用期限:  "+ dateFormat.format(startdate)+"~"+dateFormat.format(enddate));
						otxt_needpay.setText(String.format("￥%.2f", needPay ));
						
					}
					
					ll_orderok.setVisibility(View.VISIBLE);
					
				}else {
					createDialog("数据错误！原因: 未知");
				}
			}else if (jrf!=null){
				createDialog(jrf.message+"["+jrf.status+"]");
			}else {
				createDialog("服务器出错！原因: 未知");
			}
		}
		
	}

	@Override
	public void onClick(JpButton v) {
		
		if (mbBundle != null){
		
			Bundle mBundle = new Bundle();

			mBundle.putString("packageid", packageId);
			if (mbBundle.getString("packagename")!=null)
				mBundle.putString("packagename", mbBundle.getString("packagename"));
			mBundle.putDouble("packageneedpay", mbBundle.getDouble("packageneedpay"));
			
			// Payment can only go on after a successful order reply has set orderId, args and
			// payCallback. If any of them is missing, the same message is shown and nothing is
			// launched.
			if (orderId!=null){
				mBundle.putString("orderId", orderId);
				mBundle.putDouble("needPay", needPay);
								
				if (args!=null){
					mBundle.putString("args", args);
					
					if (payCallback!=null){
						mBundle.putString("payCallback", payCallback);
						mBundle.putDouble("balance",mbBundle.getDouble("balance") );
						
						if(mbBundle.getString("sale_contact")!=null){
							mBundle.putString("sale_phone",mbBundle.getString("sale_contact"));
						}
						if(mbBundle.getString("sale_address")!=null){
							mBundle.putString("sale_address",mbBundle.getString("sale_address"));
						}
						// This runs after the sale_contact copy, so when both extras are present,
						// sale_phone wins.
						if(mbBundle.getString("sale_phone")!=null){
							mBundle.putString("sale_phone",mbBundle.getString("sale_phone"));
						}
						
						Intent intent = new Intent(this,SubscribeActivity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
						
					}else {
						showMessage("参数错误");
					}				
					
				}
				else{
					showMessage("参数错误");
				}

			}
			else{
				showMessage("参数错误");
			}

		}
	}

	@Override
	public void onClick(View v) {
	}

	private void initViews() {
		
		Drawable d = getResources().getDrawable(R.drawable.package_order_vip1);
		order_topimage = (ImageView) findViewById(R.id.order_topimage);		
		int w = ScreenUtility.getSreenWidth(this);
		// scale the image height to the screen width, keeping the drawable's aspect ratio
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) order_topimage.getLayoutParams();
		// Scales the banner height to the screen width and keeps the drawable's aspect ratio. For
		// example, a 750×300 drawable on a 1080-pixel screen gives 300×1080/750 = 432.
		layoutParams.height = (int) (d.getIntrinsicHeight() * w * 1.0f / d.getIntrinsicWidth());
		order_topimage.setLayoutParams(layoutParams);
		
		otxt_packagename = (TextView) findViewById(R.id.otxt_packagename);
		iconIv = (ImageView) findViewById(R.id.iconIv);

		JpButton cbtn_orderok = (JpButton) findViewById(R.id.obtn_orderok);
		cbtn_orderok.setText("立即购买");
		cbtn_orderok.setTextColor(Color.parseColor("#ffffff"));
		cbtn_orderok.hasRadius(true);
		cbtn_orderok.setBackgroundColor(Color.parseColor("#35cdfe"));
		cbtn_orderok.setTouchBackgroundColor(Color.parseColor("#2eb3de"));
		cbtn_orderok.setTextSize(ScreenUtility.dip2px(this, 20));
		cbtn_orderok.setOnClickJpButtonListener(this);
		
		ll_orderok = (LinearLayout) findViewById(R.id.ll_orderok);
		

		otxt_endtime = (TextView) findViewById(R.id.otxt_endtime);
		otxt_needpay = (TextView) findViewById(R.id.otxt_needpay);

		d = getResources().getDrawable(R.drawable.package_order_bottom);				
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) findViewById(R.id.bottom).getLayoutParams();
		// The bottom area is scaled the same way, using the bottom drawable's own proportions.
		bottomParams.height = (int) (d.getIntrinsicHeight() * w * 1.0f / d.getIntrinsicWidth());
		findViewById(R.id.bottom).setLayoutParams(bottomParams);
	}

	private void getExtras() {
		
		Intent intent = getIntent();
		mbBundle = intent.getExtras();
		
		if (mbBundle!=null){
			
			// Missing numeric or boolean extras read as 0 or false, so a launch without
			// buyservicetype matches neither order branch.
			buyservicetype = mbBundle.getInt("buyservicetype");
			if (buyservicetype==2){
				attr1 = mbBundle.getInt("attr1");
				recmdText = mbBundle.getString("recmdText");
			}
			if (mbBundle.getString("packageid")!=null)
				packageId = mbBundle.getString("packageid");
			
			if (mbBundle.getString("packagename")!=null){
				String vipname = mbBundle.getString("packagename");
				Log.d("Tkliu", "vipname=================" + vipname);
				otxt_packagename.setText(vipname);
				// Each known package name selects a matching banner and icon pair. Any other name
				// falls back to the first banner with the default icon.
				if(vipname.equals("高级会员"))	{
					order_topimage.setBackgroundResource(R.drawable.package_order_vip3);
					iconIv.setBackgroundResource(R.drawable.icon_buy_vip4);
				} else if(vipname.equals("中级会员"))	{
					order_topimage.setBackgroundResource(R.drawable.package_order_vip2);
					iconIv.setBackgroundResource(R.drawable.icon_buy_vip3);
				} else if(vipname.equals("初级会员"))	{					
					order_topimage.setBackgroundResource(R.drawable.package_order_vip1);
					iconIv.setBackgroundResource(R.drawable.icon_buy_vip2);
				}  else {
					order_topimage.setBackgroundResource(R.drawable.package_order_vip1);
					iconIv.setBackgroundResource(R.drawable.icon_buy_vip1);
				}
				
			}
			
			mbBundle.getString("packageintro"); 
					
			isFromPackageDetail = mbBundle.getBoolean("frompackagedetail");
		}
		
	}

	private ContextWrapper getContext() {
		return null;
	}

	private void initPackageBuinessRequest() {
		
		// packageId can only be non-null when extras were present, so mbBundle is safe to read
		// inside this branch.
		if (packageId!=null){
	
			if (packageBusinessRequestNew==null)
				packageBusinessRequestNew = new PackageBusinessRequestNew(this);	
		
			int days = 1;			
			int timeAdd = mbBundle.getInt("defaulttimeadd");
			Boolean isAutoPay = mbBundle.getBoolean("defaultautopay");
			
			// Type 1 orders a package and type 2 orders a service. Any other type sends no request
			// and shows no progress dialog, so the buy button keeps reporting a parameter error.
			if (buyservicetype == 1){
				
				showProgressDialog("", "正在生成订单...");
				packageBusinessRequestNew.orderPackage(MESSAGE_ORDER,
						packageId, isAutoPay, timeAdd, days);
			}
			else if (buyservicetype == 2){		
				
				showProgressDialog("", "正在生成订单...");
				packageBusinessRequestNew.orderService(MESSAGE_ORDER,
						packageId, isAutoPay, timeAdd, days);
			}
			

		}
		
	}
	
	private void createDialog(String message) {

		// Confirming the dialog closes all dialogs and finishes the activity, so a failed order
		// cannot be retried from this screen.
		showDialog(
				0,
				"小秘书温馨提示：",
				message,
				new Dialog_hint.OnDialogClickListener() {

					@Override
					public void onClickSureButton() {

						closeAllDailog();
						finish();

					}

					@Override
					public void onClickOtherButton() {
					}
				});
	}
	
	public void closeOrder(Object o){
		// Only a Boolean true closes the screen. False or a payload of any other type is ignored.
		if (o instanceof Boolean){
			Boolean bool = (Boolean) o;
			if (bool)
				finish();
		}
	}
	
}
