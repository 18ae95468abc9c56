/*
 * Turns a list of UserTransfer top-up records into rows built from the activity_records_item
 * layout. getCount treats a null list as empty. getView inflates a row only when no recycled view
 * is passed in, and caches its four TextViews in a ViewHolder stored as the view's tag, so reused
 * rows skip the lookups.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.model.UserTransfer;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 用户充值记录Adapter
 */
public class UserTransferAdapter extends BaseAdapter {
	public class ViewHolder
	{
		public TextView re_txt_orderid;
		public TextView re_txt_price;
		public TextView re_txt_packagename;
		public TextView re_txt_buytime;
	}

	private List<UserTransfer> mList;
	public UserTransferAdapter(List<UserTransfer> list)
	{
		mList = list;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (mList!=null)
		{
			size = mList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.activity_records_item, null);
			holder.re_txt_orderid=(TextView) convertView.findViewById(R.id.re_txt_orderid);
			holder.re_txt_price=(TextView) convertView.findViewById(R.id.re_txt_price);
			holder.re_txt_packagename=(TextView) convertView.findViewById(R.id.re_txt_packagename);
			holder.re_txt_buytime=(TextView) convertView.findViewById(R.id.re_txt_buytime);

			convertView.setTag(holder);
		}
		// Recycled rows already carry a holder from their first inflation, so this cast holds on
		// both paths.
		ViewHolder ht = (ViewHolder)convertView.getTag();
		UserTransfer data = mList.get(position);
		
		ht.re_txt_orderid.setText("充值序号: " + data.getId());	
		// The shared row layout has a price field, and top-up rows hide it.
		ht.re_txt_price.setVisibility(View.GONE);		
		ht.re_txt_packagename.setText("充值金额: " + data.getAmount() + "元");
		SimpleDateFormat smp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// createTime is in seconds, and multiplying by 1000L turns it into milliseconds in long
		// arithmetic, so there is no int overflow. For example, 1500000000 becomes 1500000000000.
		// The result is formatted in the device's default time zone.
		Date d=new Date(data.getCreateTime()*1000L);//Unix时间戳转日期
		ht.re_txt_buytime.setText("充值时间: " + smp.format(d));	
		ht.re_txt_buytime.setTextSize(18);//设置大点
		return convertView;
	}
}
