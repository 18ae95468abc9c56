/*
 * Drives the phone recharge-card payment screen inside an SDK dialog. switchTo inflates the layout
 * and wires the back, submit and denomination buttons to this object. onClick records the chosen
 * denomination and validates the input, then a worker thread calls PaymentManager.pay and posts
 * the result to _handler, whose recMessage reports the outcome through the KKSDK. setPhoneCardType
 * and setPayInfo should be called before submitting, because the worker reads type and payInfo.
 */
package com.obvivex.openapi2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivex.openapi2.alipay.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

class PhoneCardPayHelper implements View.OnClickListener,DialogInterface.OnKeyListener {
	
	
	protected final int MESSAGE_Shenzhou=110;

    private KKSDK sdk=null;
	private PayInfo payInfo=null;
	/**
	 * Only 1, 2 and 3 set a label in switchTo; any other value leaves txt_type unchanged but is
	 * still sent as type in the payment key.
	 */
	private int type=0;//充值卡类型
	
    private Setting setting=null;
	
    private List<View> buttons=new ArrayList<View>();
	public PhoneCardPayHelper(KKSDK _sdk)
	{
		this.sdk=_sdk;
	}
	public void setPhoneCardType(int _type){
		this.type=_type;
	}
	public void setPayInfo(PayInfo _payinfo){
		this.payInfo=_payinfo;
	}
	public void switchTo(Activity act,Dialog dg,IIObvivexCallBackListener _callBackListener)
	{
		// Created on the first switchTo and reused; the worker thread reads the user id, sid and
		// session from it.
		if(setting==null)setting=new Setting(act);
		
		dg.setContentView(ResourceUtil.getLayoutId(act, "com_obvivex_openapi_payphonecard"));
		View btn_navbar_back=dg.findViewById(ResourceUtil.getId(act,"btn_navbar_back"));
		btn_navbar_back.setOnClickListener(this);
		
		TextView txt_type=(TextView) dg.findViewById(ResourceUtil.getId(act, "txt_type"));
		switch (type) {
		case 1:
			txt_type.setText("手机充值卡(移动)");
			break;
		case 2:
			txt_type.setText("手机充值卡(联通)");
			break;
		case 3:
			txt_type.setText("手机充值卡(电信)");
			break;
		}
		// Each switchTo inflates a fresh layout, so the old selection and the old layout's button
		// views are dropped before the new buttons are collected.
		cardWorth=null;
		buttons.clear();
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card10")));
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card20")));
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card30")));
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card50")));
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card100")));
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card200")));
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card300")));
		buttons.add(dg.findViewById(ResourceUtil.getId(act, "btn_card500")));
		setButtonsOnclick();
		
		edit_cardno=(EditText)dg.findViewById(ResourceUtil.getId(act, "edit_cardno"));
		edit_cardpassword=(EditText)dg.findViewById(ResourceUtil.getId(act, "edit_cardpassword"));
		dg.findViewById(ResourceUtil.getId(act, "btn_submit")).setOnClickListener(this);
		
		dg.setOnKeyListener(this);
		dg.setCancelable(false);
	    if(!dg.isShowing())
			dg.show();
	}
	private void setButtonsOnclick()
	{
		for(View v:buttons){
			v.setOnClickListener(this);
		}
	}
    /**
     * Created without a Looper, so it delivers on the Looper of the thread that constructs this
     * helper; recMessage runs there, not on the payment worker.
     */
    protected Handler _handler = new Handler() {
        public void handleMessage(Message msg) {
        	recMessage(msg);
        }
    };
    
