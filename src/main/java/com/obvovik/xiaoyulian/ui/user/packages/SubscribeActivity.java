/*
 * Lets the user pay for a package either from their account balance or by first recharging with a
 * card code that is typed or scanned. onCreate starts two asynchronous requests, for contact
 * details and for the balance, and their replies come back through receiveMessage, routed by the
 * message codes declared below. putExtras reads the price, order id, args and payCallback from the
 * intent and picks the starting mode by comparing the price with the cached balance. The buy
 * button either pays with sdkPay or recharges with sdkRecharge. A card recharge that leaves enough
 * balance starts the purchase on its own, and results are shown through createDialog, whose
 * confirm buttons close the screen.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKPayManager;
import com.obvivex.openapi2.SDKPayManager.ObvivexCardTradeEx;
import com.obvivex.openapi2.SDKPayManager.TradeEx;
import com.obvivex.openapi2.SDKPayManager.UserDepositEx;
import com.obvovik.util.JSONHelper;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.dataservice.PaymentManagerRequest;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.NetworkNode;
import com.obvovik.xiaoyulian.ui.CheckInternetActivity;
import com.obvovik.xiaoyulian.zxing.CaptureActivity;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 选择支付(购买)套餐
 */
public class SubscribeActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener{

	private ScrollView s_scroll;
	private LinearLayout ll_showrechargebuy;//显示充值第一种方式的view
	/**
	 * The two checkboxes are kept mutually exclusive by onCheckedChanged: btn_balancebuy chooses
	 * paying from the balance, and chk_showrechargebuy chooses recharging, which shows the card
	 * field and the item panel.
	 */
	private CheckBox chk_showrechargebuy,btn_balancebuy;//用来选择显示第何种积分充值方式的复选框
	private TextView stxt_packagename, stxt_needpay, txt_balance, stxt_balance_lack,stxt_payprice;
	private TextView serviceqq,qqgroup,client_phone,buy_address,buy_phone;
	private Button btn_balancepackage;//套餐购买按钮
	private EditText edit_card;
	private String packageid = null;
	private String productName="";//套餐中文名
	/**
	 * Only used to format the insufficient-balance message after a recharge; mNeedPay below is the
	 * amount compared against the balance and actually paid.
	 */
	private double mPackageNeedPay = 0D; //需要支付的金额
	private double mNeedPay = 0D;
	private double mBalance = 0D;//用户点播积分账户余额
	/**
	 * Both come from the intent, and together with orderID they must be non-null for
	 * initPackageBuinessRequest to send a payment.
	 */
	private String args = null,payCallback=null;
	private String orderID = null;
	
	private ImageView operateIv;//扫描二维码
	private Button clearBt;//清除数据
	private LinearLayout item;

	private NetWorkManagerRequest netWorkRequest;
	private PaymentManagerRequest paymentManagerRequest = null;
	/**
	 * Each request passes one of these codes so that receiveMessage can tell the replies apart.
	 */
	private final int MESSAGE_PACKAGE_ORDER = 1006;
	private final int MESSAGE_PAYMENT = 1007;
	private final int MESSAGE_PAYMENT_PACKAGES = 1008;
	private final int MESSAGE_ORDERDETAIL = 1009;
	private final int MESSAGE_balance = 1010;
	private final int MESSAGE_service = 2024;

	/**
	 * Seconds since the epoch, set in onResume and read in onPause.
	 */
	long startTime;
	private ReportManagerRequest reportManagerRequest = null;

	/**
	 * Creates the report request lazily on first use, then reports the given function id with a
	 * duration in seconds.
	 */
	public void FunctionUsetime(String fid,long time) {
		if(reportManagerRequest==null)
			reportManagerRequest=new ReportManagerRequest(this);
		reportManagerRequest.functionUsetime(0,fid,time);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe);
		// The keyboard starts hidden, and the layout resizes when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		getTopBarHandler().setMidTitle("选择支付方式");
		
		if(netWorkRequest == null)
			netWorkRequest = new NetWorkManagerRequest(this);
		netWorkRequest.proxynodeinfo(MESSAGE_service,getSetting().getProxyNode());//查询服务信息
		
		// initViews must run before putExtras, because putExtras writes into the views it looks
		// up.
		initViews();
		putExtras();
		
