/*
 * Shows a sign-in calendar for the current month and lets the user sign in for today. init builds
 * one map per day and counts the calendar rows, and initView sizes the calendar view from those
 * rows. getData then asks the server for the history, and receiveMessage parses the reply into the
 * streak count and a list of timestamps. updateData marks the signed-in days, and updateView
 * restyles the button and streak text. A button tap posts a sign-in, and on success today is
 * marked and the history is fetched again.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AccountManagerRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到记录
 *
 */
public class UserAttendanceActivity extends BaseActivity  implements View.OnClickListener{

	/**
	 * Created lazily by getData or startAttend, whichever runs first.
	 */
	private AccountManagerRequest accountManagerRequest;
	
	private LinearLayout ll_activity;
	private WebView web_activity;
	/**
	 * Holds one map per day of the month at index day - 1, with the keys day, week, attend and
	 * state.
	 */
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 日历数据
	private JPWCalendarView calendarView;
	private LinearLayout ll_calendar;
	private LinearLayout mainView,attendView;
	
	private TextView attendTxt,attendNumberTxt;
	private Button attendBtn;
	
	private boolean isAttend = false;//是否已经签到
	/**
	 * Number of Saturdays in the month, counted in init; the calendar height uses row + 1.
	 */
	private int row = 0;
	private int count = 0;// 连续签到天数
	/**
	 * Kept as strings and parsed back to long in updateData.
	 */
	private List<String> attendLogsList = new ArrayList<String>();// 签到日志，自1970至今的秒数
	private String from;
	
	/**
	 * These codes are passed to each request and come back as msg.what in receiveMessage.
	 */
	private final int MESSAGE_attend = 1050;//签到
	private final int MESSAGE_attendhistory = 1051;//签到记录
	private final int MESSAGE_mylotterycount = 1052;//抽奖数量
	
