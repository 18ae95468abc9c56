/*
 * Shows the contact details of the service point linked to this device. onCreate inflates the
 * layout, sets the title, binds the labels and tints the shadow gradient. requestData then asks
 * NetWorkManagerRequest for the info of the proxy node stored in the settings, tagged with
 * MESSAGE_service. The reply comes back through receiveMessage, which parses it into a NetworkNode
 * and fills each label, falling back to a 未知 placeholder when a field is null or empty.
 */
package com.obvovik.xiaoyulian.ui.user.about;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.util.JSONHelper;
import com.obvovik.widget.jp.JpLinearGradient;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.model.NetworkNode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: 客服信息界面</p>
 */
public class CustomerSupportActivity extends BaseActivity {
	private TextView qqTt;
	private TextView qqGroupTt;
	private TextView telephoneTt;
	private TextView addressTt;
	private TextView buyPhoneTt;
	private TextView internetNameTt;
	private TextView internetIdTt;
	private JpLinearGradient shadowview;
	private Resources res;
	/**
	 * Message code that ties the proxynodeinfo request to its reply in receiveMessage; messages
	 * with any other what value are ignored there.
	 */
	private final int MESSAGE_service = 2024;
	private NetWorkManagerRequest netWorkRequest;
	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what == MESSAGE_service) {
			JsonResult js=(JsonResult)msg.obj;
			// Only a non-null result with status 200 updates the screen; otherwise the labels keep
			// whatever text the layout gave them.
			if(js!=null&&js.status==200){
				JSONObject jsonObject=(JSONObject)js.data;
				Log.d("Jpwang", "客服信息====================" +jsonObject.toString());
				try {
					// A JSONException from parsing is caught and printed, so a malformed reply
					// leaves every label unchanged rather than half filled.
					NetworkNode networkNode=JSONHelper.parseObject(jsonObject,NetworkNode.class);
				if (networkNode!=null){
					//set 网点名称
					if(networkNode.getName()!=null&&networkNode.getName().length()>0){
						internetNameTt.setText("网点名称:"+networkNode.getName());
					}else
					{
						internetNameTt.setText("网点名称:未知");
					}
					//set 网点编号
					internetIdTt.setText("网点编号:"+getSetting().getProxyNode());
					//set qq
					if(networkNode.getServiceqq()!=null&&networkNode.getServiceqq().length()>0){
						qqTt.setText("客服QQ:"+networkNode.getServiceqq());
					}else
					{
						qqTt.setText("客服QQ:未知");
					}
					
					//set qqgroup
					if(networkNode.getQqGroup()!=null&&networkNode.getQqGroup().length()>0){
						qqGroupTt.setText("客服QQ群:"+networkNode.getQqGroup());
					}else
					{
						qqGroupTt.setText("客服QQ群:未知");
					}
					
					//set telephone
					if(networkNode.getCustomerPhone()!=null&&networkNode.getCustomerPhone().length()>0){
						telephoneTt.setText("客服电话:"+networkNode.getCustomerPhone());
					}else
					{
						telephoneTt.setText("官方电话:未知");
					}
					
					//set buy address
					if(networkNode.getSaleAddress()!=null&&networkNode.getSaleAddress().length()>0){
						addressTt.setText("购买地点:"+networkNode.getSaleAddress());
					}else
					{
						addressTt.setText("购买地点:未知");
					}
					
					//set buy phone
					if(networkNode.getSalePhone()!=null&&networkNode.getSalePhone().length()>0){
						buyPhoneTt.setText("购买联系电话:"+networkNode.getSalePhone());
					}else
					{
						buyPhoneTt.setText("购买联系电话:未知");
					}
					
		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customersupport);
		initNavigationBar();
		initView();
		// requestData runs after initView because the reply handler writes into the TextView
		// fields that initView binds.
		requestData();
	}
	private void initNavigationBar() {
		this.getTopBarHandler().setMidTitle("联系客服");
	}
	
	private void initView(){
		qqTt = (TextView) findViewById(R.id.qq);

		qqGroupTt = (TextView) findViewById(R.id.qqgroup);
		telephoneTt = (TextView) findViewById(R.id.telephone);
		addressTt = (TextView) findViewById(R.id.buy_address);
		buyPhoneTt = (TextView) findViewById(R.id.buy_phone);
		internetNameTt = (TextView) findViewById(R.id.internet_name);
		internetIdTt = (TextView) findViewById(R.id.internet_id);
		shadowview = (JpLinearGradient) findViewById(R.id.shadowview);
		res = getResources();
		shadowview.setStartColor(res.getColor(R.color.cl_shadow_sell_start));
		shadowview.setEndColor(res.getColor(R.color.cl_shadow_sell_end));
	}
	
	private void requestData() {
		// The request helper is created lazily on first use and reused on later calls.
		if (netWorkRequest == null) {
			netWorkRequest = new NetWorkManagerRequest(this);
		}
		netWorkRequest.proxynodeinfo(MESSAGE_service,getSetting().getProxyNode());
	}
}
