/*
 * Shows group-buy orders in five status tabs: awaiting payment, awaiting share, awaiting shipment,
 * shipped and completed. Each tab's list activity is started through the LocalActivityManager, and
 * its window decor view becomes one ViewPager page. The TabHost tabs carry only indicators and an
 * EmptyActivity placeholder. Two listeners keep the selected page and the selected tab in step,
 * starting from the "now_index" extra.
 */
package com.dalnorel.userview;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.dalnorel.EmptyActivity;

import java.util.ArrayList;
import java.util.List;

public class PtOrderListActivity extends ActivityGroup {
	private LocalActivityManager manager;
	private TabHost tabHost;				
	private ViewPager pager;
	private List<View> viewList;
	/**
	 * Both the pager and the tab host use this index, where 0 to 4 match the tabs in order. It
	 * defaults to 0 when the extra is absent.
	 */
	private int nowIndex = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_account);
		
		nowIndex = this.getIntent().getIntExtra("now_index", 0);
		
		tabHost = (TabHost) super.findViewById(R.id.my_tabhost);
		TextView tv = (TextView) super.findViewById(R.id.order_header_title);
		tv.setText("拼团订单");
		pager = (ViewPager) findViewById(R.id.viewpager);
		// The group's own manager, which the group's pause, resume and destroy reach. Only one
		// embedded activity is resumed at a time. tabHost.setup needs it for intent-based tab content.
		manager = getLocalActivityManager();
		tabHost.setup(manager);
		this.setTab();
	}

	/**
	 * 各标签页对应的页面适配器
	 */
	private class MyPageAdapter extends PagerAdapter {
		/**
		 * This is the activity's viewList. Pages are added to and removed from the pager, but the
		 * list itself is never changed.
		 */
		private List<View> list;

		private MyPageAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) view);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			ViewPager pViewPager = ((ViewPager) view);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * 设置viewpage
	 */
	private void setTab() {

		// These tags are matched in onTabChanged, so renaming one means changing it there too.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("tab1");
		TabHost.TabSpec spec2 = tabHost.newTabSpec("tab2");
		TabHost.TabSpec spec3 = tabHost.newTabSpec("tab3");
		TabHost.TabSpec spec4 = tabHost.newTabSpec("tab4");
		TabHost.TabSpec spec5 = tabHost.newTabSpec("tab5");
		
		RelativeLayout view1 = (RelativeLayout) this
				.getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		TextView tabTitle1 = (TextView) view1.findViewById(R.id.tab_title);
		tabTitle1.setText("待付款");
		spec1.setIndicator(view1);
		
		RelativeLayout view2 = (RelativeLayout) this
				.getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		TextView tabTitle2 = (TextView) view2.findViewById(R.id.tab_title);
		tabTitle2.setText("待分享");
		spec2.setIndicator(view2);
		
		RelativeLayout view3 = (RelativeLayout) this
				.getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		TextView tabTitle3 = (TextView) view3.findViewById(R.id.tab_title);
		tabTitle3.setText("待发货");
		spec3.setIndicator(view3);

		RelativeLayout view4 = (RelativeLayout) this
				.getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		TextView tabTitle4 = (TextView) view4.findViewById(R.id.tab_title);
		tabTitle4.setText("已发货");
		spec4.setIndicator(view4);
		
		RelativeLayout view5 = (RelativeLayout) this
				.getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		TextView tabTitle5 = (TextView) view5.findViewById(R.id.tab_title);
		tabTitle5.setText("已完成");
		spec5.setIndicator(view5);
	
		Intent intent1 = new Intent(this, PtOrderListTab1.class);
		Intent intent2 = new Intent(this, PtOrderListTab2.class);
		Intent intent3 = new Intent(this, PtOrderListTab3.class);
		Intent intent4 = new Intent(this, PtOrderListTab4.class);
		Intent intent5 = new Intent(this, PtOrderListTab5.class);
		
		viewList = new ArrayList<View>();
		// The list order must follow the tab order, because page index and tab index are treated
		// as the same number.
		viewList.add(this.getView("tab1", intent1));
		viewList.add(this.getView("tab2", intent2));
		viewList.add(this.getView("tab3", intent3));
		viewList.add(this.getView("tab4", intent4));
		viewList.add(this.getView("tab5", intent5));
		
		// Every tab shares this one placeholder intent, since the real list for each tab is the
		// matching pager page.
		Intent intent6 = new Intent(this, EmptyActivity.class);
		spec1.setContent(intent6);
		spec2.setContent(intent6);
		spec3.setContent(intent6);
		spec4.setContent(intent6);
		spec5.setContent(intent6);

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);
		tabHost.addTab(spec5);
			
		// The adapter is set before both are moved to nowIndex. The listeners are installed
		// afterwards, so this first selection fires neither of them.
		pager.setAdapter(new MyPageAdapter(viewList));
		pager.setCurrentItem(nowIndex);
		tabHost.setCurrentTab(nowIndex);
		
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// The tab change then calls back into onTabChanged, which asks for the page
				// already shown, so the loop ends there.
				tabHost.setCurrentTab(arg0);
			}
		});
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Maps each tag to its page index. A tag not listed leaves the pager where it is.
				if ("tab1".equals(tabId)) {
					pager.setCurrentItem(0);
				}
				if ("tab2".equals(tabId)) {
					pager.setCurrentItem(1);
				}
				if ("tab3".equals(tabId)) {
					pager.setCurrentItem(2);
				}
				if ("tab4".equals(tabId)) {
					pager.setCurrentItem(3);
				}
				if ("tab5".equals(tabId)) {
					pager.setCurrentItem(4);
				}
			}

		});
	}

	/** Under an id of its own: the tab's placeholder content, started under the tab's tag, would replace it. */
	private View getView(String id, Intent intent) {
		// For example, "tab3" starts its list activity as "tab3_page" and returns that window's
		// decor view as the page.
		return manager.startActivity(id + "_page", intent).getDecorView();
	}

	public void navBack(View view) {
		// It is public and takes a View, which is the signature an android:onClick attribute
		// needs.
		this.onBackPressed();
	}
}
