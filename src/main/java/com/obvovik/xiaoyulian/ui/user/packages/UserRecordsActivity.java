/*
 * Builds a two-page billing history screen from a ViewPager and a CategoryView tab strip bound to
 * it. The pager's adapter creates one RecordsFragment per page. Page 0 shows spending records and
 * page 1 shows top-up records, chosen by the "command" argument the adapter puts in each
 * fragment's bundle. onCreate sets the layout and title bar first, then InitViewPager wires the
 * pager and the tabs together.
 */
package com.obvovik.xiaoyulian.ui.user.packages;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvovik.widget.CategoryView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消费记录（充值和消费）
 */
public class UserRecordsActivity extends BaseActivity implements CategoryView.OnCategoryItemSelectedListener{

	private ViewPager viewPager;
	private LinearLayout vv;
	private CategoryView categoryView=null;
	private int catItemCount=0;
	public interface AdapterloadDataEndlilstener  {
		/**
		 * 数据加载完成回调
		 */
		void loadDataEnd() ;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_records);
		getTopBarHandler();
		getTopBarHandler().setMidTitle("账单详情");
		InitViewPager();
	}
	@Override
	protected void receiveMessage(Message finishMsg) {

	}
	private void InitViewPager() {
		viewPager=(ViewPager) findViewById(R.id.vPager);
		viewPager.setAdapter(new FragmentRecordsAdapter(getSupportFragmentManager() ));
		viewPager.setCurrentItem(0);
		categoryView=(CategoryView) findViewById(R.id.categoryView);
		// Titles and values are listed in page order, so index 0 here must stay the spending page
		// that the adapter gives command 1. Adding a tab means changing getCount as well.
		List<String> title=new ArrayList<String>();
		title.add("消费记录");
		title.add("充值记录");
		List<Long> value=new ArrayList<Long>();
		value.add(0L);
		value.add(1L);
		categoryView.setTitleDataSource(title);
		categoryView.setValueDataSource(value);
		categoryView.createUI();
		categoryView.setViewPager(viewPager);
		categoryView.setOnCategoryItemSelectedListener(this);
	}

	@Override
	public void onCategoryItemSelected(int selectedPosition,Long selectedValue,String selectedTitle) {
	}

	public class FragmentRecordsAdapter extends FragmentPagerAdapter {
		public FragmentRecordsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Fragment getItem(int position) {
			// The pager calls getItem only when it holds no fragment for that page yet, and the
			// load-finished callback passed here does nothing.
			RecordsFragment rfragment = new RecordsFragment(new RecordsFragment.loadDataEndlistener(){
				@Override
				public void loadDataEnd() {

				}
			});
			Bundle bundle = new Bundle();//通过bundle传值
			// Position 0 maps to command 1 and position 1 to command 2. Any other position would
			// leave the bundle without a command, which cannot happen while getCount returns 2.
			if (position == 0) {
				bundle.putInt("command",1);// 1- 消费记录
			} else if (position == 1) {
				bundle.putInt("command",2);// 2- 充值记录
			}
			rfragment.setArguments(bundle);
			return rfragment;
		}
	}
}