		if(paymentManagerRequest == null)
			paymentManagerRequest = new PaymentManagerRequest(this);
		// The reply, MESSAGE_balance, replaces the cached balance that putExtras used and
		// re-evaluates the payment mode against the server value.
		paymentManagerRequest.sdkPaymentMy(MESSAGE_balance);//查询账户余额
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis()/1000;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		long endTime = System.currentTimeMillis()/1000;
		long remainTime = endTime-startTime;
		// Seconds visible since the last onResume, for example 1700000090 - 1700000030 = 60.
		FunctionUsetime("002-003-064",remainTime);
	}
	
	@Override
	protected void onDestroy() {
		if(paymentManagerRequest != null){
			// Closes whichever request object is current, since initPaymentRequest may have
			// replaced the one created in onCreate.
			paymentManagerRequest.close();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void receiveMessage(Message msg) {
		// Reply to sdkPay from initPackageBuinessRequest.
		if(msg.what==MESSAGE_PAYMENT_PACKAGES){
			cancelProgressDialog();
			
			// msg.obj may be null, and that case falls to the unknown-failure dialog at the end.
			JsonResultFinal<SDKPayManager.TradeEx> jrf = (JsonResultFinal<SDKPayManager.TradeEx>) msg.obj;
			if(jrf != null){
				if(jrf.status == 200){
					TradeEx tradEx = jrf.oData;
					// 2048 and 4 both send the balance notification. Passing true to createDialog
					// marks a failure, which adds the check-internet button.
					if(tradEx != null && tradEx.getStatus() == 2048){
						getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
						// The balance shown here is computed locally, for example 50.00 - 30.00
						// shows 20.00; mBalance itself is not updated.
						createDialog(false,"购买成功！您的当前余额为: "+String.format("%.2f", mBalance-mNeedPay));
					}else if(tradEx != null && tradEx.getStatus() == 0){
						createDialog(true, "购买失败:未知原因");
					}else if(tradEx != null && tradEx.getStatus() == 1){
						createDialog(false,"支付处理中");
					}else if(tradEx != null && tradEx.getStatus() == 4){
						getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
						createDialog(false,"支付成功，等待应用系统处理订单");
					}else if(tradEx != null && tradEx.getStatus() == 1024){
						createDialog(true, "购买失败:支付失败");
					}else{
						createDialog(true, "购买失败:未知原因");
					}
				
				}else{
					// A non-200 reply shows the server message with its status, for example
					// "message[500]".
					createDialog(true, jrf.message+"["+jrf.status+"]");
				}
			}else{
				createDialog(true, "购买失败:未知原因");
			}
		}else if(msg.what==MESSAGE_PAYMENT){
			cancelProgressDialog();
			
			JsonResultFinal<SDKPayManager.TradeEx> jrf = (JsonResultFinal<TradeEx>) msg.obj;
			if(jrf != null){
				if(jrf.status == 200){
					// TradeEx or ObvivexCardTradeEx
					if(jrf.oData instanceof ObvivexCardTradeEx){
						//=== 积分卡充值处理
						ObvivexCardTradeEx cardTradEx = (ObvivexCardTradeEx) jrf.oData;
						if(cardTradEx != null && cardTradEx.getStatus() == 2048){
							edit_card.setText("");
							getApp().getNotificationCenter().sendNotification("notification_mybalance", true);//更新个人界面的账户余额              
							// The balance from the recharge replaces both the field and the cached
							// setting, which putExtras parses as a double on a later launch.
							mBalance = cardTradEx.getBalance();
							getSetting().setBalance(""+mBalance);
							Log.d("", "mbalance=="+mBalance);
							txt_balance.setText("余额:  "+String.format("%.2f", cardTradEx.getBalance())+"元");//更新该界面的账户余额
							
							// With a new balance of 25 and a price of 20, the screen switches to
							// balance mode and buys at once, and the reply arrives as
							// MESSAGE_PAYMENT_PACKAGES. With a price of 30 it stays in recharge
							// mode and shows the amounts.
							if(mBalance >= mNeedPay){//如果充值成功后的余额不小于套餐的金额，则调用接口购买该点播积分的套餐
								stxt_balance_lack.setText("使用余额购买:");
								stxt_payprice.setVisibility(View.VISIBLE);
								btn_balancebuy.setChecked(true);
								btn_balancebuy.setEnabled(true);
								chk_showrechargebuy.setChecked(false);
								chk_showrechargebuy.setEnabled(true);
								edit_card.setVisibility(View.GONE);
								item.setVisibility(View.GONE);
								initPackageBuinessRequest();
							}else{
								stxt_balance_lack.setText("您的余额不足");
								stxt_payprice.setVisibility(View.INVISIBLE);
								btn_balancebuy.setChecked(false);
								btn_balancebuy.setEnabled(false);
								chk_showrechargebuy.setChecked(true);
								chk_showrechargebuy.setEnabled(false);
								edit_card.setVisibility(View.VISIBLE);
								item.setVisibility(View.VISIBLE);
								showDialogforMessage(this,true,jrf.status,"您成功充值: "+cardTradEx.getWorth() +"元\n当前余额为: "+cardTradEx.getBalance() +"元\n无法购买"+String.format("%.2f", mPackageNeedPay) +"元包月套餐");
							}
							getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
						}else if(cardTradEx != null && cardTradEx.getStatus() == 0){
							showDialogforMessage(this,false,jrf.status,"未知原因");
						}else if(cardTradEx != null && cardTradEx.getStatus() == 1){
							showDialogforMessage(this, false, jrf.status,"支付处理中");
						}else if(cardTradEx != null && cardTradEx.getStatus() == 4){
							edit_card.setText("");
							getApp().getNotificationCenter().sendNotification("notification_mybalance", true);//更新个人界面的账户余额
							showDialogforMessage(this, false, jrf.status, "支付成功，等待应用系统处理订单");
						}else if(cardTradEx != null && cardTradEx.getStatus() == 1024){
							showDialogforMessage(this, false, jrf.status,"充值失败:支付失败");
						}else{
							showDialogforMessage(this, false, jrf.status,"充值失败:未知原因");
						}
					}else{
						//=== 其他方式作接口调用处理
						TradeEx tradEx = jrf.oData;
						if(tradEx != null && tradEx.getStatus() == 2048){
							edit_card.setText("");
							showDialogforMessage(this,false,jrf.status,"充值成功(说明：该方式无法自动购买套餐！)");
							getApp().getNotificationCenter().sendNotification("notification_mybalance", true);
						}else if(tradEx != null && tradEx.getStatus() == 0){
							showDialogforMessage(this, false, jrf.status,"充值失败:未知原因");
						}else if(tradEx != null && tradEx.getStatus() == 1){
							showDialogforMessage(this, false, jrf.status, "支付处理中");
						}else if(tradEx != null && tradEx.getStatus() == 4){
							edit_card.setText("");
							getApp().getNotificationCenter().sendNotification("notification_mybalance", true);//更新个人界面的账户余额
							showDialogforMessage(this, false, jrf.status, "支付成功，等待应用系统处理订单");
						}else if(tradEx != null && tradEx.getStatus() == 1024){
							showDialogforMessage(this, false, jrf.status,"充值失败:支付失败");
						}else{
							showDialogforMessage(this, false, jrf.status,"充值失败:未知原因");
						}
					}
				}else if(jrf != null && jrf.message != null){
					showDialogforMessage(this, false, jrf.status,jrf.message+"["+jrf.status+"]");
				}else{
					// When there is no server message, the fixed code 10000 is passed instead.
					showDialogforMessage(this, false, 10000,"充值失败:未知原因");
				}
			}else{
				showDialogforMessage(this, false,10000,"充值失败:未知原因");
			}
		}else if(msg.what==MESSAGE_service){
			if(msg.what==MESSAGE_service){
				JsonResult js = (JsonResult) msg.obj;
				if(js != null && js.status==200){
					// Assumes the data of a 200 reply is a JSONObject.
					JSONObject jsonObject = (JSONObject) js.data;
					Log.d("SubscribeLog", "客服信息===================="+ jsonObject.toString());
					try {
						// Parse exceptions are swallowed, leaving the contact labels as the layout
						// defines them.
						NetworkNode networkNode = JSONHelper.parseObject(jsonObject, NetworkNode.class);
						if(networkNode != null){
							if(networkNode.getServiceqq()!=null && networkNode.getServiceqq().length()>0)
								serviceqq.setText("客服QQ:"+networkNode.getServiceqq());
							else
								serviceqq.setText("客服QQ:未知");
							if(networkNode.getQqGroup()!=null && networkNode.getQqGroup().length()>0)
								qqgroup.setText("客服QQ群:"+networkNode.getQqGroup());
							else
								qqgroup.setText("客服QQ群:未知");
							// The sale phone feeds both this label and buy_phone below.
							if(networkNode.getSalePhone()!=null && networkNode.getSalePhone().length()>0)
								client_phone.setText("客服电话:"+networkNode.getSalePhone());
							else
								client_phone.setText("官方电话:未知");
							if(networkNode.getSaleAddress()!=null && networkNode.getSaleAddress().length()>0)
								buy_address.setText("购买地点:"+networkNode.getSaleAddress());
							else
								buy_address.setText("购买地点:未知");
							if(networkNode.getSalePhone()!=null && networkNode.getSalePhone().length()>0)
								buy_phone.setText("购买联系电话:"+networkNode.getSalePhone());
							else
								buy_phone.setText("购买联系电话:未知");
						}
					} catch (Exception e) {
					}
				}
			}
		}else if(msg.what==MESSAGE_balance){//查询账户余额
			// Reply to sdkPaymentMy from onCreate.
			JsonResultFinal<UserDepositEx> jr = (JsonResultFinal<UserDepositEx>)msg.obj;
			if (jr != null && jr.status == 200) {
				UserDepositEx userDepositEx = jr.oData;
				// Locale.US keeps a dot as the decimal separator, so that Double.valueOf below and
				// parseDouble in putExtras can read the cached string.
				String balance = String.format(Locale.US, "%.2f", userDepositEx.getBalance());
				getSetting().setBalance(balance);
				Log.d("SubscribeLog", "balance=================="+ balance);
				
				mBalance = Double.valueOf(getSetting().getBalance());
				txt_balance.setText("余额: "+getSetting().getBalance()+"元");//刷新应用系统账户余额,并显示在界面上
				// Same mode switch as in putExtras: when the price exceeds the balance, the
				// balance option is disabled and recharge is forced.
				if(mNeedPay > mBalance){
					stxt_balance_lack.setText("您的余额不足");
					stxt_payprice.setVisibility(View.INVISIBLE);
					btn_balancebuy.setChecked(false);
					btn_balancebuy.setEnabled(false);
					chk_showrechargebuy.setChecked(true);
					chk_showrechargebuy.setEnabled(false);
					edit_card.setVisibility(View.VISIBLE);
					item.setVisibility(View.VISIBLE);
				}else{
					stxt_balance_lack.setText("使用余额购买: ");
					stxt_payprice.setVisibility(View.VISIBLE);
					btn_balancebuy.setEnabled(true);
					chk_showrechargebuy.setEnabled(true);
					btn_balancebuy.setChecked(true);
					chk_showrechargebuy.setChecked(false);
					edit_card.setVisibility(View.GONE);
					item.setVisibility(View.GONE);
				}
			} else {
				// On failure only the label changes; mBalance keeps the value putExtras loaded.
				txt_balance.setText("--");
			}
		}
	}
	
    /**
     * Looks up the views and registers listeners; btn_balancepackage is bound last.
     */
    private void initViews(){
    	s_scroll = (ScrollView)findViewById(R.id.s_scroll);
    	ll_showrechargebuy = (LinearLayout)findViewById(R.id.ll_showrechargebuy);
        chk_showrechargebuy = (CheckBox)findViewById(R.id.chk_showrechargebuy);
        chk_showrechargebuy.setOnCheckedChangeListener(this);
        btn_balancebuy = (CheckBox)this.findViewById(R.id.btn_balancebuy);
        btn_balancebuy.setOnCheckedChangeListener(this);
        stxt_packagename = (TextView) this.findViewById(R.id.stxt_packagename);
        stxt_needpay = (TextView) this.findViewById(R.id.stxt_needpay);
        txt_balance = (TextView) this.findViewById(R.id.txt_balance);
        stxt_balance_lack = (TextView) this.findViewById(R.id.stxt_balance_lack);
        stxt_payprice = (TextView) this.findViewById(R.id.stxt_payprice);
        
        operateIv = (ImageView) findViewById(R.id.operate);
        clearBt = (Button) findViewById(R.id.clear);
        operateIv.setOnClickListener(this);
        clearBt.setOnClickListener(this);
        
        // Gives the scan icon separate normal and pressed backgrounds.
        BackgroundHelper.setBackgroundEffect(operateIv,R.drawable.package_recharge_bar_normal,R.drawable.package_recharge_bar_select);//设置扫描二维码工具栏的背景
        
        serviceqq= (TextView)this.findViewById(R.id.serviceqq);
        qqgroup= (TextView)this.findViewById(R.id.qqgroup);
        client_phone= (TextView)this.findViewById(R.id.client_phone);
        buy_address= (TextView)this.findViewById(R.id.buy_address);
        buy_phone= (TextView)this.findViewById(R.id.buy_phone);
        item = (LinearLayout)this.findViewById(R.id.item);
        
        edit_card = (EditText) this.findViewById(R.id.edit_card);
        // Only digits are typed; the watcher below inserts the spaces.
        edit_card.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_card.setOnClickListener(this);
        
        // 卡密输入时每四位插入一个空格
        edit_card.addTextChangedListener(new TextWatcher() {
        	
        	// Watcher state: buffer mirrors the new text, konggeNumberB counts spaces before the
        	// edit, and isChanged asks afterTextChanged to reformat.
        	private char[] tempChar;
        	int beforeTextLength = 0;
        	int onTextLength = 0;
        	boolean isChanged = false;
        	
        	int location = 0;//记录光标的位置
        	private StringBuffer buffer = new StringBuffer();
		    int konggeNumberB = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// The flag toggles so that the nested callback fired by setText in
				// afterTextChanged sees isChanged still true and resets it. That nested pass then
				// skips reformatting, which stops the recursion.
				if(onTextLength != beforeTextLength && onTextLength > 3 && isChanged == false){
					isChanged = true;
				}else{
					isChanged = false;
				}	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				beforeTextLength = s.length();
				// Cleared before each change so that onTextChanged appends exactly the new text.
				if (buffer.length() > 0){
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++){
					if (s.charAt(i) == ' '){
						konggeNumberB++;
					}
				}
				// s.length() - count + after is the length after the edit. When it is zero, the
				// scan icon is shown instead of the clear button; otherwise the buy button is also
				// enabled.
				if(s.length() - count + after == 0){//编辑后输入框为空
					clearBt.setVisibility(View.GONE);
					operateIv.setVisibility(View.VISIBLE);
				}else{
					btn_balancepackage.setEnabled(true);
					clearBt.setVisibility(View.VISIBLE);
					operateIv.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(isChanged){
					// Caret position before reformatting, adjusted below for added spaces.
					location = edit_card.getSelectionEnd();
					int index = 0;
					// Removes all spaces so that grouping restarts from plain digits.
					while (index < buffer.length()){
						if (buffer.charAt(index) == ' '){
						    buffer.deleteCharAt(index);
						}else{
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()){
					    // Because each insert shifts later characters, indices 4, 9, 14 and 19 put
					    // a space after every 4 digits. For example "12345678" becomes "1234
					    // 5678", and 20 digits become 24 characters with 4 spaces.
					    if (index==4||index==9||index==14||index==19){
					    	buffer.insert(index, ' ');
					    	konggeNumberC++;
					    }
					    index++;
					}
					
					// The caret moves right only when spaces were added; typing the fifth digit
					// after "1234" gives "1234 5", so 0 spaces become 1 and the caret moves from 5
					// to 6.
					if (konggeNumberC > konggeNumberB){
						location += (konggeNumberC - konggeNumberB);
					}
					
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Keeps the caret within 0 to the text length before it is applied.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					
					// This re-enters the watcher; the isChanged toggle above ends that nested
					// pass.
					edit_card.setText(str);
					Editable etable = edit_card.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
        
        btn_balancepackage = (Button) findViewById(R.id.btn_balancepackage);
        btn_balancepackage.setOnClickListener(this);
    }
    
    /**
     * Price, order data and the starting mode come from the intent extras, with the balance taken
     * from the cached setting until the server reply arrives.
     */
    private void putExtras(){//得到传过来的参数
    	Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras!=null){
			packageid = extras.getString("packageid");
			if(extras.getString("packagename")!=null){
				productName = extras.getString("packagename");
				stxt_packagename.setText(productName);
			}else{
				stxt_packagename.setText("服务");
			}
			
			mPackageNeedPay = extras.getDouble("packageneedpay",0D);
			if(extras.getString("orderId")!=null){
				orderID = extras.getString("orderId");
			}
			
			// A missing or empty cached balance counts as 0.
			if(getSetting().getBalance()==null || getSetting().getBalance().length()==0){
				mBalance = 0D;
				txt_balance.setText("余额: 0.0元");
				Log.d("", "====mBalance======"+mBalance);
			}else{
				Log.d("", "balance==========="+getSetting().getBalance());
				mBalance = Double.parseDouble(getSetting().getBalance());
				txt_balance.setText("余额: "+getSetting().getBalance()+"元");
				Log.d("", "====mBalance======"+mBalance);
			}
			
			mNeedPay = extras.getDouble("needPay",0D);
			stxt_needpay.setText("￥"+String.format("%.2f", mNeedPay));
			stxt_payprice.setText(String.format("%.2f", mNeedPay)+" 元");
			
			// Starting mode, for example a price of 30 against a balance of 20 forces recharge.
			if(mNeedPay > mBalance){//默认显示
				stxt_balance_lack.setText("您的余额不足");
				stxt_payprice.setVisibility(View.INVISIBLE);
				btn_balancebuy.setChecked(false);
				btn_balancebuy.setEnabled(false);
				chk_showrechargebuy.setChecked(true);
				chk_showrechargebuy.setEnabled(false);
				
				edit_card.setVisibility(View.VISIBLE);
				item.setVisibility(View.VISIBLE);
			}else{
				stxt_balance_lack.setText("使用余额购买: ");
				stxt_payprice.setVisibility(View.VISIBLE);
				btn_balancebuy.setChecked(true);
				chk_showrechargebuy.setChecked(false);

				edit_card.setVisibility(View.GONE);
				item.setVisibility(View.GONE);
			}
			
			args = extras.getString("args");
			payCallback = extras.getString("payCallback");
		}else{
			stxt_balance_lack.setText("您的余额不足");
			stxt_payprice.setVisibility(View.INVISIBLE);
			btn_balancebuy.setChecked(false);
			btn_balancebuy.setEnabled(false);
			chk_showrechargebuy.setChecked(true);
			chk_showrechargebuy.setEnabled(false);
   	    }
    }
    
    /**
	 * 初始化购买套餐的网络请求
	 */
	private void initPackageBuinessRequest(){
		showProgressDialog("", "正在购买套餐...");
		if(orderID != null && args != null && payCallback != null){
			if(mNeedPay > 0D){
				// A fresh request object is used for each payment.
				initPaymentRequest();
				paymentManagerRequest.sdkPay(MESSAGE_PAYMENT_PACKAGES,productName,orderID,args,payCallback,mNeedPay);
			}else{
				cancelProgressDialog();
				createDialog(false,"支付成功");
			}
		}else{
			cancelProgressDialog();
			createDialog(true,"支付失败！原因: 未知");
		}
	}
	/**
	 * Closes the previous request object before replacing it, so only one is alive; onDestroy
	 * closes the last one.
	 */
	private void initPaymentRequest(){
		if(paymentManagerRequest != null){
			paymentManagerRequest.close();
		}
		paymentManagerRequest = null;
		paymentManagerRequest = new PaymentManagerRequest(this);
	}
    
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.operate:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			// Request code 0; the scanned text comes back in onActivityResult.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.clear:
			edit_card.setText("");
			operateIv.setVisibility(View.VISIBLE);
			clearBt.setVisibility(View.GONE);
			break;
		case R.id.btn_balancepackage://套餐购买按钮
			// When the price exceeds the balance, the button always recharges; otherwise the
			// balance checkbox decides.
			if(mNeedPay > mBalance){
				requestOrder();
			}else{//使用余额购买
				//余额购买选中时,调用套餐购买逻辑
				if(btn_balancebuy.isChecked())
					initPackageBuinessRequest();
				else{
					requestOrder();
				}
			}
			break;
		}
	}
	
	private void requestOrder(){
		if(edit_card != null){
			// Spaces added by the watcher are stripped, so "1234 5678 9012 3456 7890" becomes 20
			// digits and is accepted; only 20 or 14 characters pass.
			String cardpasswordStr  = edit_card.getText().toString().replaceAll(" ", "");
			if(cardpasswordStr.trim().length() == 20 || cardpasswordStr.trim().length() == 14){
			   initPaymentRequest();
			   showProgressDialog("", "正在充值...");
			   paymentManagerRequest.sdkRecharge(MESSAGE_PAYMENT, cardpasswordStr);//积分卡充值  调用SDK接口
		    }else{
		 	    showMessage("请输入有效充值卡密码");
		    }
		}
		
	}
	
	
	/**
	 * 根据是否支付成功,显示弹出框
	 * @param status
	 * @param message
	 */
	private void createDialog(Boolean status,String message){
		// The custom layout is set on the window after show(), since the AlertDialog builds its
		// own content when shown. Touches outside do not dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(SubscribeActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_custom);

		TextView messageContent = (TextView) dialog.getWindow().findViewById(R.id.message_content);
		messageContent.setText(message);
		
		// Cancel only dismisses, while the two buttons below also finish this activity.
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final Button btnPaySuccess = (Button) dialog.getWindow().findViewById(R.id.btn_payment_success);
		btnPaySuccess.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming closes this screen; only a dialog that is not a failure announces the purchase.
				if(!status)
					getApp().getNotificationCenter().sendNotification("notification_buyok", true);
				finish();
			}
		});
		
		final Button btnCheckInternet = (Button) dialog.getWindow().findViewById(R.id.btn_check_internet);
		btnCheckInternet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(SubscribeActivity.this, CheckInternetActivity.class);
				startActivity(intent);
				
				finish();
			}
		});
		
		// true marks a failure: the check-internet button appears and the confirm button gets dark
		// text on a plain background.
		if(status){
			btnPaySuccess.setTextColor(Color.parseColor("#151515"));
			btnCheckInternet.setVisibility(View.VISIBLE);
			BackgroundHelper.setBackgroundEffect(btnPaySuccess, R.drawable.person_btn_normal, R.drawable.person_btn_click);
			BackgroundHelper.setBackgroundEffect(btnCheckInternet, R.drawable.person_highlight_normal, R.drawable.person_highlight_pressed);
		}else{
			btnPaySuccess.setTextColor(Color.parseColor("#ffffff"));
			btnCheckInternet.setVisibility(View.GONE);
			BackgroundHelper.setBackgroundEffect(btnPaySuccess, R.drawable.person_highlight_normal, R.drawable.person_highlight_pressed);
		}
	}

	/**
	 * "充值-->使用余额购买"  "选择需要支付的方式 "checkBox的事件监听方法
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Setting the other box fires this listener again, but that nested call sets this box to
		// the state it already has, which fires no further change, so the pair settles after one
		// round.
		if(buttonView.getId() == R.id.btn_balancebuy){
			if(isChecked){//如果这里是选中的
				chk_showrechargebuy.setChecked(false);//那么它的互斥选项应该是没选中
				edit_card.setVisibility(View.GONE);//编辑框不显示
				item.setVisibility(View.GONE);
			}else{
				chk_showrechargebuy.setChecked(true);//如果这里是未选中的，则另一个为选中
				edit_card.setVisibility(View.VISIBLE);//输入框和充值卷等界面信息显示
				item.setVisibility(View.VISIBLE);
			}
		}else if(buttonView.getId() == R.id.chk_showrechargebuy){
			if(isChecked){
				btn_balancebuy.setChecked(false);
				edit_card.setVisibility(View.VISIBLE);
				item.setVisibility(View.VISIBLE);
			}else{
				btn_balancebuy.setChecked(true);
				edit_card.setVisibility(View.GONE);
				item.setVisibility(View.GONE);
			}
		}
	}
	
	//扫描二维码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK result is expected to carry the scanned text in the "result" extra.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// setText also runs the watcher, which formats the code and sets the icons; the branch
			// below sets them again from the final text.
			edit_card.setText(scanResult);
			if(edit_card.getText().length()>0){
				operateIv.setVisibility(View.GONE);
				clearBt.setVisibility(View.VISIBLE);
			}else{
				operateIv.setVisibility(View.VISIBLE);
				clearBt.setVisibility(View.GONE);
		    }
		}
	}
	
}
