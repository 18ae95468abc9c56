package com.obvovik.xiaoyulian.base;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;

/**
 * Drives the top bar (layout top_bar) included in the current content view: left button
 * btn_topmenu_left, title txt_topmenu_mid, right button btn_topmenu_right. Methods do nothing
 * when the screen has no such view.
 */
public class TopBarHandler {
	private Activity activity;
	private TextView leftButton;
	private TextView midTitle;
	private Button rightButton;

	/**
	 * Touches no view, so the window can still be configured after this.
	 */
	public TopBarHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Binds the bar of the current content view; the left button then finishes the screen.
	 */
	public void Init() {
		leftButton = (TextView) activity.findViewById(R.id.btn_topmenu_left);
		midTitle = (TextView) activity.findViewById(R.id.txt_topmenu_mid);
		rightButton = (Button) activity.findViewById(R.id.btn_topmenu_right);
		if (leftButton != null) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public void setMidTitle(String title) {
		if (midTitle != null) {
			midTitle.setText(title);
		}
	}

	/**
	 * An empty text keeps the button's own text.
	 */
	public void setLeftButton(String text, View.OnClickListener listener) {
		if (leftButton != null) {
			if (text != null && text.length() > 0) {
				leftButton.setText(text);
			}
			leftButton.setOnClickListener(listener);
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftButtonHidden() {
		if (leftButton != null) {
			leftButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setRightButton(int drawableId, View.OnClickListener listener) {
		setRightButton(drawableId, "", listener, 0);
	}

	/**
	 * Shows the right button with the background, text and listener; a positive widthDp sets its
	 * width. Returns the button (null without a bar).
	 */
	public Button setRightButton(int drawableId, String text, View.OnClickListener listener, int widthDp) {
		if (rightButton != null) {
			rightButton.setBackgroundResource(drawableId);
			rightButton.setText(text);
			rightButton.setOnClickListener(listener);
			if (widthDp > 0 && rightButton.getLayoutParams() != null) {
				rightButton.getLayoutParams().width = ScreenUtility.dip2px(activity, widthDp);
				rightButton.requestLayout();
			}
			rightButton.setVisibility(View.VISIBLE);
		}
		return rightButton;
	}

	public void setRighttButtonHidden() {
		if (rightButton != null) {
			rightButton.setVisibility(View.INVISIBLE);
		}
	}
}
