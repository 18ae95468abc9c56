package com.obvovik.widget.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的ListView, 可开启滚动到底部时自动加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public interface JpOnScrollListener {
		void onScroll(PullToRefreshListView listView);
	}

	private LoadingLayout footerLayout;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;
	private JpOnScrollListener jpOnScrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerLayout = new LoadingLayout(context, false);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	public void setScrollLoadEnabled(boolean enabled) {
		if (scrollLoadEnabled == enabled) {
			return;
		}
		scrollLoadEnabled = enabled;
		if (enabled) {
			getRefreshableView().addFooterView(footerLayout, null, false);
		} else {
			getRefreshableView().removeFooterView(footerLayout);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		onPullUpRefreshComplete();
	}

	/** 上拉加载完成 */
	public void onPullUpRefreshComplete() {
		footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
	}

	public void setJpOnScrollListener(JpOnScrollListener listener) {
		jpOnScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollLoadEnabled && hasMoreData && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& footerLayout.getState() != ILoadingLayout.State.REFRESHING
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			footerLayout.setState(ILoadingLayout.State.REFRESHING);
			if (refreshListener != null) {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (jpOnScrollListener != null) {
			jpOnScrollListener.onScroll(this);
		}
	}
}
