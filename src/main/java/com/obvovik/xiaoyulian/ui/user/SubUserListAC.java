/*
 * Lists the accounts sharing the current user's package and lets the owner unbind them or open the
 * screen that creates one. onResume requests the share info, and receiveMessage replaces the
 * backing list and notifies the anonymous adapter built in setView. Each row's unbind button
 * carries its SubUserInfo as a tag and opens a confirm dialog. On confirmation, unbinder sends the
 * request, and a successful reply reloads the list through the same share request.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.net.DataServiceListener;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.model.SubUserInfo;
import com.obvovik.xiaoyulian.model.SubUserPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * sub user list view
 * 
 */
public class SubUserListAC extends BaseActivity implements
		DataServiceListener {
	// share 数据返回的标识
	protected final int MESSAGE_sharePackageInfo = 2000;
	/**
	 * Replies from NetWorkManagerRequest arrive in receiveMessage with these codes as msg.what.
	 */
	protected final int MESSAGE_unbindShareUser = 2001;
	// subuser 数据设置相关的参数
	protected ListView listView;
	/**
	 * The adapter reads this list directly; it is replaced only in receiveMessage, which then
	 * calls notifyDataSetChanged.
	 */
	protected List<SubUserInfo> subUserInfoes = new ArrayList<SubUserInfo>();
	protected Button btn_creatersubuser;
	private AlertDialog dialog;
	// 网络请求的控制器
	private NetWorkManagerRequest netWorkManagerRequest = null;

	// 返回数据对应的控制器
	private NetWorkManagerRequest getDataServer() {
		// The request is created on first use, and that one instance serves both the list and
		// unbind calls.
		if (netWorkManagerRequest == null) {
			netWorkManagerRequest = new NetWorkManagerRequest(this);
		}
		return netWorkManagerRequest;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws once the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.subuser_list);
		getTopBarHandler().setMidTitle("子账号列表");
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume, so a sub-account created in SubUserOpenAC appears on
		// return.
		getDataServer().sharePackageInfo(MESSAGE_sharePackageInfo);
	}

	/**
	 * 设置相关的界面
	 */
	public void setView() {
		this.listView = (ListView) findViewById(R.id.list);
		this.btn_creatersubuser = (Button) findViewById(R.id.btn_creatersubuser);
		this.listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return subUserInfoes.size();
			}

			@Override
			public Object getItem(int position) {
				return subUserInfoes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows may be recycled, so the text, tag and listener are rebound on every call
				// and a reused row points at its current item.
				if (convertView == null) {
					convertView = View.inflate(parent.getContext(),
							R.layout.subuser_item, null);
				}
				SubUserInfo subUserInfo = subUserInfoes.get(position);
				TextView txt_subInfo = (TextView) convertView
						.findViewById(R.id.txt_subInfo);
				txt_subInfo.setText(subUserInfo.getChildMobile());
				Button btn_unbinder = (Button) convertView
						.findViewById(R.id.btn_unbinder);
				btn_unbinder.setTag(subUserInfo);
				btn_unbinder.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final SubUserInfo si = (SubUserInfo) v.getTag();
						SubUserListAC.this.createDialog(si);
					}
				});
				return convertView;
			}
		});
		this.btn_creatersubuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubUserListAC.this,
						SubUserOpenAC.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 拉起子账号解绑确认提示框
	 */
	private void createDialog(final SubUserInfo si) {
		// One dialog is reused across taps. The custom layout is set after show() because
		// AlertDialog installs its own content when first shown. The listeners are rebound each
		// time, so confirm captures the current si.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
		}
		dialog.show();
		dialog.setCancelable(false);

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		dialog.getWindow().setContentView(R.layout.home_dialog_loginorbuy);// 自定义布局
		TextView tv = (TextView) dialog.getWindow().findViewById(R.id.title);
		tv.setText("温馨提示");
		tv = (TextView) dialog.getWindow().findViewById(R.id.content);
		tv.setText("您确定要解除绑定吗？");
		tv = (TextView) dialog.getWindow().findViewById(R.id.operate);
		tv.setText("确定");
		dialog.getWindow().findViewById(R.id.operate)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {// 点击确定解除绑定
						unbinder(si);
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
	 * 解绑指定的子账户信息
	 */
	public void unbinder(SubUserInfo subUserInfo) {
		// The progress dialog is dismissed when the unbind reply reaches receiveMessage, and the
		// uid is sent as a string.
		this.showProgressDialog("提示", "提交服务器解绑中...");
		getDataServer().unbindShareUser(
				this.MESSAGE_unbindShareUser,
				subUserInfo.getChildUid() + "");
	}

	@Override
	protected void receiveMessage(Message msg) {
		// Only a 200 reply with non-null data replaces the list; any other reply leaves the rows
		// unchanged.
		if (this.MESSAGE_sharePackageInfo == msg.what) {
        	@SuppressWarnings("unchecked")
			JsonResultFinal<SubUserPackageInfo> jr = (JsonResultFinal<SubUserPackageInfo>) msg.obj;
        	if(jr!=null && jr.status==200){
            	if(jr.oData!=null){
            		this.subUserInfoes.clear();
            		this.subUserInfoes.addAll(jr.oData.getShareuserlist());
            		BaseAdapter ba = (BaseAdapter)this.listView.getAdapter();
            		ba.notifyDataSetChanged();
            	}
        	}
        }else if(this.MESSAGE_unbindShareUser == msg.what) {
        	// The progress dialog closes on any reply. Success shows a message and refetches the
        	// list, and failure changes nothing on screen.
        	this.cancelProgressDialog();
        	@SuppressWarnings("unchecked")
			JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>) msg.obj;
        	if(null!=jr&&jr.status==200){
        		this.showMessage("解绑成功!");
        		getDataServer().sharePackageInfo(
						this.MESSAGE_sharePackageInfo);
        	}
        	
        }
	}

}
