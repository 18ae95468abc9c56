package com.obvovik.xiaoyulian.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 年月选择框: 使用滚轮样式的日期选择, setDayGONE后只显示年和月
 */
public class MonPickerDialog extends DatePickerDialog {

	public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		// The Holo theme gives the spinner date picker, whose day field can be hidden.
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, dayOfMonth);
	}

	/** 隐藏日 */
	@SuppressWarnings("deprecation")
	public void setDayGONE() {
		getDatePicker().setCalendarViewShown(false);
		View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}
}
