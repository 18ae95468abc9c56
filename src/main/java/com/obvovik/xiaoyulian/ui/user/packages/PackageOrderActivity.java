/*
 * Places an order for a package or service as soon as the screen opens, shows the returned order
 * number, validity range and amount due, and passes those details on to SubscribeActivity when the
 * confirm button is pressed. onCreate binds the views, copies the launch extras into fields and
 * the intro WebView, then sends the order request. The reply arrives in receiveMessage, which
 * fills orderId, needPay, args and payCallback and reveals the order panel; onClick later reads
 * those fields together with the original extras. Time on screen is reported at each pause, and a
 * closeorder notification can finish the activity.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.OrderNew;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class PackageOrderActivity extends BaseActivity implements View.OnClickListener {

	private TextView otxt_packagename = null;
	private WebView otxt_packageintro = null;
	private TextView otxt_orderid = null, otxt_needpay = null,
			otxt_endtime = null;
	private Button obtn_orderok = null;
	private LinearLayout ll_orderok = null;
	/**
	 * The launch extras are kept whole because both the order request and onClick read further
	 * keys from them; null when the activity was started without extras.
	 */
	private Bundle mbBundle = null;
	private String packageId = null;
	/**
	 * 1 orders a package and 2 orders a service; any other value, including the 0 a missing extra
	 * yields, sends no order request.
	 */
	private int buyservicetype = 0;
	private String orderId = null;
	private double needPay = 0;
	private String args = null;
	private String payCallback = null;
	private boolean isFromPackageDetail = false;

	private PackageBusinessRequestNew packageBusinessRequestNew = null;
	private final int MESSAGE_ORDER = 1001;
	private Boolean isAutoPay;

	/**
	 * Creates the report requester on first use, so the pause path needs no setup beforehand.
	 */
	public void FunctionUsetime(String fid, long times) {
		if (reportManagerRequest == null) {
			reportManagerRequest = new ReportManagerRequest(this);
		}
		reportManagerRequest.functionUsetime(0, fid, times);
	}

	private ReportManagerRequest reportManagerRequest = null;
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);

		getTopBarHandler();
		getTopBarHandler().setMidTitle("确认支付");

		// Order matters: views must exist before getExtras writes into them, and getExtras must
		// set packageId and mbBundle before the order request reads them.
		initViews();
		getExtras();
		initPackageBuinessRequest();

		// Removing before adding keeps at most one registration for this name; closeOrder is named
		// as its handler.
		getNotificationCenter().removeObserver(this,
				"notification_closeorder");
		getNotificationCenter().addObserver(this,
				"notification_closeorder", "closeOrder");

	}

	@Override
	protected void onResume() { // 计时开始
		super.onResume();
		startTime = System.currentTimeMillis() / 1000;
	}

	@Override
	protected void onPause() { // 计时结束
		super.onPause();
		// Both ends are truncated to whole seconds, e.g. resume at 100.9 s and pause at 105.7 s
		// reports 105 - 100 = 5.
		long endTime = System.currentTimeMillis() / 1000;
		long removeTime = endTime - startTime;
		FunctionUsetime("002-003-063", removeTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getNotificationCenter().removeObserver(this,
				"notification_closeorder");
	}

	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what == MESSAGE_ORDER) {
			cancelProgressDialog();

			@SuppressWarnings("unchecked")
			JsonResultFinal<OrderNew> jrf = (JsonResultFinal<OrderNew>) msg.obj;
			// Success needs status 200 and a non-null order; any other outcome shows a dialog
			// whose confirm button finishes the activity.
			if (jrf != null && jrf.status == 200) {
				OrderNew orderNew = jrf.oData;
				if (orderNew != null) {
					orderId = orderNew.getId() + "";
					needPay = orderNew.getNeedPay();
					args = orderNew.getPayArgs();
					payCallback = orderNew.getPayCallback();

					otxt_orderid.setText("订单号:  " + orderId);

					SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					// Server times are in seconds and Date counts milliseconds; the L suffix makes
					// the multiplication run in long.
					Date startdate = new Date(orderNew.getCreateTime() * 1000L);
					Date enddate = new Date(orderNew.getEndTime() * 1000L);
					otxt_endtime.setText("使用期限:  " + format.format(startdate)
							+ "~" + format.format(enddate));

					// Two decimals, so a needPay of 12.5 shows as ￥12.50.
					otxt_needpay.setText(String.format("￥%.2f", needPay));
					ll_orderok.setVisibility(View.VISIBLE);

				} else {
					createDialog("数据错误！原因: 未知");
				}
			} else {
				if (jrf != null) {
					createDialog(jrf.message + "[" + jrf.status + "]");
				} else {
					createDialog("服务器出错！原因: 未知");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mbBundle != null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("packageid", packageId);

			if (mbBundle.getString("packagename") != null) {
				mBundle.putString("packagename",
						mbBundle.getString("packagename"));
			}

			mBundle.putDouble("packageneedpay",
					mbBundle.getDouble("packageneedpay"));

			// orderId, args and payCallback are all filled only by a successful order reply; if
			// any is missing, a short message is shown and nothing is started.
			if (orderId != null) {
				mBundle.putString("orderId", orderId);
				mBundle.putDouble("needPay", needPay);
				if (args != null) {
					mBundle.putString("args", args);
					if (payCallback != null) {
						mBundle.putString("payCallback", payCallback);
						// 是否有余额支付
						mBundle.putDouble("balance",
								mbBundle.getDouble("balance"));
						Log.d("", "banlance==1====="
								+ mbBundle.getDouble("balance"));

						// sale_contact is forwarded under the key sale_phone, and a sale_phone
						// extra, when present, then overwrites it.
						if (mbBundle.getString("sale_contact") != null) {
							mBundle.putString("sale_phone",
									mbBundle.getString("sale_contact"));
						}
						if (mbBundle.getString("sale_address") != null) {
							mBundle.putString("sale_address",
									mbBundle.getString("sale_address"));
						}
						if (mbBundle.getString("sale_phone") != null) {
							mBundle.putString("sale_phone",
									mbBundle.getString("sale_phone"));
						}

						Intent intent = new Intent(this, SubscribeActivity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					} else {
						showMessage("参数错误");
					}
				} else {
					showMessage("参数错误");
				}
			} else {
				showMessage("参数错误");
			}
		}
	}

	private void initViews() {
		otxt_packagename = (TextView) findViewById(R.id.otxt_packagename);
		otxt_packageintro = (WebView) findViewById(R.id.otxt_packageintro);

		ll_orderok = (LinearLayout) findViewById(R.id.ll_orderok);
		ll_orderok.setVisibility(View.GONE);
		otxt_orderid = (TextView) findViewById(R.id.otxt_orderid);
		otxt_endtime = (TextView) findViewById(R.id.otxt_endtime);
		otxt_needpay = (TextView) findViewById(R.id.otxt_needpay);
		obtn_orderok = (Button) findViewById(R.id.obtn_orderok);
		BackgroundHelper.setBackgroundEffect(obtn_orderok,
				R.drawable.person_highlight_normal,
				R.drawable.person_highlight_pressed);
		obtn_orderok.setOnClickListener(this);
	}

	/**
	 * A missing packageid extra leaves packageId null, which later stops the order request from
	 * being sent.
	 */
	private void getExtras() {
		Intent intent = getIntent();
		mbBundle = intent.getExtras();
		if (mbBundle != null) {
			buyservicetype = mbBundle.getInt("buyservicetype");
			if (mbBundle.getString("packageid") != null) {
				packageId = mbBundle.getString("packageid");
			}
			if (mbBundle.getString("packagename") != null) {
				otxt_packagename.setText(mbBundle.getString("packagename"));
			} else {
				otxt_packagename.setText("");
			}
			if (mbBundle.getString("packageintro") != null) {
				otxt_packageintro
						.loadUrl(mbBundle.getString("packageintro"));
				// Links clicked in the intro page load in this same WebView; returning true marks
				// the URL as handled.
				otxt_packageintro.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
				otxt_packageintro.setBackgroundColor(0);
				otxt_packageintro.getSettings().setUseWideViewPort(false); // 调整到适合webview大小
				otxt_packageintro.getSettings().setLoadWithOverviewMode(true); // 调整到适合webview大小
				otxt_packageintro.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
			}

			isFromPackageDetail = mbBundle.getBoolean("frompackagedetail");

		}
	}

	/**
	 * Sends at most one order request, for one unit; defaulttimeadd and defaultautopay fall back
	 * to 0 and false when absent.
	 */
	private void initPackageBuinessRequest() {
		if (packageId != null) {
			if (packageBusinessRequestNew == null) {
				packageBusinessRequestNew = new PackageBusinessRequestNew(this);
			}
			int count = 1;
			int type = mbBundle.getInt("defaulttimeadd");
			Boolean isAutoPay = mbBundle.getBoolean("defaultautopay");
			if (buyservicetype == 1) {
				showProgressDialog("", "正在生成订单...");
				packageBusinessRequestNew.orderPackage(MESSAGE_ORDER, packageId, isAutoPay, type, count);
			} else if (buyservicetype == 2) {
				showProgressDialog("", "正在生成订单...");
				packageBusinessRequestNew.orderService(MESSAGE_ORDER, packageId, isAutoPay, type, count);
			}
		}
	}

	/**
	 * The cancel button only dismisses the dialog, the confirm button also finishes the activity,
	 * and the network-check button is hidden.
	 */
	private void createDialog(String str) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		// The layout is set on the window after show(), so it replaces the content AlertDialog
		// installs when shown.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_custom);
		TextView message_content = (TextView) dialog.getWindow().findViewById(
				R.id.message_content);
		message_content.setText(str);
		dialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Button btnPaySuccess = (Button) dialog.getWindow().findViewById(
				R.id.btn_payment_success);
		btnPaySuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PackageOrderActivity.this.finish();
			}
		});
		Button btnCheckInternet = (Button) dialog.getWindow().findViewById(
				R.id.btn_check_internet);
		btnCheckInternet.setVisibility(View.GONE);

	}

	/**
	 * Only Boolean true finishes the activity; false or any other object is ignored.
	 */
	public void closeOrder(Object o) {
		if (o instanceof Boolean) {
			Boolean result = (Boolean) o;
			if (result) {
				finish();
			}
		}
	}

}
