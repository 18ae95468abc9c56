/*
 * Callback that receives the index of the newly shown view.
 */
package com.obvovik.widget;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
