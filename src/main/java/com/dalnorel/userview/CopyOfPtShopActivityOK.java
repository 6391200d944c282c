/*
 * Builds a five-tab screen whose TabHost labels stay in step with a ViewPager. Selecting a page
 * selects the tab with the same index, and selecting a tab moves the pager to the matching page. A
 * LocalActivityManager drives the TabHost, so each tab's content is an Intent for EmptyActivity.
 * The pager's adapter creates its own centred TextView for each page. The starting index comes
 * from the "now_index" intent extra and is applied to both widgets.
 */
package com.dalnorel.userview;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.dalnorel.EmptyActivity;

import java.util.ArrayList;
import java.util.List;

public class CopyOfPtShopActivityOK extends Activity {

	private TabHost tabHost;
	private ViewPager pager;
	
	private LocalActivityManager manager;
	// 当前条目索引
	private int nowIndex = 0;
	// 显示视图列表
	private List<View> viewList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.pt_shop_home);
		// 显示当前页，传过来的
		this.nowIndex = super.getIntent().getIntExtra("now_index", 0);
		
		tabHost = (TabHost) super.findViewById(R.id.my_tabhost);
		pager = (ViewPager) findViewById(R.id.viewpager);
		
		// The second argument runs the manager in single-activity mode; dispatchCreate has to
		// precede tabHost.setup(manager), which the TabHost needs before it can accept Intent
		// content.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		tabHost.setup(manager);
		
		setTab();
		
	}
	
	/**
	 * Inflates ptshop_item with no parent and uses index as the view's id.
	 */
	private View createView(int index){
		View bview = LayoutInflater.from(this).inflate(R.layout.ptshop_item, null);
		bview.setId(index);

		return bview;
	}
	
	// 待付款
	private View createView1(){
		LayoutInflater inflater3 = LayoutInflater.from(this);
		// With attachToRoot true the layout goes into the tab content container, and the returned
		// view is that container, not the layout's own root.
		View bview = inflater3.inflate(R.layout.ptshop_item, tabHost.getTabContentView(), true);

		return bview;
	}
	
	// 待发货
	private View createView2(){
		LayoutInflater inflater3 = LayoutInflater.from(this);
		View bview = inflater3.inflate(R.layout.ptshop_item2, tabHost.getTabContentView(), true);

		return bview;
	}
	
	// 待收货
	private View createView3(){
		LayoutInflater inflater3 = LayoutInflater.from(this);
		View bview = inflater3.inflate(R.layout.ptshop_item3, tabHost.getTabContentView(), true);

		return bview;
	}
	
	// 待评价
	private View createView4(){
		LayoutInflater inflater3 = LayoutInflater.from(this);
		View bview = inflater3.inflate(R.layout.ptshop_item4, tabHost.getTabContentView(), true);
		
		return bview;
	}
	
	// 退款/维权
	private View createView5(){
		LayoutInflater inflater3 = LayoutInflater.from(this);
		View bview = inflater3.inflate(R.layout.ptshop_item5, tabHost.getTabContentView(), true);
		
		return bview;
	}
	
	// 初始化tab
	private void setTab() {
		TabHost.TabSpec spec1 = tabHost.newTabSpec("tab1");
		TabHost.TabSpec spec2 = tabHost.newTabSpec("tab2");
		TabHost.TabSpec spec3 = tabHost.newTabSpec("tab3");
		TabHost.TabSpec spec4 = tabHost.newTabSpec("tab4");
		TabHost.TabSpec spec5 = tabHost.newTabSpec("tab5");
		
		TextView title = null;
		
		// Each tab indicator is a separate inflation of tg_account_tab_widget, because one view
		// cannot have more than one parent.
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		title = (TextView) view.findViewById(R.id.tab_title);
		title.setText("待付款");
		spec1.setIndicator(view);
		
		RelativeLayout view2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		title = (TextView) view2.findViewById(R.id.tab_title);
		title.setText("待发货");
		spec2.setIndicator(view2);
		
		RelativeLayout view3 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		title = (TextView) view3.findViewById(R.id.tab_title);
		title.setText("待收货");
		spec3.setIndicator(view3);
		
		RelativeLayout view4 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		title = (TextView) view4.findViewById(R.id.tab_title);
		title.setText("待评价");
		spec4.setIndicator(view4);
		
		RelativeLayout view5 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
		title = (TextView) view5.findViewById(R.id.tab_title);
		title.setText("退款/维权");
		spec5.setIndicator(view5);

		// viewList holds the five indicator views; MyPageAdapter reads only its size, which gives
		// the pager five pages.
		viewList = new ArrayList<View>();

		viewList.add(view);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		viewList.add(view5);

		// One Intent object is shared by all five specs; each tab starts EmptyActivity under its
		// own tag through the manager.
		Intent emptyIntent = new Intent(this, EmptyActivity.class);
		spec1.setContent(emptyIntent);
		spec2.setContent(emptyIntent);
		spec3.setContent(emptyIntent);
		spec4.setContent(emptyIntent);
		spec5.setContent(emptyIntent);
		
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);
		tabHost.addTab(spec5);
		
		// The adapter is set before setCurrentItem so the pager has pages to move to.
		pager.setAdapter(new MyPageAdapter(viewList));
		// 设置默认当前
		pager.setCurrentItem(nowIndex);
		tabHost.setCurrentTab(nowIndex);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				tabHost.setCurrentTab(i);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Maps tags tab1 to tab5 onto pages 0 to 4; these strings must match the tags
				// passed to newTabSpec above.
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
	
	
	private class MyPageAdapter extends PagerAdapter {

		private List<View> list;

		private MyPageAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup viewGroup, int position, Object object) {
			// Removes the view that instantiateItem returned as the key for this position.
			viewGroup.removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page gets a new TextView with the same fixed text; neither position nor the
			// list contents is used.
			TextView textView = new TextView(CopyOfPtShopActivityOK.this);
			textView.setText("你好啊");
			textView.setGravity(Gravity.CENTER);
			container.addView(textView);

			return textView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This comparison holds because instantiateItem returns the added view itself as the
			// page key.
			return view == object;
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
	
	
	
	private View getView(String id, Intent intent) {
		// Starts or resumes the activity registered under id in the manager and returns its
		// window's decor view.
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Takes a View parameter so it can act as a click handler; it performs the same action as the
	 * back key.
	 */
	public void navBack(View view){
		this.onBackPressed();
	}
	
}
