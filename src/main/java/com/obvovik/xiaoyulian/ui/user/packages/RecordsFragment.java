/*
 * Shows one of two paged, pull-to-refresh histories chosen by the command argument: consumed
 * orders (1) or recharge transfers (2). requestData sends the request for the current page of the
 * chosen mode. The reply comes back through receiveMessage, which appends to or replaces the
 * backing list, updates the paging state and completes the pull animations. Pulling down resets
 * the mode's page to 1, pulling up advances it, and tapping the empty view retries the current
 * request. The two modes keep separate page counters and decide differently whether more pages
 * exist.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshBase;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseFragment;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.model.OrderNew;
import com.obvovik.xiaoyulian.model.UserTransfer;
import com.obvovik.xiaoyulian.model.UserTransferPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RecordsFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	public static final int CONSUMERRECORDS = 1;// 标识号，表示访问场景，消费记录
	public static final int RECHARGERECORDS = 2;// 标识号，表示访问场景， 充值记录

	private PullToRefreshListView pullToRefreshView = null;

	private ListView grid_view = null;
	private RecordsAdapter recordsAdapter = null;
	private UserTransferAdapter userTransferAdapter = null;

	private List<OrderNew> records = new ArrayList<OrderNew>();
	private List<UserTransfer> mUserTransfers = new ArrayList<UserTransfer>();

	private PackageBusinessRequestNew packageBusinessRequestNew;
	private loadDataEndlistener mlistener = null;

	private final int MESSAGE_PACKAGE_RECORDS = 11021;

	private final int MESSAGE_USERTRANSFERS = 11022;

	public interface loadDataEndlistener {
		void loadDataEnd();
	}

	/** 标识号，表示访问场景 */
	private int selectedItemValue = 1;
	/** 每页显示数量 */
	private int total_count = 10;
	/** 当前页码 */
	private int current_page = 1;
	/**
	 * Set once an order page comes back shorter than total_count; pull-up then stops asking for
	 * more until a pull-down clears it.
	 */
	private boolean isLastPage = false;

	private int t_page = 1;
	private int t_size = 10;
	/**
	 * Total transfer count reported by the server; it is sent with each request and compared with
	 * t_page * t_size to decide whether another page exists.
	 */
	private long t_total = 0;

	public TextView empty = null;

	public RecordsFragment() {
		// Required empty public constructor
	}

	/**
	 * Android recreates fragments with the empty constructor, so mlistener is set only on
	 * instances built through this one.
	 */
	public RecordsFragment(loadDataEndlistener lisEndlistener) {
		mlistener = lisEndlistener;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageBusinessRequestNew = new PackageBusinessRequestNew(this);
		// Without arguments the mode is 1; arguments lacking command give getInt's default 0,
		// which matches neither mode, so no adapter is set and requestData closes its dialog at
		// once.
		selectedItemValue = getArguments() != null ? getArguments().getInt(
				"command") : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_records_list, container,
				false);
		initViews(view);
		requestData();
		return view;
	}

	private void initViews(View v) {
		pullToRefreshView = (PullToRefreshListView) v
				.findViewById(R.id.list_record);
		if (pullToRefreshView != null) {
			pullToRefreshView.setOnRefreshListener(this);
			pullToRefreshView.setScrollLoadEnabled(true);
		}
		grid_view = pullToRefreshView.getRefreshableView();
		grid_view.setDivider(null);
		grid_view.setCacheColorHint(0);
		grid_view.setBackgroundColor(Color.rgb(240, 240, 240));

		if (selectedItemValue == CONSUMERRECORDS) {
			recordsAdapter = new RecordsAdapter(records);
			grid_view.setAdapter(recordsAdapter);
		} else if (selectedItemValue == RECHARGERECORDS) {
			userTransferAdapter = new UserTransferAdapter(mUserTransfers);
			grid_view.setAdapter(userTransferAdapter);
		}

		empty = (TextView) v.findViewById(android.R.id.empty);
		// Repeats the request for the same page, since requestData changes no page counter.
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	private void requestData() {
		empty.setText("");
		// The dialog is closed again in receiveMessage for either reply, or right away below when
		// the mode is unknown.
		getBaseActivity().showProgressDialog("", "数据加载...");
		if (selectedItemValue == CONSUMERRECORDS) {
			packageBusinessRequestNew.orderHistory(MESSAGE_PACKAGE_RECORDS,
					current_page, total_count);
		} else if (selectedItemValue == RECHARGERECORDS) {
			packageBusinessRequestNew.getTransfers(MESSAGE_USERTRANSFERS,
					t_page, t_size, t_total);
		} else {
			getBaseActivity().cancelProgressDialog();

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what == MESSAGE_PACKAGE_RECORDS) {
			if (getBaseActivity() != null) {
				getBaseActivity().cancelProgressDialog();
			}

			JsonResultFinal<List<OrderNew>> jrf = (JsonResultFinal<List<OrderNew>>) msg.obj;
			if (jrf != null) {
				List<OrderNew> tempList = jrf.oData;
				if (tempList != null) {

					// Page 1 replaces the list, so a pull-down refresh does not duplicate rows;
					// later pages append.
					if (current_page == 1 && records != null) {
						records.clear();
					}
					records.addAll(tempList);

					boolean hasMoreData = false;
					// A full page is taken to mean more may follow: with total_count 10, a reply
					// of 10 rows advances current_page to 2, while 7 rows mark the last page. The
					// counter moves only on success, so a failed request is retried for the same
					// page.
					if (tempList.size() >= total_count) {
						hasMoreData = true;
						current_page++;
					} else {
						isLastPage = true;
					}

					pullToRefreshView.setVisibility(View.VISIBLE);
					pullToRefreshView.onPullDownRefreshComplete();
					pullToRefreshView.onPullUpRefreshComplete();
					pullToRefreshView.setHasMoreData(hasMoreData);

					empty.setVisibility(View.GONE);
					recordsAdapter.notifyDataSetChanged();
				} else {
					pullToRefreshView.onPullDownRefreshComplete();
					pullToRefreshView.onPullUpRefreshComplete();
					empty.setText("解析错误");
					empty.setVisibility(View.VISIBLE);
				}
			} else {
				pullToRefreshView.onPullDownRefreshComplete();
				pullToRefreshView.onPullUpRefreshComplete();
				// With nothing loaded yet, the list is hidden so only the error text shows.
				if (current_page == 1) {
					pullToRefreshView.setVisibility(View.GONE);
				}
				empty.setText("服务器出错");
				empty.setVisibility(View.VISIBLE);
			}
		} else if (msg.what == MESSAGE_USERTRANSFERS) {
			if (getBaseActivity() != null) {
				getBaseActivity().cancelProgressDialog();
			}

			JsonResultFinal<UserTransferPager> jrf = (JsonResultFinal<UserTransferPager>) msg.obj;

			if (jrf != null) {
				if (jrf.status == 200) {
					UserTransferPager userTransferPager = jrf.oData;
					if (userTransferPager != null) {

						 boolean hasMoreData = false;
						 if(userTransferPager.isHasNext()){
							 hasMoreData = true;
						 }
						 t_total = userTransferPager.getTotalItems();

						if (t_page == 1) {
							mUserTransfers.clear();
							mUserTransfers.addAll(userTransferPager.getItems());
						} else {
							mUserTransfers.addAll(userTransferPager.getItems());
						}

						if(userTransferPager.getTotalItems()==0){
							empty.setText("暂无数据");
						}
						pullToRefreshView.setVisibility(View.VISIBLE);
						pullToRefreshView.onPullDownRefreshComplete();
						pullToRefreshView.onPullUpRefreshComplete();
						pullToRefreshView.setHasMoreData(hasMoreData);

						// Shown only when the server reports zero items in total, with the text
						// set just above.
						empty.setVisibility(userTransferPager.getTotalItems()==0 ? View.VISIBLE : View.GONE);
						userTransferAdapter.notifyDataSetChanged();
						// Returning here skips the shared failure handling below, which would hide
						// the list or step t_page back.
						return;
					} else {
						empty.setText(jrf.message + "[" + jrf.status + "]");
						empty.setVisibility(View.VISIBLE);
					}
				} else {
					empty.setText(jrf.message + "[" + jrf.status + "]");
					empty.setVisibility(View.VISIBLE);
				}
			} else {
				empty.setText("服务器出错");
				empty.setVisibility(View.VISIBLE);
			}

			pullToRefreshView.onPullDownRefreshComplete();
			pullToRefreshView.onPullUpRefreshComplete();

			if (t_page == 1) {
				pullToRefreshView.setVisibility(View.GONE);
			} else {
				// A failed page is asked for again at the next pull-up.
				t_page--;
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only the active mode's counters are reset; because the page is then 1, the next reply
		// clears its list.
		if (selectedItemValue == CONSUMERRECORDS) {
			current_page = 1;
			isLastPage = false;
		} else if (selectedItemValue == RECHARGERECORDS) {
			t_page = 1;
			t_total = 0;
		}
		requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// current_page was already advanced by the last successful reply, so no increment is
		// needed here.
		if (selectedItemValue == CONSUMERRECORDS) {
			if (isLastPage) {
				getBaseActivity().showMessage("已到最后一页！");
				pullToRefreshView.onPullDownRefreshComplete();
				pullToRefreshView.onPullUpRefreshComplete();
				return;
			}
		} else if (selectedItemValue == RECHARGERECORDS) {
			// With t_size 10 and t_total 25: on page 2, 25 < 20 is false, so page 3 is requested;
			// on page 3, 25 < 30 ends paging. While t_total is still 0, any pull-up stops here.
			if (t_total < t_page * t_size) {
				getBaseActivity().showMessage("已到最后一页！");
				pullToRefreshView.onPullDownRefreshComplete();
				pullToRefreshView.onPullUpRefreshComplete();
				return;
			}
			t_page++;
		}
		requestData();
	}
}