	/**
	 * Holds the selected button's tag text; null means no denomination is chosen, and submit is
	 * blocked.
	 */
	private String cardWorth=null;
	private EditText edit_cardno=null;
	private EditText edit_cardpassword=null;
	@Override
	public void onClick(final View v) {
		if(v.getId()==ResourceUtil.getId(v.getContext(), "btn_navbar_back")){
			sdk.switchToPayList();
		}else if(v.getId()==ResourceUtil.getId(v.getContext(), "btn_submit")){
			// Checks run in order: denomination, then password, then card number; the first
			// failure shows its message and sends nothing.
			if(cardWorth==null)sdk.showErrMessage(null, "请选择充值面额！");
			else{
		  	   final String cardpassword=edit_cardpassword.getText().toString();
		  	   final String cardno=edit_cardno.getText().toString();
			   if(TextUtils.isEmpty(cardpassword))sdk.showErrMessage(null, "请输入充值卡密码！");
			   else if(TextUtils.isEmpty(cardno))sdk.showErrMessage(null, "请输入充值卡卡号！");
			   else{
					sdk.showProgressDialog(null, "正在支付...");
					
					final PaymentManager pm=new PaymentManager(v.getContext());
					pm.init(sdk.getSDKConfig());
					new Thread(new Runnable(){
						@Override
						public void run() {
							// Example: type 1 with worth 50 gives type=1&worth=50&sn=<card
							// number>&key=<card password>, which is Base64-encoded from its UTF-8
							// bytes and passed to pay as the last argument, after the constant 4.
							String key=String.format("type=%d&worth=%s&sn=%s&key=%s",type,cardWorth,cardno,cardpassword);
							try {
								key=Base64.encode(key.getBytes("utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						    JsonResultFinal<Trade> jrf=pm.pay(setting.getUserId(), setting.getSid(), setting.getUserSession(), payInfo.getProduct(), 
							payInfo.getOrder(), payInfo.getArgs(), payInfo.getUrl(), payInfo.getAmount(), 
							4, key);
						    
						    Message msg=_handler.obtainMessage();
						    msg.what=MESSAGE_Shenzhou;
						    msg.obj=jrf;
						    _handler.sendMessage(msg);
				   }}).start();
			 }
		   }
		}else{
			// Any other view routed here is a denomination button: the clicked one gets the
			// selected background and its tag becomes cardWorth, and every other button is reset
			// to the normal background.
			for(View b:buttons){
				if(b!=v){
					b.setBackgroundResource(ResourceUtil.getDrawableId(v.getContext(), "com_obvivex_openapi_cardbg"));
				}else{
					b.setBackgroundResource(ResourceUtil.getDrawableId(v.getContext(), "com_obvivex_openapi_cardbg_sel"));
					cardWorth=b.getTag().toString();
					Log.d(getClass().getName(), cardWorth);
				}
			}
		}
		
	}
	
	/**
	 * The progress dialog is dismissed first for every message. Status 200 casts the result to
	 * ShenzhouTrade, and only errcode 200 closes the SDK and reports 200 with the trade. Status
	 * 401 closes, shows a login-expired message and reports 401 with null. Other statuses show the
	 * server message, and a null result shows a generic failure.
	 */
	protected void recMessage(Message msg) 
	   {
		   sdk.cancelProgressDialog();
		   if(msg.what==MESSAGE_Shenzhou){
		     @SuppressWarnings("unchecked")
			JsonResultFinal<Trade> jrf=(JsonResultFinal<Trade>) msg.obj;
		     if(jrf!=null && jrf.status==200){
		    	 ShenzhouTrade shenzhouTrade=(ShenzhouTrade)jrf.oData;
		    	 if(shenzhouTrade.getErrcode()==200){
		    		 sdk.close();
		    		 sdk.getCallBackListener().paymentCallBack(200,jrf.oData);
		    	 }else{
		    		 sdk.showErrMessage(null, shenzhouTrade.getErrmsg());
		    	 }
		     }else if(jrf!=null && jrf.status==401){
		    	 sdk.close();
		    	 sdk.showErrMessage(null, "未登录或登录信息已失效！");
		    	 sdk.getCallBackListener().paymentCallBack(401, null);
		     }else if(jrf!=null){
		    	 sdk.showErrMessage(null, jrf.message);
		     } else
		    	 sdk.showErrMessage(null, "支付失败，未知错误，请稍后再试");
		   }
	   }
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		   boolean ret=false;
	   	   // Consumes only the ACTION_DOWN of Back; the matching ACTION_UP returns false.
	   	   if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	   		    ret=true;
	   	    	sdk.switchToPayList();
	       }
	   	   return ret;
	}
}
