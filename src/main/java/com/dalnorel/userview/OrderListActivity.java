/*
 * Order list screen with five status tabs. Each tab's own activity is started inside this
 * ActivityGroup's LocalActivityManager, and its decor view becomes one ViewPager page. The TabHost
 * serves only as the tab bar, and every tab's content is the same EmptyActivity. Two listeners,
 * one per direction, keep the pager and the tab bar in step. The starting position for both comes
 * from the "now_index" extra.
 */
package com.dalnorel.userview;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.dalnorel.EmptyActivity;

import java.util.ArrayList;
import java.util.List;

/***
 * 我的订单[待付款，待发货，待收货，待评价，退款/维权]
 * 订单列表页面
 *
 */
public class OrderListActivity extends ActivityGroup {
	private TabHost tabHost;
	private ViewPager pager;
	private List<View> viewList;
	
	/**
	 * Index shared by pager pages and tabs, 0 to 4; it defaults to 0 when the extra is absent.
	 */
	private int nowIndex = 0;//当前下标
	
	private LocalActivityManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_account);
		nowIndex = super.getIntent().getIntExtra("now_index", 0);
		
		tabHost = (TabHost) super.findViewById(R.id.my_tabhost);
		pager = (ViewPager) super.findViewById(R.id.viewpager);
		
		// Hosts the tab activities: the group's own manager, which the group's pause, resume and
		// destroy reach, and which ActivityGroup.onCreate has already restored.
		manager = getLocalActivityManager();
		// Passing the manager lets the TabHost start its intent contents as activities; setup must
		// run before any addTab.
		tabHost.setup(manager);
		
		setTab();
	}
	
	private void setTab(){
		TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1");
		TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2");
		TabHost.TabSpec tab3 = tabHost.newTabSpec("tab3");
		TabHost.TabSpec tab4 = tabHost.newTabSpec("tab4");
		TabHost.TabSpec tab5 = tabHost.newTabSpec("tab5");
		
		RelativeLayout tab1View = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		((TextView)tab1View.findViewById(R.id.tab_title)).setText("待付款");
		tab1.setIndicator(tab1View);
		
		RelativeLayout tab2View = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		((TextView)tab2View.findViewById(R.id.tab_title)).setText("待发货");
		tab2.setIndicator(tab2View);
		
		RelativeLayout tab3View = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		((TextView)tab3View.findViewById(R.id.tab_title)).setText("待收货");
		tab3.setIndicator(tab3View);
		
		RelativeLayout tab4View = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		((TextView)tab4View.findViewById(R.id.tab_title)).setText("待评价");
		tab4.setIndicator(tab4View);
		
		RelativeLayout tab5View = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		((TextView)tab5View.findViewById(R.id.tab_title)).setText("退款/维权");
		tab5.setIndicator(tab5View);
		
		Intent intent1 = new Intent(OrderListActivity.this, OrderListTab1.class);
		Intent intent2 = new Intent(OrderListActivity.this, OrderListTab2.class);
		Intent intent3 = new Intent(OrderListActivity.this, OrderListTab3.class);
		Intent intent4 = new Intent(OrderListActivity.this, OrderListTab4.class);
		Intent intent5 = new Intent(OrderListActivity.this, OrderListTab5.class);

		//各标签页的内容视图，由pager显示
		viewList = new ArrayList<View>();
		// Each tab activity is started under the id "tab1_page" to "tab5_page", and its decor view
		// becomes a pager page; list order is page index.
		viewList.add(getView("tab1", intent1));
		viewList.add(getView("tab2", intent2));
		viewList.add(getView("tab3", intent3));
		viewList.add(getView("tab4", intent4));
		viewList.add(getView("tab5", intent5));

		//tabHost只用作标签栏，内容为空页面
		Intent intent = new Intent(OrderListActivity.this, EmptyActivity.class);
		// All five tabs point at one intent; the tabs still differ through their indicator views.
		tab1.setContent(intent);
		tab2.setContent(intent);
		tab3.setContent(intent);
		tab4.setContent(intent);
		tab5.setContent(intent);
		
		// Tab order must match viewList order, since both listeners map a position straight to a
		// tab index.
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		tabHost.addTab(tab5);	
		
		pager.setAdapter(new MyPageAdapter(viewList));
		// Both are set before the listeners are attached, so the initial selection triggers no
		// callback.
		pager.setCurrentItem(nowIndex);
		
		tabHost.setCurrentTab(nowIndex);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page change selects the same-numbered tab; the tab listener then asks the
				// pager for the page it already shows, which ends the round trip.
				tabHost.setCurrentTab(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids map to pages by their digit minus one, so "tab3" goes to page 2; an
				// unknown id leaves the pager as it is.
				if("tab1".equals(tabId)){
					pager.setCurrentItem(0);
				}
				if("tab2".equals(tabId)){
					pager.setCurrentItem(1);
				}
				if("tab3".equals(tabId)){
					pager.setCurrentItem(2);
				}
				if("tab4".equals(tabId)){
					pager.setCurrentItem(3);
				}
				if("tab5".equals(tabId)){
					pager.setCurrentItem(4);
				}
			}
		});
	}
	
	/** Under an id of its own: the tab's placeholder content, started under the tab's tag, would replace it. */
	private View getView(String id,Intent intent){
		// The started activity's decor view is what the pager adds and removes.
		return manager.startActivity(id + "_page", intent).getDecorView();
	}
	
	/**
	 * pagerAdapter
	 */
	private class MyPageAdapter extends PagerAdapter{
		/**
		 * The same view list that was passed in; pages are never recreated.
		 */
		private List<View> list;
		
		private MyPageAdapter(List<View> list){
			this.list = list;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			ViewPager pViewPager = ((ViewPager)arg0);
		    // The view is removed from the pager but stays in the list, so instantiateItem can add
		    // the very same view back later.
		    pViewPager.removeView(list.get(arg1));
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			ViewPager pViewPager = ((ViewPager)arg0);
			pViewPager.addView(list.get(arg1));
			// The page view itself serves as the key, which is why isViewFromObject compares
			// identity.
			return list.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {}
		
	}
	
	/**
	 * Ignores the view argument and behaves like the back key.
	 */
	public void navBack(View v){
		this.onBackPressed();
	}
	
}
