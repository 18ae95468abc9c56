/*
 * Runs a prize-wheel screen: it loads the activity with its prize segments and the user's
 * remaining draws, downloads the wheel image on a worker thread, spins the wheel on a draw, stops
 * it on the segment the server picked, and then shows a result dialog. PromoteRequest replies come
 * back through receiveMessage keyed by the MESSAGE_ codes, while the inner handler carries wheel
 * and image events under codes 100, 101, 102 and 105. A draw runs StartLottery, then a lottery
 * reply fills prizeInfoMap, getAwards sets the stop angle, and wheelViewStop opens the dialog.
 * Each count reply asks for the winner history, which a self-reposting task pages through five
 * rows at a time.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.jp.JpWheelView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.PromoteRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the draw button and the top-bar button, and as the wheel's listener
 * for its start and stop events.
 */
public class PromoteLotteryActivity extends BaseActivity implements View.OnClickListener,JpWheelView.onClickJpWheelViewListener{
	
	private Button lotteryBtn;
	private android.widget.LinearLayout wheelLayout;
	private android.widget.LinearLayout lotteryUser;
	private ListView lotterylist;
	private lotteryAdapter adapter;
	private JpWheelView wheelView;
	private Map<String, Object> map;
	/**
	 * Display width in pixels, used as the wheel width; the wheel height is this minus 80.
	 */
	private int mWidth;
	/**
	 * Draws left: set from the server's count reply and lowered locally by one when a spin starts.
	 */
	private int count = 0;
	private PromoteRequest request;
	
	/**
	 * Codes handed to PromoteRequest so that receiveMessage can tell which reply arrived; they are
	 * kept apart from 100 to 105, which go to the inner handler instead.
	 */
	private final int MESSAGE_activity = 1051;
	private final int MESSAGE_alllotteryhistroy = 1052;
	private final int MESSAGE_mylotterycount = 1053;
	private final int MESSAGE_lottery = 1054;
	private final int MESSAGE_lotteryconfirm = 1055;
	private TextView countTxt;
	private Map<String, Object> activiyInfoMap = new HashMap<String, Object>();
	private ArrayList<Map<String, Object>> prizeList = new ArrayList<Map<String, Object>>();
	/**
	 * Every parsed winner row; suballHistoryList below holds the page of at most five that the
	 * adapter shows.
	 */
	private ArrayList<Map<String, Object>> allHistoryList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> suballHistoryList = new ArrayList<Map<String, Object>>();
	/**
	 * Filled only when the last draw won; getAwards and createDialog treat an empty map as no
	 * prize.
	 */
	private Map<String, Object> prizeInfoMap = new HashMap<String, Object>();
	/**
	 * Written by the download thread before it sends 101, and read by the handler when it
	 * processes 101.
	 */
	private Bitmap bitmap;
	
