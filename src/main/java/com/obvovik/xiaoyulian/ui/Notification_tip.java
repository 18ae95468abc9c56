/*
 * Keeps one ongoing, non-clearable status-bar notification built from a custom RemoteViews layout
 * that shows a title, a message and a WiFi toggle button. getInstance creates the single object,
 * and its constructor runs init, which builds the notification only when the app data flag allows
 * it. updateView rebuilds it if needed, fills in the texts and toggle icon, and posts it under the
 * fixed id; clear and destroy remove it. Tapping the body opens MainTabActivity, and tapping the
 * toggle sends a broadcast whose extra marks it as the WiFi button.
 */
package com.obvovik.xiaoyulian.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obvovik.util.DebugUtil;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.application.XYApplication;

/**
 * 通知栏提示
 */
public class Notification_tip {
	
	/**
	 * Shared instance; the Context from the first getInstance call is kept for the object's whole
	 * life, and later calls ignore their argument.
	 */
	private static Notification_tip mNotification=null;
	/**
	 * The same id is used for notify and cancel, so each update replaces the earlier notification
	 * instead of adding another.
	 */
	private final int id=963;
	private Context mContext;
	private NotificationManager notificationManager =null ;
	private Notification notification= null;  
	private RemoteViews contentView = null;
	private final String tag="Notification_tip";
	
	/**
	 * Action string and extra key/value carried by the WiFi button broadcast; a receiver
	 * registered for action_notification can read key to find key_wifihold.
	 */
	public static final class action{
		public static final String action_notification = "action_notification";
		public static final String key = "action_notification_id";
		public static final String key_wifihold = "action_notification_wifihold";
	}
	
	public static Notification_tip getInstance(Context context){
		if(mNotification == null){
			mNotification = new Notification_tip(context);
		}
		return mNotification;
	}
	
	private Notification_tip (Context context){
		mContext = context;
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init(){
		// When the flag is off nothing is built and the fields stay null, which updateView checks
		// before posting.
		if( XYApplication.getAppdata().blIsShowNotification){
			notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			notification = new Notification(); 
			notification.icon = R.drawable.icon_57;
			notification.tickerText = "小娱提醒";
			notification.when = when;
			contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.view_notification_tip);

			// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			// 不允许清除此通知
			notification.flags |= Notification.FLAG_NO_CLEAR;

			notification.contentView = contentView;
			
			Intent intentapp = new Intent();
			intentapp.setClass(mContext.getApplicationContext(), MainTabActivity.class);   // 关联intent与它满足的目标

			intentapp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					mContext, 0, intentapp, 0);

			notification.contentIntent = pendingIntent;

			// -> 添加WIFI按钮事件
			// 系统版本低于2.3时隐藏WiFi按钮
			if (getAndroidOSVersion() < 9)
			{
				// 8 is View.GONE and 0 below is View.VISIBLE.
				contentView.setViewVisibility( R.id.bt_wifihold, 8);
				contentView.setViewVisibility( R.id.tv_wifihold, 8);
			}
			else
			{
				contentView.setViewVisibility( R.id.bt_wifihold, 0);
				contentView.setViewVisibility( R.id.tv_wifihold, 0);
			}
			Intent buttonIntent = new Intent(action.action_notification);
			buttonIntent.putExtra(action.key, ""+action.key_wifihold);
			PendingIntent intent_wifihold = PendingIntent.getBroadcast(mContext, 0,
					buttonIntent, 0);
			contentView.setOnClickPendingIntent(R.id.bt_wifihold, intent_wifihold);
		}
	}
	
	public void updateView(String tittle , String msg, Boolean isWifiOpen){
		if (XYApplication.getAppdata().blIsShowNotification){
			//先初始化下
			if(notificationManager==null || notification ==null){
				// Rebuilds after destroy has nulled the manager, or when the flag was off at
				// construction and is on now.
				init();
			}
			if(notificationManager!=null && notification !=null){
				
				contentView.setTextViewText(R.id.tv_tittle, tittle);
				contentView.setTextViewText(R.id.tv_msg, msg);
				if(isWifiOpen){
					DebugUtil.w(tag, "wifi已打开");
					contentView.setTextViewText(R.id.tv_wifihold, "关闭WiFi");
					contentView.setImageViewResource( R.id.bt_wifihold, R.drawable.img_cb_on);
				}else{
					DebugUtil.w(tag, "wifi已关闭");
					contentView.setTextViewText(R.id.tv_wifihold, "打开WiFi");
					contentView.setImageViewResource( R.id.bt_wifihold, R.drawable.img_cb_off);
				}
				// Reposting with the same id refreshes the existing notification with the new
				// RemoteViews contents.
				notificationManager.notify(id, notification);

			}
		}
	}
	
	/**
	 * Unlike clear, this also drops the manager, so the next updateView runs init again and builds
	 * a fresh notification.
	 */
	public void destroy(){
		if (mNotification!=null && notificationManager!=null){
			notificationManager.cancel(id);
			notificationManager = null;
		}
	}
	
	public void clear(){
		if (notificationManager!=null)
			notificationManager.cancel(id);
	}
	
	@SuppressWarnings("deprecation")
	public static int getAndroidOSVersion() {
		  int osVersion;
		  try {
		    // SDK is the API level as a string; an unparsable value yields 0, which makes init
		    // hide the WiFi controls.
		    osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		  } catch (NumberFormatException e) { 
		     osVersion = 0;
		  }
		  return osVersion;
	 }
}
