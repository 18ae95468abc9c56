/*
 * Shows an animated six-step security check, then a safe or at-risk result chosen by the boolean
 * isSafe extra of the launching Intent. onCreate hides the six indicators and posts message 103 to
 * the handler, which calls check() and re-posts itself every 500 ms while index is below 7 and
 * isRun holds. check() redraws each indicator from index, so the steps appear one by one with a
 * spinner on the current one; after the last pass the handler colours the panel, header and line
 * and sets the state text.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;

public class SecurityActivity extends BaseActivity
{
	private int[] checkId = new int[] { R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5, R.id.check6 };
	private boolean isSafe;
	private boolean isRun;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isSafe = getIntent().getBooleanExtra("isSafe", false);
		setContentView(R.layout.home_safe_view);
		initNavigationBar();
		startCheck();
	}

	@Override
	protected void receiveMessage(Message message)
	{
	}

	private void initNavigationBar()
	{
		getTopBarHandler().Init();
		getTopBarHandler().setMidTitle("安全测试");
		findViewById(R.id.topback).setBackgroundColor(Color.parseColor("#9de365"));
	}

	private void startCheck()
	{
		index = 0;
		isRun = true;
		for (int i = 0; i < 6; i++)
		{
			findViewById(checkId[i]).setVisibility(View.GONE);
		}
		Message message = new Message();
		message.what = 103;
		handler.sendMessage(message);
	}

	private void check()
	{
		for (int i = 0; i < 6; i++)
		{
			// Clearing every animation first stops the spinner left on the previous step.
			findViewById(checkId[i]).clearAnimation();
			if (i < index)
			{
				findViewById(checkId[i]).setVisibility(View.VISIBLE);
				// Only the last check reflects isSafe: a tick with white text when safe, a warning
				// icon with red text otherwise.
				if (i == checkId.length - 1)
				{
					if (isSafe)
					{
						((TextView) findViewById(R.id.text6)).setTextColor(Color.WHITE);
						findViewById(checkId[i]).setBackgroundResource(R.drawable.home_safe_right);
					} else
					{
						((TextView) findViewById(R.id.text6)).setTextColor(Color.parseColor("#f85f46"));
						findViewById(checkId[i]).setBackgroundResource(R.drawable.home_safe_warning);
					}
				} else
					findViewById(checkId[i]).setBackgroundResource(R.drawable.home_safe_right);
			} else if (i == index)
			{
				findViewById(checkId[i]).setVisibility(View.VISIBLE);
				findViewById(checkId[i]).setBackgroundResource(R.drawable.home_icon_state_progress_white);
				RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// One 500 ms turn matches the handler's 500 ms delay between steps.
				animation.setDuration(500);
				findViewById(checkId[i]).startAnimation(animation);
			} else
				findViewById(checkId[i]).setVisibility(View.GONE);
		}
	}

	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 103)
			{
				check();
				index += 1;
				// check() runs seven times, with index 0 to 6; the pass with index 6 shows all six
				// results, and index then reaching 7 ends the loop and applies the verdict.
				if (index < 7 && isRun)
				{
					Message message = new Message();
					message.what = 103;
					handler.sendMessageDelayed(message, 500);
				} else
				{
					if (isSafe)
					{
						findViewById(R.id.safeview).setBackgroundColor(Color.parseColor("#9de365"));
						((TextView) findViewById(R.id.state)).setText("安全");
						findViewById(R.id.topback).setBackgroundColor(Color.parseColor("#9de365"));
						findViewById(R.id.line).setBackgroundColor(Color.parseColor("#88d54b"));
					} else
					{
						((TextView) findViewById(R.id.state)).setText("可能存在风险");
						findViewById(R.id.safeview).setBackgroundColor(Color.parseColor("#fac349"));
						findViewById(R.id.topback).setBackgroundColor(Color.parseColor("#fac349"));
						findViewById(R.id.line).setBackgroundColor(Color.parseColor("#e6b13c"));
					}
				}
			}
		};
	};
}
