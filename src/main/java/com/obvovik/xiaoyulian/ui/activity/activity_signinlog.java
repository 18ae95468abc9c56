/*
 * Shows the user's sign-in records for one month on a calendar, fetched from the server. init
 * places a JpCalendarView in ll_calendar and requests the current month's log as a "yyyy-MM"
 * string. The reply comes back through receiveMessage as a JsonResult; on status 200 its records'
 * insertTime strings are handed to the calendar. Tapping the calendar opens a month picker, and a
 * newly picked month moves the calendar there and requests that month's log under the same message
 * id.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.DebugUtil;
import com.obvovik.widget.jp.JpCalendarView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.SigninRequest;
import com.obvovik.xiaoyulian.ui.MonPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_signinlog extends BaseActivity implements DataServiceListener{

	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private JpCalendarView calendarView;
	private LinearLayout ll_calendar;
	JSONObject jo;
	JsonResult js;
	JSONArray ja;
	private int width;
	private Date datenow;
	private SigninRequest request;
	
	private final int MSG_BASE = 250;
	/**
	 * Both the first request and every picker request use this id (252), so receiveMessage handles
	 * them the same way.
	 */
	private final int MSG_SIGINLOG = MSG_BASE + 2;
	
	private int yearshow = 0;
	private int monthshow = 0;
	
	private final String tag = "activity_signinlog";
	@Override
	protected void receiveMessage(Message msg) {
		cancelProgressDialog();
		DebugUtil.d(TAG, "MSG ID：" + msg.what);	
		js = (JsonResult) msg.obj;
		if (js == null) {
			showMessage("请求出现异常，请稍后再试！");
			return;
			
		} else {
			DebugUtil.d(tag, "JsonResult:"+js.toString());
			if (js.status != 200) {
				if (!TextUtils.isEmpty(js.message)) {
					showMessage(js.message + "ErrorCode:" + js.status);
				} else {
					showMessage("某个地方出现了错误！ErrorCode:" + js.status);
				}
				return;
			} 
			
		}

		switch (msg.what) {
		case MSG_SIGINLOG:
			
			if(js.data != null)
				DebugUtil.d(TAG, "js.data" + js.data.toString());
			else
			{
				DebugUtil.d(TAG, "js.data is null");
			}
			ja = (JSONArray) js.data;
			if (ja != null && ja.length() > 0) {
				JSONObject o = new JSONObject();
				
				List<Object> tmplist= new ArrayList<Object>();
				// A record whose object or insertTime lookup throws is logged and skipped, so
				// tmplist can be shorter than the array.
				for (int i = 0; i < ja.length(); i++) {
					try {
						o = ja.getJSONObject(i);
						String date = o.getString("insertTime");
						getDateFromString(date, "yyyy-MM-dd HH:mm:ss");
						
						tmplist.add(date);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A null or empty array leaves the calendar's current data untouched.
				if(calendarView != null)
					calendarView.setData(tmplist);

			}
			

			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signinlog);
		init();
		initNavigationBar();
		showProgressDialog("", "正在获取数据...");
	}

	private void init() {
		ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);
		calendarView = new JpCalendarView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		calendarView.setOnClickJpCalendarViewListener(new JpCalendarView.onClickJpCalendarViewListener() {
			
			@Override
			public void onClickJpCalendarView(JpCalendarView calendarView) {
				test();
			}
		});
		ll_calendar.addView(calendarView, params);
		
		request = new SigninRequest(this);
		// The first load always asks for the month of the device's current date.
		String date = new SimpleDateFormat("yyyy-MM").format(new Date());
		showProgressDialog("", "正在获取数据...");
		request.getSiginLog(MSG_SIGINLOG, date);
	}

	private void initNavigationBar()
    {
        _topbar.Init();
        _topbar.setMidTitle("签到记录");
        _topbar.setLeftButton("", 
        		new View.OnClickListener()
        		{
					@Override
					public void onClick(View v) {
						finish();
					}
        		});
    }
	private void test()
	{
		
		Calendar cal = Calendar.getInstance();
		// The picker is seeded with today's year, month and day, not with the month last shown.
		MonPickerDialog mDialog = new MonPickerDialog(this,
				new myDataSetListener() , cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
		mDialog.setDayGONE();
	}
	
	private class myDataSetListener implements DatePickerDialog.OnDateSetListener{

		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// DatePicker months are 0-based while monthshow is stored 1-based. Picking the month
			// already shown sends no request.
			if(yearshow == year && monthshow ==(monthOfYear + 1))
			{
				DebugUtil.d(tag, "日期没变");
			}else
			{
				DebugUtil.d(tag, "日期改变");
				yearshow = year;
				monthshow = (monthOfYear + 1);
				// The incoming day is replaced with the month's last day. The deprecated Date
				// constructor takes the year minus 1900 and the 0-based month, which is why those
				// offsets are applied.
				dayOfMonth = getDaysOfMonth(year, monthOfYear + 1) ;
				Date ste = new Date(year - 1900, 
						monthOfYear, dayOfMonth);					
				if(calendarView != null)
				{
					calendarView.setDate(ste);
				}
				
				String date = new SimpleDateFormat("yyyy-MM").format(ste);
				showProgressDialog("", "正在获取数据...");
				request.getSiginLog(MSG_SIGINLOG, date);
			}
			

		}

	}
	
	/**
	 * Expects a 1-based month. February has 29 days when the year divides by 400, or by 4 but not
	 * 100, so 1900 gives 28 and 2000 gives 29. Any other month value, including one outside 1–12,
	 * gives 30.
	 */
	private int getDaysOfMonth(int year,int month)
	{
		
		int days = 0;
		if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12){
			days=31;
		}else if(month == 2){
			days = (year%400==0 || (year%4==0 && year%100!=0) ) ? 29 : 28;
		}else{
			days=30;
		}
		return days;			
		
	}
	/**
	 * Returns null when the string does not match the format, after printing the stack trace.
	 */
	private Date getDateFromString(String strtime, String format)
	  {
	    Date date = null;
	    SimpleDateFormat dateFormat = new SimpleDateFormat(format);
	    try {
	      date = dateFormat.parse(strtime);
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
	    return date;
	  }
}