	@Override
	protected void receiveMessage(Message msg) {
		// The dialog is closed for every reply, whatever its code or outcome.
		cancelProgressDialog();
		if (msg.what == MESSAGE_attend) {// 签到
			Log.d("", "============MESSAGE_attend");
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null) {
				if (jr.status == 200) {
					AttendSuccess();
					showMessage("您今天签到成功");
				} else {
					showMessage(jr.message + "[" + jr.status + "]");
				}
			}
		} else if (msg.what == MESSAGE_attendhistory) {// 签到记录
			Log.d("", "============MESSAGE_attendhistory");
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null) {
				if (jr.status == 200) {
					JSONObject jo = (JSONObject) jr.data;
					try {
						// A non-numeric or missing continueDays throws here, and the outer catch
						// then shows the server message.
						count = Integer.valueOf(jo.getString("continueDays"));
						JSONArray jsonArray = null;
						// A reply without a "list" leaves jsonArray null, so the marks are skipped
						// but the activity page is still handled.
						try {
							jsonArray = jo.getJSONArray("list");
						}
						catch (Exception e) {}
						attendLogsList.clear();
						if (jsonArray != null) {
							try {
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each entry is read as an int number of seconds since 1970.
									attendLogsList.add(jsonArray.getInt(i) + "");
								}
								updateData();
							} catch (JSONException e) {
								e.printStackTrace();
								showMessage(jr.message);
							}
						} 
						
						// The activity page is shown only when checkActUrl is present and not
						// null; otherwise the section is hidden.
						if(jo.has("checkActUrl") && !jo.isNull("checkActUrl") && jo.length() > 0) {
							web_activity.loadUrl(jo.getString("checkActUrl"));
							ll_activity.setVisibility(View.VISIBLE);
							// Links open inside this WebView instead of an external browser.
							web_activity.setWebViewClient(new WebViewClient() {
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									//使用当前的WebView加载新的Url
									view.loadUrl(url);
									return true;
								}
							});
						} else {
							ll_activity.setVisibility(View.GONE);
						}
					}  catch (Exception e) {
						showMessage(jr.message);
					}
					
				} else {
					showMessage(jr.message + "[" + jr.status + "]");
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_userattend);
		// init must run before initView because the calendar size uses row and list. updateView at
		// the end draws the unsigned state before the server reply arrives.
		init();
		initNavigationBar();
		initView();
		getData();
		updateView();
	}

	private void initNavigationBar() {
		_topbar.Init();
		_topbar.setMidTitle("签到记录");
	}

	private void initView() {
		from = getIntent().getStringExtra("From");
		mainView = (LinearLayout) findViewById(R.id.mainview);
		ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);
		attendView = (LinearLayout) findViewById(R.id.attend);
		attendTxt = (TextView) findViewById(R.id.attendtext);
		attendNumberTxt = (TextView) findViewById(R.id.attendnumber);
		attendBtn = (Button) findViewById(R.id.attendbtn);
		attendBtn.setOnClickListener(this);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Height is (row + 1) * (width - 16) / 7 + 100. For example, width 1080 and row 4 give 5 *
		// 1064 / 7 + 100 = 760 + 100 = 860 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(row + 1) * (width - 16) / 7 + 100);
		params.setMargins(10, 20, 10, 0);
		calendarView = new JPWCalendarView(this);
		calendarView.setData(list, row);
		// The view width subtracts the 10 px left and right margins set just above.
		calendarView.setViewSize(width - params.leftMargin- params.rightMargin,
				(row + 1) * (width - 16) / 7 + 100);
		ll_calendar.addView(calendarView, params);
		
		ll_activity = (LinearLayout) findViewById(R.id.ll_activity);
		web_activity = (WebView) findViewById(R.id.web_activity);
	}

	
	private void getData(){
		if(accountManagerRequest == null) {
			accountManagerRequest = new AccountManagerRequest(this);
		}
		showProgressDialog(null, "数据加载中...");
		accountManagerRequest.postAttendHistory(MESSAGE_attendhistory);
	}
	
	private void updateView() {
		
		if (isAttend) {//已经签到
			attendBtn.setText("今天已签到");
			attendBtn.setBackgroundResource(R.drawable.list_border);
			attendBtn.setTextColor(Color.rgb(251, 125, 8));
		}else {
			attendBtn.setText("立即签到");
			attendBtn.setBackgroundResource(R.drawable.btn_normal_2x);
			attendBtn.setTextColor(Color.rgb(255, 255, 255));
		}
		
		// The streak text appears only for two or more consecutive days; for 0 or 1 the whole
		// streak area is hidden.
		if (count > 1) {
			attendView.setVisibility(View.VISIBLE);
			attendTxt.setVisibility(View.VISIBLE);
			attendNumberTxt.setText(count + "天！");
		}else {
			attendView.setVisibility(View.GONE);
			attendTxt.setVisibility(View.INVISIBLE);
			attendNumberTxt.setText("");
		}
		calendarView.setData(list, row);
		calendarView.setAttendance(true);
		calendarView.invalidate();
	}

	private void updateData() {
		Date date = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		long time;
		int tempday;
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int monthDay = getDaysOfMonth(year, month);
		int today = calendar.get(Calendar.DAY_OF_MONTH);

		// For each day, the logs are scanned until one falls on the same day, month and year.
		// Seconds are multiplied by 1000 to get Date milliseconds, so logs from other months never
		// mark a day. A match on today also sets isAttend, which makes updateView show the
		// already-signed-in button.
		for (int day = 1; day <= monthDay; day++) {
			calendar.set(Calendar.DATE, day);
			Map<String, Object> map = list.get(day - 1);
			for (int i = 0; i < attendLogsList.size(); i++) {
				time = Long.valueOf(attendLogsList.get(i));
				Date dat = new Date(time * 1000L);
				calendar.setTime(dat);
				tempday = calendar.get(Calendar.DAY_OF_MONTH);
				if (day == tempday && calendar.get(Calendar.MONTH) + 1 == month && calendar.get(Calendar.YEAR) == year) {
					map.put("attend", true);
					if (day == today) {
						isAttend = true;
					}
					break;
				}
			}
		}

		updateView();
	}

	private void init() {
		// Changes the process-wide default locale before any Calendar is created here.
		Locale.setDefault(Locale.CHINA);
		Date date = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int monthDay = getDaysOfMonth(year, month);
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		list.clear();
		for (int day = 1; day <= monthDay; day++) {
			calendar.set(Calendar.DATE, day);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("day", calendar.get(Calendar.DAY_OF_MONTH));
			map.put("week", calendar.get(Calendar.DAY_OF_WEEK));
			map.put("attend", false);
			// The state value is 0 for past days, 1 for today and 2 for later days of the month.
			if (day < today) {
				map.put("state", 0);
			} else if (day == today) {
				map.put("state", 1);
			} else {
				map.put("state", 2);
			}

			list.add(map);
		}
		for (int i = 0; i < list.size(); i++) {
			// DAY_OF_WEEK 7 is Calendar.SATURDAY, and each Saturday closes a week row. A month
			// with four Saturdays gives row 4, and the trailing partial week is added as row + 1
			// in initView.
			if ((Integer) (list.get(i).get("week")) == 7) {
				row++;
			}
		}
	}

	private void AttendSuccess() {
		Date date = new Date(System.currentTimeMillis());
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTime(date);
		int today = tempCalendar.get(Calendar.DAY_OF_MONTH);
		// The size check keeps today - 1 inside the list before it is marked.
		if (list.size() >= today) {
			list.get(today - 1).put("attend", true);
			isAttend = true;
			updateView();
		}
		// Fetching the history again refreshes the streak count and the log list from the server.
		accountManagerRequest.postAttendHistory(MESSAGE_attendhistory);
	}
	
	private int getDaysOfMonth(int y, int m) {
		int days = 0;
		switch (m) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			// Gregorian leap-year rule: 2000 is divisible by 400, so it gives 29; 1900 is
			// divisible by 100 but not by 400, so it gives 28.
			days = ((y % 400 == 0) || (y % 4 == 0 && y % 100 != 0)) ? 29 : 28;
			break;
		default:
			days = 30;
			break;
		}
		return days;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.attendbtn:
			startAttend();
		}

	}
	
	private void startAttend() {
		// The local flag stops a second sign-in request once today is already marked.
		if (isAttend) {// 已经签到
			showMessage("您今天已经签到了！");
		} else {
			if(accountManagerRequest == null) {
				accountManagerRequest = new AccountManagerRequest(this);
			}
			
			showProgressDialog(null, "签到中...");
			// When the intent had no "From" extra, "person" is sent as the source.
			accountManagerRequest.postAttend(MESSAGE_attend, from != null ? from : "person");
		}
	};

}