	/**
	 * A draw is allowed only after this is true; isOkOfGetActivityinfo is set only once the prize
	 * list parsed; isFirst makes the history task start once.
	 */
	private boolean isOkOfGetLotteryImage = false;
	private boolean isOkOfGetActivityinfo = false;
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.promote_lottery);
		initNavigationBar();
		initView();
		getData();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//return back 
		if (wheelView != null && islottery == true) {
			createDialog();
			islottery = false;
			wheelView.setSpinAngle(0.0f);
			wheelView.invalidate();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wheelView.stopTurn();
	}
	
	@Override
	protected void onDestroy() {
		// Ends the 10-second repost chain of task, which would otherwise keep running against this
		// activity.
		handler.removeCallbacks(task);
		super.onDestroy();
	}
	
	private void initNavigationBar() {
		this._topbar.Init();
		this._topbar.setMidTitle("幸运大转盘");
		this._topbar.setRightButton(R.drawable.promote_lottery_icon, this);
	}
	
	private void initView() {
		countTxt = (TextView) findViewById(R.id.count);
		lotteryBtn = (Button) findViewById(R.id.lottery);
		lotteryBtn.setOnClickListener(this);		
		wheelLayout = (LinearLayout) findViewById(R.id.wheelview);
		lotteryUser = (LinearLayout) findViewById(R.id.lotteryusers);
		BitmapFactory.decodeResource(getResources(),R.drawable.promote_lottery_wheel);
		mWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Wheel area is full width by width minus 80 pixels, with 10-pixel margins.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(mWidth, mWidth-80);
		params.setMargins(10, 10, 10, 10);
		
		wheelView = new JpWheelView(this);
		wheelView.setViewSize(mWidth, mWidth-80);
		wheelView.setOnClickJpWheelViewListener(this);
		wheelLayout.addView(wheelView, params);		
		lotterylist = (ListView) findViewById(R.id.lotterylist);
		// A cache colour hint of 0 lets the list keep a transparent background while scrolling.
		lotterylist.setCacheColorHint(0);
		adapter = new lotteryAdapter();
		lotterylist.setAdapter(adapter);
	}
	
	private void getData() {
		if (request == null) {
			request = new PromoteRequest(this);
		}
		// The dialog is closed by the image result (101 or 102) or by the no-activity path in
		// receiveMessage.
		showProgressDialog(null, "数据加载中...");
		request.activityInfo(MESSAGE_activity);
		request.myLotteryCount(MESSAGE_mylotterycount);
	}
	
	/**
	 * Sets where the wheel stops: the middle of the won prize's segment, or the
	 * middle of the area after the last prize when nothing was won.
	 */
	public void getAwards() {
		if (prizeInfoMap.size() == 0) {//[未中奖]
			// With no prize segments loaded the wheel stops at 360, a whole turn.
			if (prizeList.size() <= 0) {
				wheelView.setStopAngle(360.0f);
			}else {
				Map<String, Object> tempMap = prizeList.get(prizeList.size()-1);
				float endDegress = Float.valueOf(""+tempMap.get("endDegrees"));
				// Centre of the gap after the last segment, mirrored: endDegrees 300 gives 360 -
				// (30 + 300) = 30.
				float stopAngle =(float) (360.0-((360.0f-endDegress)/2.0+endDegress));
				wheelView.setStopAngle(stopAngle);
			}
			
		}else {
			// Integer.valueOf throws NumberFormatException if the degrees are not whole numbers.
			int startDegress = Integer.valueOf(""+prizeInfoMap.get("startDegrees"));
			int endDegress = Integer.valueOf(""+prizeInfoMap.get("endDegrees"));
			// Centre of the won segment, mirrored: start 60 and end 120 give 360 - (30 + 60) =
			// 300.
			float stopAngle =(float) (360.0-((endDegress-startDegress)/2.0+startDegress));
			wheelView.setStopAngle(stopAngle);
		}
		// Refreshes the draw count from the server; that reply in turn requests the winner history
		// again.
		request.myLotteryCount(MESSAGE_mylotterycount);
	}
	
	/**
	 * Page of the history shown last; it is advanced before each display, and reset to 0 on wrap.
	 */
	private int Index = 0;
	private void updateLotteryUser() {
		suballHistoryList.clear();
		if (allHistoryList.size()>0) {
			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lotterylist.getLayoutParams();
			lotteryUser.setVisibility(View.VISIBLE);
			if (allHistoryList.size()<=5) {
				// With five rows or fewer, all are shown and the list is 30dp per row, e.g. 3 rows
				// give 90dp.
				params.height = ScreenUtility.dip2px(this, 30)*allHistoryList.size();	
				for (int i = 0; i < allHistoryList.size(); i++) {
					suballHistoryList.add(allHistoryList.get(i));
				}
			}else {				
				params.height = ScreenUtility.dip2px(this, 30)*5;
				int row;
				// Page count is the row count divided by five, rounded up: 12 rows give 3 pages.
				if (allHistoryList.size() % 5 != 0) {
					row =allHistoryList.size()/5 + 1;
				}else {
					row = allHistoryList.size()/5;
				}
				// With 12 rows and Index 0, calls show rows 5 to 9, then 10 to 11, then wrap to 0
				// to 4.
				if (Index + 1 >= row) {
					Index = 0;
					for (int i = 0; i < 5; i++) {
						suballHistoryList.add(allHistoryList.get(i));
					}
				}else{
					Index = Index + 1;
					int size = 0;
					// The last page is cut at the list size so no index passes the end.
					if ((Index+1)*5<=allHistoryList.size()) {
						size = (Index+1)*5;
					}else{
						size = allHistoryList.size();
					}
					for (int i = Index*5; i <size; i++) {
						suballHistoryList.add(allHistoryList.get(i));
					}
					
				}
			}
			
			lotterylist.setLayoutParams(params);
		}else {
			// The winners block is hidden when the history is empty.
			lotteryUser.setVisibility(View.GONE);	
		}			
		adapter.notifyDataSetChanged();		
	}
	
	private void createDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window because AlertDialog sets up its own
		// content when shown; setting it afterwards replaces that content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.promote_lottery_dialog);

		LinearLayout imageView = (LinearLayout) window.findViewById(R.id.image);
		TextView title = (TextView) window.findViewById(R.id.expression);
		TextView describe = (TextView) window.findViewById(R.id.describe);
		TextView intro = (TextView) window.findViewById(R.id.intro);
		Button ok = (Button) window.findViewById(R.id.confirm);
		ok.setText("查看大礼包");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (prizeInfoMap.size()>0) {					
					wheelView.invalidate();
				}
				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				wheelView.invalidate();
			}
		});

		// Win: smile image with the prize name and description. Miss: sad image, the confirm
		// button hidden, and the cancel button relabelled with its margins cleared.
		if (prizeInfoMap.size() > 0) {
			imageView.setBackgroundResource(R.drawable.promote_lottery_dialog_smile);
			title.setText("笑");
			title.setTextSize(12.0F);
			describe.setText("恭喜您！抽中了" + prizeInfoMap.get("name"));
			intro.setText("" + prizeInfoMap.get("description"));
			ok.setBackgroundResource(R.drawable.promote_lottery_dialog_positive);
		} else {
			imageView.setBackgroundResource(R.drawable.promote_lottery_dialog_sad);
			title.setText("不好意\n思啦！");
			title.setTextSize(8.0F);
			describe.setText("很遗憾！");
			intro.setText("您什么都没有抽到，请再接再厉哦！");
			ok.setBackgroundResource(R.drawable.promote_lottery_dialog_nagative);
			ok.setVisibility(View.GONE);
			cancel.setText("确定");
			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) cancel.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			cancel.setLayoutParams(params);
		}

	}
	
	private void StartLottery() {		
		// Checks run in order: draws left, then prizes and wheel image loaded, then the wheel
		// idle.
		if (count > 0) {			
			if (prizeList.size() > 0 && isOkOfGetLotteryImage) {
					if (!wheelView.getIsTurning()) {
						// Set before the spin so onResume can still show the result if the screen
						// is left before it stops.
						islottery = true;
						count--;
						countTxt.setText(count + "次");
						wheelView.startTurn();
						// The button stays disabled until the handler gets the stop event, code
						// 100.
						lotteryBtn.setEnabled(false);
						lotteryBtn.setClickable(false);
						request.lottery(MESSAGE_lottery);
					}else{
						showMessage("正在抽奖");
					}
				}else{
					showMessage("目前暂没有抽奖活动！");
				}
		}else{
			showMessage("您目前的抽奖次数为零！");
		}
	}
	
	/**
	 * get bytes
	 */
	public byte[] getBytes(InputStream is) throws Exception{
		byte[] buffer = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		// Copies the stream in 1024-byte chunks until read returns -1, then closes the stream;
		// getImage closes it again in its finally.
		while ((n = is.read(b)) != -1) {
			bos.write(b, 0, n);
		}
		is.close();
		bos.flush();
		buffer = bos.toByteArray();
		return buffer;
	}
	
	private void getImage(final String strUrl) {
		// Network work runs on a new thread; results go through the handler so views are only
		// touched on the thread that created it.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					URL url = new URL(strUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					InputStream is = conn.getInputStream();
					byte[] imagebytes;
					try {
						imagebytes = getBytes(is);
					} finally {
						is.close();
						conn.disconnect();
					}
					// decodeByteArray returns null for data it cannot decode, which is reported as
					// 102.
					bitmap = BitmapFactory.decodeByteArray(imagebytes, 0, imagebytes.length);
					Message message = new Message();
					message.what = bitmap != null ? 101 : 102;
					handler.sendMessage(message);					
				} catch (UnknownHostException e) {
					// Each failure type clears the image flag and posts 102 with its own text in
					// obj.
					isOkOfGetLotteryImage = false;
					Message message = new Message();
					message.what = 102;
					message.obj = "网络无法访问";
					handler.sendMessage(message);
				}catch (HttpHostConnectException e) {
					isOkOfGetLotteryImage = false;
					Message message = new Message();
					message.what = 102;
					message.obj = "连接服务器失败！";
					handler.sendMessage(message);
				}catch (ConnectTimeoutException e) {
					isOkOfGetLotteryImage = false;
					Message message = new Message();
					message.what = 102;
					message.obj = "连接服务器超时！";
					handler.sendMessage(message);
				}catch (SocketTimeoutException e) {
					isOkOfGetLotteryImage = false;
					Message message = new Message();
					message.what = 102;
					message.obj = "服务器访问超时！";
					handler.sendMessage(message);
				}catch (FileNotFoundException e) {
					isOkOfGetLotteryImage = false;
					Message message = new Message();
					message.what = 102;
					message.obj = "无法找到该文件！";
					handler.sendMessage(message);
				}catch (Exception e) {
					isOkOfGetLotteryImage = false;					
					e.printStackTrace();
					Message message = new Message();
					message.what = 102;
					message.obj = e.getMessage() != null ? e.getMessage() : e.toString();
					handler.sendMessage(message);
				}
				
			}
		}).start();
	}
	
	/**
	 * [state]
	 */
	private boolean islottery = false;
	private boolean isback = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		wheelView.stopTurn();
		// Marks the screen as left so a later image failure does not open the notice dialog.
		isback = true;
	}
	/**
	 *  (non-Javadoc)
	 * @see com.obvovik.widget.jp.JpWheelView.onClickJpWheelViewListener#wheelViewStop()
	 */
	@Override
	public void wheelViewStop() {
		// The stop event is posted rather than handled inline, so button and dialog changes run on
		// the handler's thread.
		Message msg = new Message();
		msg.what = 100;
		this.handler.sendMessage(msg);
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.obvovik.widget.jp.JpWheelView.onClickJpWheelViewListener#wheelViewStart()
	 */
	@Override
	public void wheelViewStart() {
		// A start from the wheel itself goes through the same StartLottery checks as the button.
		Message msg = new Message();
		msg.what = 105;
		this.handler.sendMessage(msg);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Spin finished: re-enable the draw button and show the result for the current
			// prizeInfoMap.
			if (msg.what == 100) {//StopTurn
				islottery = false;
				lotteryBtn.setEnabled(true);
				lotteryBtn.setClickable(true);
				createDialog();
			}else if (msg.what == 101) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Scales the image to a fixed 374 by 374 square: a 748 by 748 image gets factors
				// 0.5 and 0.5; other aspect ratios are stretched.
				int newWidth = 374;
				int newHeight = 374;
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);				
				wheelView.setBitmap(newbm);
				isOkOfGetLotteryImage = true;
				cancelProgressDialog();
			}else if (msg.what == 102) {
				// Image failure: clears the flag and closes the progress dialog; the notice shows
				// only while the screen is still open.
				isOkOfGetLotteryImage = false;
				cancelProgressDialog();
				if (!isback) {
					showErrMessageReturn("温馨提示", "活动暂未开始！");
				}
				
			}else if (msg.what == 105) {//StartTurn
				StartLottery();
			}
		}
	};
	
	@Override
	public void onClick(View v) {	
		if (v.getId() == R.id.lottery) {
			StartLottery();
		}else if(v.getId() == R.id.btn_topmenu_right){
			// The rules page opens only once prizes are loaded, passing ruleUrl as the "url"
			// extra.
			if (prizeList.size() > 0) {
				Intent intent = new Intent(this, PromoteLotteryDetailActivity.class);
				intent.putExtra("url", "" + activiyInfoMap.get("ruleUrl"));
				startActivity(intent);
			}else{
				showMessage("目前暂没有抽奖活动！");
			}

		}
	}
	
	@Override
	protected void receiveMessage(Message msg) {		
		/** [无活动返回[data==null]] */
		if (msg.what == MESSAGE_activity) {//活动信息
			Log.d("", "MESSAGE_activity========================1");
			JsonResult jr = (JsonResult) msg.obj;
			// Only status 200 is parsed; any other status shows the server message with the code.
			if (jr != null&& jr.status==200) {
				{
					Log.d("", "MESSAGE_activity========================2");
					prizeList.clear();
					// A data value of "null" means no activity: prizeList stays empty and the flag
					// stays false, leading to the notice below.
					if (jr.data.toString().equals("null")) {
						
					} else {
						JSONObject jo = (JSONObject) jr.data;
						try {							
							activiyInfoMap.clear();
							// getString throws JSONException for a missing key; the outer catch
							// then shows the server message.
							String actId = jo.getString("actId");
							String actStatus = jo.getString("actStatus");
							String contact = jo.getString("contact");
							String parkUrl = jo.getString("ruleUrl");
							String description = jo.getString("description");
							String id = jo.getString("id");
							/** 活动图片 */
							String pic = jo.getString("pic");							
							activiyInfoMap.put("actId", actId);
							activiyInfoMap.put("actStatus", actStatus);
							activiyInfoMap.put("ruleUrl", parkUrl);
							activiyInfoMap.put("contact", contact);
							activiyInfoMap.put("description", description);
							activiyInfoMap.put("id", id);
							activiyInfoMap.put("pic", pic);
							Log.d("", "pic=================" + pic);
																				
							JSONArray jsonArray = null;
							try {
								// A missing or non-array prizeList leaves jsonArray null, so the
								// activity flag is never set.
								jsonArray = (JSONArray) jo.get("prizeList");
							} catch (Exception e) {}
							Log.d("", "==================jsonArray");
							if (jsonArray != null) {																
								try {
									for (int i = 0; i < jsonArray.length(); i++) {
										String _actId = jsonArray.getJSONObject(i).getString("actId");
										String dayLotteryNum = jsonArray.getJSONObject(i).getString("dayLotteryNum");
										String daySurplusPrizeNum = jsonArray.getJSONObject(i).getString("daySurplusPrizeNum");
										String _description = jsonArray.getJSONObject(i).getString("description");
										String endDegrees = jsonArray.getJSONObject(i).getString("endDegrees");
										String _id = jsonArray.getJSONObject(i).getString("id");
										String insertTime = jsonArray.getJSONObject(i).getString("insertTime");
										String isNoLottery = jsonArray.getJSONObject(i).getString("isNoLottery");
										String lastLotteryTime = jsonArray.getJSONObject(i).getString("lastLotteryTime");
										String name = jsonArray.getJSONObject(i).getString("name");
										String prizeNum = jsonArray.getJSONObject(i).getString("prizeNum");
										String probability = jsonArray.getJSONObject(i).getString("probability");
										String startDegrees = jsonArray.getJSONObject(i).getString("startDegrees");
										String surplusPrizeNum = jsonArray.getJSONObject(i).getString("surplusPrizeNum");
										
										map = new HashMap<String, Object>();
										map.put("actId", _actId);
										map.put("dayLotteryNum", dayLotteryNum);
										map.put("daySurplusPrizeNum", daySurplusPrizeNum);
										map.put("description", _description);
										map.put("endDegrees", endDegrees);
										map.put("id", _id);
										map.put("insertTime", insertTime);
										map.put("isNoLottery", isNoLottery);
										map.put("lastLotteryTime", lastLotteryTime);
										map.put("name", name);
										map.put("prizeNum", prizeNum);
										map.put("probability", probability);
										map.put("startDegrees", startDegrees);
										map.put("surplusPrizeNum", surplusPrizeNum);
										Log.d("", "==================jiexi");
										prizeList.add(map);
									}
									// Set only after every prize entry has parsed.
									isOkOfGetActivityinfo = true;
								} catch (JSONException e) {
									e.printStackTrace();
									showMessage(jr.message);
									Log.d("", "==================jsonarray is null");
								}								
							}								
						}catch (Exception e) {
							showMessage(jr.message);
						}
					}
				}
			}else if(jr!=null) {
				showMessage(jr.message+"["+jr.status+"]");
			}
			//根据url获取活动图片并按照动画大转盘尺寸返回图片
			if (activiyInfoMap.size() > 0 && isOkOfGetActivityinfo) {
				String pic = ""+activiyInfoMap.get("pic");
				getImage(pic);
			}else {
				cancelProgressDialog();
				showErrMessageReturn("温馨提示", "活动暂未开始！");
			}
		}else if (msg.what == MESSAGE_mylotterycount) {//参与抽奖次数			
			Log.d("", "MESSAGE_mylotterycount========================");
			JsonResult jr = (JsonResult) msg.obj;			
			if (jr != null&& jr.status==200) {
				// The count arrives as the data value and is parsed through its string form.
				count = Integer.valueOf(""+jr.data);
				countTxt.setText(count+"次");
			}else if(jr!=null) {
				showMessage(jr.message+"["+jr.status+"]");
			}
			// History is requested after each count reply, whether or not it succeeded.
			request.allLotteryHistory(MESSAGE_alllotteryhistroy);
			
		}else if (msg.what == MESSAGE_alllotteryhistroy) {//查看中奖历史
			JsonResult jr = (JsonResult) msg.obj;	
			Log.d("", "MESSAGE_alllotteryhistroy========================");
			if (jr != null&& jr.status==200) {
				allHistoryList.clear();
				JSONArray jsonArray = (JSONArray) jr.data;
				try {						
					for (int i = 0; i < jsonArray.length(); i++) {
						String actId = jsonArray.getJSONObject(i).getString("actId");
						String appId = null;
						// appId is optional in history rows; absent ones get a fixed default.
						if (jsonArray.getJSONObject(i).has("appId")) {
							appId = jsonArray.getJSONObject(i).getString("appId");
						}
						String description = jsonArray.getJSONObject(i).getString("description");
						String id = jsonArray.getJSONObject(i).getString("id");
						String insertTime = jsonArray.getJSONObject(i).getString("insertTime");
						String isPub = jsonArray.getJSONObject(i).getString("isPub");
						String isShow = jsonArray.getJSONObject(i).getString("isShow");
						String isSure = jsonArray.getJSONObject(i).getString("isSure");
						String name = jsonArray.getJSONObject(i).getString("name");
						String prizeId = jsonArray.getJSONObject(i).getString("prizeId");
						String pubTime = jsonArray.getJSONObject(i).getString("pubTime");
						String uid = jsonArray.getJSONObject(i).getString("uid");
						
						map = new HashMap<String, Object>();
						map.put("actId", actId);
						if (appId != null) {
							map.put("appId", appId);
						}else {
							map.put("appId", "xiaoyule");
						}
						
						map.put("description", description);
						map.put("id", id);
						map.put("insertTime", insertTime);
						map.put("isPub", isPub);
						map.put("isShow", isShow);
						map.put("isSure", isSure);
						map.put("name", name);
						map.put("prizeId", prizeId);
						map.put("pubTime", pubTime);
						map.put("uid", uid);
						
						allHistoryList.add(map);
					}
					// Count replies repeat after every draw, each one followed by a new history
					// reply; without this flag each of those would post another task chain and
					// page faster.
					if (isFirst) {
						isFirst = false;
						handler.post(task);						
					}				
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage(jr.message);
				}
			}else if(jr!=null) {
				showMessage(jr.message+"["+jr.status+"]");
			}
		}else if (msg.what == MESSAGE_lottery) {//抽奖
			Log.d("", "MESSAGE_lottery========================");
			JsonResult jr = (JsonResult) msg.obj;
			// Cleared first so a win from an earlier draw cannot reach getAwards or the dialog.
			prizeInfoMap.clear();
			if (jr != null&& jr.status==200) {
				if (jr.data.toString().equals("null")){//[未中奖]
					getAwards();
				}else{
					JSONObject jsonObject = (JSONObject) jr.data;
					try {
						String actId = jsonObject.getString("actId");
						String dayLotteryNum = jsonObject.getString("dayLotteryNum");
						String daySurplusPrizeNum = jsonObject.getString("daySurplusPrizeNum");
						String description = jsonObject.getString("description");
						String endDegrees = jsonObject.getString("endDegrees");
						String id = jsonObject.getString("id");
						String insertTime = jsonObject.getString("insertTime");
						String idisNoLottery = jsonObject.getString("isNoLottery");
						String lastLotteryTime = jsonObject.getString("lastLotteryTime");
						String name = jsonObject.getString("name");
						String prizeNum = jsonObject.getString("prizeNum");
						String probability = jsonObject.getString("probability");
						String startDegrees = jsonObject.getString("startDegrees");
						String surplusPrizeNum = jsonObject.getString("surplusPrizeNum");
						prizeInfoMap.put("actId", actId);
						prizeInfoMap.put("dayLotteryNum", dayLotteryNum);
						prizeInfoMap.put("daySurplusPrizeNum", daySurplusPrizeNum);
						prizeInfoMap.put("description", description);
						prizeInfoMap.put("endDegrees", endDegrees);
						prizeInfoMap.put("id", id);
						prizeInfoMap.put("insertTime", insertTime);
						prizeInfoMap.put("idisNoLottery", idisNoLottery);
						prizeInfoMap.put("lastLotteryTime", lastLotteryTime);
						prizeInfoMap.put("name", name);
						prizeInfoMap.put("prizeNum", prizeNum);
						prizeInfoMap.put("probability", probability);
						prizeInfoMap.put("startDegrees", startDegrees);
						prizeInfoMap.put("surplusPrizeNum", surplusPrizeNum);
						// Reports the won prize id back; the reply is only logged or shown as a
						// message.
						request.lotteryConfirm(MESSAGE_lotteryconfirm, id);
						getAwards();
					}catch (Exception e) {						
						// A parse failure happens before any put, so the map stays empty and the
						// wheel stops on the no-prize area.
						getAwards();
					}
				}
				
			}else if(jr!=null) {
				showMessage(jr.message+"["+jr.status+"]");
				// A failed draw still sets a stop angle so the running spin can end.
				getAwards();
			}
		}else if (msg.what == MESSAGE_lotteryconfirm) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null&& jr.status==200) {
				Log.d("", "MESSAGE_lotteryconfirm==========" + jr.toString());
			}else if(jr!=null) {
				showMessage(jr.message+"["+jr.status+"]");
			}
		}
	}
	
	/**
	 * Rotates the winners list every 10 seconds.
	 */
	private Runnable task = new Runnable() {
		
		@Override
		public void run() {
			// Shows the next history page, then reposts itself; onDestroy removes it.
			updateLotteryUser();
			handler.postDelayed(this, 10000);
		}
	};
	
	/**
	 * Binds suballHistoryList, the current page, to the winners list.
	 */
	public class lotteryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return suballHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return suballHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// New rows are inflated once and keep their views in a Model tag, so recycled rows
				// skip findViewById.
				convertView = View.inflate(parent.getContext(), R.layout.promote_lottery_item, null);
				Model mod = new Model();
				mod.userTxt = (TextView) convertView.findViewById(R.id.user);
				mod.timeTxt = (TextView) convertView.findViewById(R.id.time);
				mod.awardTxt = (TextView) convertView.findViewById(R.id.award);
				convertView.setTag(mod);
			}
			Model model = (Model) convertView.getTag();
			// Shows the uid followed by "****", the name in the time field and the description in
			// the award field.
			model.userTxt.setText(suballHistoryList.get(position).get("uid")+"****");
			model.timeTxt.setText(""+suballHistoryList.get(position).get("name"));
			model.awardTxt.setText(""+suballHistoryList.get(position).get("description"));
			return convertView;
		}
		
		public class Model{
			TextView userTxt;
			TextView timeTxt;
			TextView awardTxt;
		}
	}
}
