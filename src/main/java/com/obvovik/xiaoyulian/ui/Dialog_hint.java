/*
 * Shows a reusable hint dialog whose style index picks a top background and icon, with a title,
 * body text cut to 200 characters and an optional second button. getInstance keeps one static
 * dialog per Context and builds a new one when a different Context is passed. Attaching to a
 * window records the dialog in that static field, and detaching clears it only if it is still the
 * recorded one. The views are looked up in init during onCreate, which the first show() triggers,
 * so showDialog calls show() before it touches any view.
 */
package com.obvovik.xiaoyulian.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.util.DebugUtil;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;

public class Dialog_hint extends AlertDialog{
	
	/**
	 * Compared with the Context passed to getInstance to decide whether the cached dialog can be
	 * reused.
	 */
	private Context mContext;
	private TextView tv_text;	//内容
	private TextView tv_iknow;	//底部右边按钮
	private TextView tv_title;	//标题
	private TextView tv_other;	//底部左边按钮
	private LinearLayout ll_main;	//最外面的图层，控制width
	private LinearLayout ll_top;	//顶部图层，按样式设置背景
	private ImageView iv_top;	//顶部图片，按样式设置
	
	/**
	 * Holds the latest listener; the second button reads this field when clicked, while the sure
	 * button uses the listener captured by the showDialog call that bound it.
	 */
	private OnDialogClickListener listener;	//左边按钮的点击事件

	/***
	 * 资源
	 */
	private Resources res;
	/**
	 * Static and shared by every caller; it points at the dialog most recently created, attached
	 * or shown.
	 */
	private static Dialog_hint Instance = null;
	
	/**
	 * Parallel to listbk: the same style index picks the icon here and the background there, so
	 * both arrays must keep the same order and length.
	 */
	private int[] listImg = new int[]{R.drawable.img_dialog_pay,R.drawable.img_dialog_warning,R.drawable.img_dialog_gift,R.drawable.img_dialog_signin,R.drawable.img_dialog_remind};
	private int[] listbk = new int[]{R.drawable.style_dialog_pay,R.drawable.style_dialog_warning,R.drawable.style_dialog_gift,R.drawable.style_dialog_signin,R.drawable.style_dialog_remind};
	private static String tag = "dialog_hint_bf";
	
	
	private Dialog_hint(Context context) {
		super(context);
		this.mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(true);
        this.getWindow().setContentView(R.layout.dialog_hint);
        init();
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Instance = this;
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this check, an older dialog detaching after a newer one was recorded would clear
		// the newer reference.
		if(Instance == this)Instance = null;
	}
	
	/****
	 * 同一Context只保留一个Instance，Context变化时重新创建
	 * @param context
	 */
	public static Dialog_hint getInstance(Context context){
		// A dialog cached for another Context is replaced here but not dismissed.
		if(Instance == null || !Instance.mContext.equals(context)){
			Instance = new Dialog_hint(context);
		}
		return Instance;
	}
	/*****
	 * 初始化整个界面
	 */
	private void init() {
		res = mContext.getResources();
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_iknow = (TextView) findViewById(R.id.tv_iknow);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		tv_other = (TextView) findViewById(R.id.tv_other);
		
		// The outer layout is made 80 narrower than the width ScreenUtility reports, for example
		// 1080 becomes 1000.
		ll_main.getLayoutParams().width = ScreenUtility.getSreenWidth(mContext) - 80;
	}
	/****
	 * 外部点击事件接口
	 *
	 */
	public interface OnDialogClickListener{
		/***
		 * 点击确定按钮的事件
		 */
		public void onClickSureButton();
		/***
		 * 点击其他按钮的事件
		 */
		public void onClickOtherButton();
	}

	/**
	 * With no button text and no listener, the second button is hidden and the sure button only
	 * dismisses.
	 */
	public void show(int style,String title,String text){
		showDialog(style,title,text,null,null);
	}
	public void show(int style,String title,String text,String buttontext,OnDialogClickListener listenerYes){
		showDialog(style,title,text,buttontext,listenerYes);
	}
	private void showDialog(int style,final String title,String text,String buttontext,final OnDialogClickListener listenerYes){
		Instance = this;
		if(this.Instance != null){
			listener = listenerYes;
			// A dialog already on screen is dismissed and shown again so it comes back with the
			// new content.
			if(this.isShowing())this.dismiss();
			this.show();
			// A style outside 0 to 4 leaves the top background and icon as they were last set.
			if(style >= 0 && style < listbk.length){
				DebugUtil.d(tag, "设置！");
				ll_top.setBackgroundResource(listbk[style]);
				iv_top.setImageResource(listImg[style]);
			}
			
			//set text
			if(text.length() > 200){
				text = text.substring(0, 200);
				text += "...";
			}
			tv_title.setText(title);
			tv_text.setText(text);
			// A null or empty button text hides the second button.
			if(buttontext != null && !buttontext.equals("")){
				tv_other.setVisibility(View.VISIBLE);
				tv_other.setText(buttontext);
			}else{
				tv_other.setVisibility(View.GONE);
			}
			
			//bind listeners
			tv_iknow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When a listener is given, this button does not dismiss the dialog, so the
					// listener has to.
					if(listenerYes != null){
						listenerYes.onClickSureButton();
					}else{
						dismiss();
					}
				}
			});
			tv_other.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onClickOtherButton();
					}
					
				}
			});
		}else{
			DebugUtil.e(tag,"Instance is null");
		}
		
	}
	

}
