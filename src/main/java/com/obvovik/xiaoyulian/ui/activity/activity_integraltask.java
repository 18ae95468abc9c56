/*
 * Shows a list of point-earning tasks fetched from the server and opens the matching share or
 * recharge screen when a row's button is tapped. onCreate builds the list and asks
 * IntegralTaskRequest for the tasks. Each reply comes back as a message to receiveMessage, keyed
 * by the MSG_ ids. WeChat and Weibo share results arrive as broadcasts, and the QQ Zone result
 * arrives as a MSG_SHAREQQZONE reply; a successful one is reported through shareSuccess, whose
 * MSG_COMPLETE reply says whether points were granted. listTask is shared: the reply handler
 * replaces it and the adapter reads it.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.tencent.tauth.Tencent;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.BitmapDecoder;
import com.obvovik.util.BitmapUtil;
import com.obvovik.util.DebugUtil;
import com.obvovik.util.ScreenUtility;
import com.obvovik.util.lt.PreventFastClickUtil;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.IntegralTaskRequest;
import com.obvovik.xiaoyulian.model.IntegralTaskInfo;
import com.obvovik.xiaoyulian.setting.Setting;
import com.obvovik.xiaoyulian.share.QQShareUtil;
import com.obvovik.xiaoyulian.share.SinaWeiboActivity;
import com.obvovik.xiaoyulian.share.WXShareUtil;
import com.obvovik.xiaoyulian.share.activity_invitefriends;
import com.obvovik.xiaoyulian.ui.user.packages.PackageRechargeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_integraltask extends BaseActivity implements DataServiceListener{

	private IntegralTaskRequest request;
	private ListView lv_task; 
	private JSONArray ja; 
	private adapter_IntegralTask adapter;
	private List<IntegralTaskInfo> listTask = null;
	private Intent intent;
	private JsonResult jr;
	private final String tag = "activity_integraltask";
	private final int MSG_BASE=0X0FA;//250
	/**
	 * Ids 251 to 254 are passed with each request, and receiveMessage switches on them to tell the
	 * replies apart.
	 */
	private final int MSG_TASKLIST = MSG_BASE+1;
	private final int MSG_COMPLETE = MSG_BASE+2;
	private final int MSG_SHAREQQZONE = MSG_BASE+3;
	private final int MSG_QQSHARE = MSG_BASE+4;
	private WXShareUtil wxshare;
	private QQShareUtil share_qq = null;
	public Tencent mTencent;
	/**
	 * Indexed by a task's type: types 2 to 6 pick their own picture, while entries 0 and 1 hold 0,
	 * which getView replaces with the banner image.
	 */
	private int[] listTaskImg = new int[]{0,0,
			R.drawable.img_task_2,R.drawable.img_task_3,R.drawable.img_task_4,R.drawable.img_task_5,
			R.drawable.img_task_6};
	private int  screenwidth;
	private int inttest = 0;
	
	/**
	 * Handles every server reply. A null result or a status other than 200 only shows a message
	 * and returns, so the switch below sees only successful replies.
	 */
	@Override
	protected void receiveMessage(Message msg) {
		cancelProgressDialog();
		DebugUtil.d(TAG, "MSG ID："+msg.what);
		jr = (JsonResult)msg.obj;
		if(null == jr){
			showMessage("内部错误，请稍后再试！");
			return ;
		}
		DebugUtil.d(tag, "JsonResult:"+jr.toString());
		if(jr.status != 200){
			if(!TextUtils.isEmpty(jr.message)){
				showMessage(jr.message+"ErrorCode:"+jr.status);			
			}else{
				showMessage("某个地方出现了错误！ErrorCode:"+jr.status);
			}
			return ;
		}
		if(jr.data != null){
			DebugUtil.d(TAG, "jr.data："+jr.data.toString());
		}else{
			DebugUtil.d(TAG, "jr.data is null");
		}
		switch(msg.what){
		case MSG_TASKLIST:
			// Each reply replaces listTask with a fresh list. An element missing any of the five
			// fields throws JSONException and is skipped, while the other elements are still
			// added.
			ja = (JSONArray)jr.data;
			if(ja != null && ja.length()>0){
				listTask = new ArrayList<IntegralTaskInfo>();
				listTask.clear();
				JSONObject jo = new JSONObject();
				for(int i=0;i<ja.length();i++){
					IntegralTaskInfo iti = new IntegralTaskInfo();
					try {
						jo = ja.getJSONObject(i);
						iti.setName(jo.getString("name"));
						iti.setId(jo.getInt("id"));
						iti.setIntergral(jo.getInt("intergral"));
						iti.setRemark(jo.getString("remark"));
						iti.setType(jo.getInt("type"));
						listTask.add(iti);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}else{
				// A null or empty array still installs an empty list, so getCount returns 0 and
				// the old rows disappear.
				listTask = new ArrayList<IntegralTaskInfo>();
				listTask.clear();
				//空的提示
				showDialog(4, "小娱WiFi提醒", "还没有可以领取的任务！稍后再来看看吧！");
				adapter.updateview();
			}
			adapter.updateview();
			break;
		case MSG_COMPLETE:
			Boolean bl = false;
			// If data is not a Boolean, the cast throws and the empty catch leaves bl false, so
			// the user is told the points were already taken today. Boolean.TRUE.equals also
			// treats null as false.
			try{
				bl =(Boolean) jr.data;
			}catch(Exception e){
				
			}
			//回调完成任务
			if(Boolean.TRUE.equals(bl)){
				showDialog(4, "小娱WiFi提醒", "您已经成功获取积分！");
			}else{
				showDialog(1, "小娱WiFi提醒", "您今天已经获得该任务的积分！");
			}			
			break;
		case MSG_SHAREQQZONE:
			// Only code 0 counts as a finished QQ Zone share, which is then reported as task 6.
			if(jr.code == 0){
				shareSuccess(6,1);
			}else{
				showMessage(jr.message);
			}
			break;
		case MSG_QQSHARE:
			break;
		default:
			DebugUtil.w("activity_integraltask", "没有处理的消息！");
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integraltask);
		init();
		initNavigationBar();
		// The request is created after init so the adapter already exists when the task-list reply
		// calls updateview.
		request = new IntegralTaskRequest(this);
		request.getTaskList(MSG_TASKLIST);
	}
	
	private void init(){
		lv_task = (ListView) findViewById(R.id.lv_task);
		adapter = new adapter_IntegralTask();
		lv_task.setAdapter(adapter);
		screenwidth = ScreenUtility.getSreenWidth(this);
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// the empty catch swallows, so this only clears an earlier registration.
		try{
			unregisterReceiver(myBroadcastReceiver);
		}catch(Exception e){
			
		}
		IntentFilter myfilter = new IntentFilter();
		myfilter.addAction("action_share_success_wx");
		myfilter.addAction("action_share_success_sina");
		// Only senders holding this signature permission (this app's own share screens) reach it.
		registerReceiver(myBroadcastReceiver, myfilter, "com.obvovik.xiaoyulian.permission.SHARE_RESULT", null);		
	}
	
	/**
	 * Pairs with the registration in init, so the receiver does not outlive the finished activity.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	};
	
	private void initNavigationBar() {
		_topbar.Init();
		_topbar.setMidTitle("任务");
		_topbar.setLeftButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class adapter_IntegralTask extends BaseAdapter{
		
		ViewHolder holder;
		public void updateview() { 
			notifyDataSetChanged();  
		} 

		@Override
		public int getCount() {
			return listTask==null ? 0 : listTask.size();
		}

		@Override
		public Object getItem(int position) {
			return listTask==null ? null : listTask.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity_integraltask.this).inflate(R.layout.item_lv_task, null);
				holder.bt_gettask = (Button) convertView.findViewById(R.id.bt_gettask);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.iv_task = (ImageView) convertView.findViewById(R.id.iv_task);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(listTask.get(position).getName());
			
			// The task's type indexes listTaskImg directly. A 0 entry falls back to the banner,
			// and so does a decode that returns null.
			int img = listTaskImg[listTask.get(position).getType()];
			if(img == 0){
				img = R.drawable.img_testbanner;
			}
			Bitmap bitmap = getNewTaskBitmap(img);
			if(bitmap!=null){
				holder.iv_task.setImageBitmap(bitmap);						
			}else{
				holder.iv_task.setImageResource(R.drawable.img_testbanner);					
			}
			
			// The row position is stored on the button, so the listener recreated on each bind
			// reads which task was tapped, even after the view is recycled.
			holder.bt_gettask.setTag(position);
			holder.bt_gettask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					DebugUtil.d("activity_integraltask", "点击"+pos);
					lvClickManager(pos);						
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_title;
			Button bt_gettask;
			ImageView iv_task;
		}
	}
	
	/** lv点击管理  */
	private void lvClickManager(int pos){
		// Does nothing unless isLogin(true) returns true, and then ignores rapid repeat taps
		// before dispatching on the task type.
		if(!isLogin(true))return ;
		if(PreventFastClickUtil.isFastDoubleClick()){
			showMessage("喝杯咖啡，休息下再来吧！");
		}else{
			IntegralTaskInfo iti = new IntegralTaskInfo();
			iti= listTask.get(pos);
			int type = iti.getType();
			DebugUtil.d(TAG, "点击的分享类型type："+type);
			// Types 2 and 3 only open their screens. Types 4 and 5 report completion later through
			// the broadcast receiver. Type 6 passes this activity as listener, so the QQ Zone
			// result comes back as MSG_SHAREQQZONE.
			switch (type) {
			case 2:
				intent = new Intent();
				intent.setClass(activity_integraltask.this, PackageRechargeActivity.class);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent();
				intent.setClass(activity_integraltask.this, activity_invitefriends.class);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent();
				intent.setClass(activity_integraltask.this, SinaWeiboActivity.class);
				intent.putExtra("share", true);
				startActivity(intent);
				break;
			case 5:
				wxshare = WXShareUtil.getInstance(this);
				wxshare.CheckIsSupport(1);
				break;
			case 6:
				share_qq = new QQShareUtil(this, this);
				share_qq.share2QQZone(MSG_SHAREQQZONE);
				break;
			default:
				break;
			}
		}
	}	
	
	/**
	 * Forwards results to the Tencent API only after a QQ share has created share_qq, so the QQ
	 * share callback can run.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(null != share_qq){
			mTencent = share_qq.getTencentAPI();
			if(null != mTencent){
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Reports a finished task to the server, with the reply arriving as MSG_COMPLETE. Every caller
	 * here passes the task type (4, 5 or 6) and 1.
	 */
	private void shareSuccess(int TASK_ID,int id_logintype){
		long uid = new Setting(getApplicationContext()).getUserId();
		long time = System.currentTimeMillis();
		// The identify string is the current millis followed by the user id; for example, time
		// 1000 and uid 42 give "100042".
		String identify = String.valueOf(time)+String.valueOf(uid);
		request.sendComplete(MSG_COMPLETE, String.valueOf(TASK_ID), String.valueOf(id_logintype), identify);
	}
	
	
	/** 获取缩略图 */
	private Bitmap getNewTaskBitmap(int id){
		// Decodes the resource sized for the screen width, then passes it to getNewBitmapByWidth
		// with that same width.
		Bitmap bitmap = BitmapDecoder.decodeBitmapFromResource(this.getResources(), id, screenwidth, 0);
		return  BitmapUtil.getNewBitmapByWidth(bitmap, screenwidth);
	}
	protected BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Maps each share broadcast to its task id, WeChat to 5 and Weibo to 4; any other
            // action is only logged.
            String action=intent.getAction();
            DebugUtil.d(tag, "收到广播啦："+action);
            if(action.equals("action_share_success_wx")){
            	shareSuccess(5,1);
            }else if(action.equals("action_share_success_sina")){
            	shareSuccess(4,1);
            }else{
            	DebugUtil.w(tag, "没有处理的action"+action);
            }
        }  
    };
}
