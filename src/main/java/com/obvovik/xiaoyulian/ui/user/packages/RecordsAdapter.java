/*
 * Renders order records as list rows, one per OrderNew in the given list, showing id, amount,
 * product name and update time. Rows are reused through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a new row is inflated.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.model.OrderNew;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecordsAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is held, so items the caller adds appear after
	 * notifyDataSetChanged; a null list gives zero rows.
	 */
	private List<OrderNew> mList = null;

	public RecordsAdapter(List<OrderNew> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.activity_records_item, null);
			viewHolder.re_txt_orderid = (TextView) convertView
					.findViewById(R.id.re_txt_orderid);
			viewHolder.re_txt_price = (TextView) convertView
					.findViewById(R.id.re_txt_price);
			viewHolder.re_txt_packagename = (TextView) convertView
					.findViewById(R.id.re_txt_packagename);
			viewHolder.re_txt_buytime = (TextView) convertView
					.findViewById(R.id.re_txt_buytime);
			convertView.setTag(viewHolder);
		}
		// The tag is valid on both paths: a new row was just tagged, and a recycled row kept the
		// tag set when it was inflated.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		OrderNew orderNew = mList.get(position);
		viewHolder.re_txt_orderid.setText("订单号: " + orderNew.getId());

		// The double is concatenated as is, so 12.5 shows as -12.5元 with no fixed decimals.
		viewHolder.re_txt_price.setText("-" + orderNew.getNeedPay() + "元");
		viewHolder.re_txt_packagename.setText("购   买: " + orderNew.getProductName());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// updateTime is in seconds; multiplying by 1000L gives the milliseconds Date expects.
		Date date = new Date(orderNew.getUpdateTime() * 1000L);
		viewHolder.re_txt_buytime.setText("购买时间: " + format.format(date));

		return convertView;
	}

	public class ViewHolder {
		public TextView re_txt_orderid;
		public TextView re_txt_price;
		public TextView re_txt_packagename;
		public TextView re_txt_buytime;
	}

}
