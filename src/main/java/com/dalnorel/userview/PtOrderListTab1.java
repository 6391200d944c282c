/*
 * Shows a paged list of orders fetched with ApiService.getUserPtOrder using category 1, and loads
 * more pages as the user scrolls to the bottom. onCreate builds the views, then the Handler, then
 * starts the first fetch. Each fetch runs on a new Thread and posts a Message: arg1 holds the
 * outcome (1 success, -2 login timeout, 0 other failure) and what tells the Handler to replace the
 * list (10) or append to it. The Handler runs on the UI thread and updates orderList, pageNow,
 * hasMore and the footer after each fetch. The scroll listener sets isLoading, and the Handler
 * clears it after a scroll fetch succeeds or fails.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.PtAccountGoodsOrderAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

/**
 * Every outcome of the background fetches is handled in handleMessage, so the list and adapter are
 * only touched on the UI thread.
 */
public class PtOrderListTab1  extends SmallLoadingActivity {

	private Handler handler;
	private AppContext app;
	
	private ListView orderListView;                 // 订单列表视图
	private ArrayList<GoodsOrder> orderList;        // 订单列表
	private View emptyView;   	 			        // 订单为空时的提示视图
	private View loadMoreFooter;                    // 加载更多页脚视图
	private PtAccountGoodsOrderAdapter orderAdapter;    // 订单列表适配器
	
	/**
	 * Set by onScroll before a scroll fetch starts, so that later scroll events cannot start a
	 * second request while one is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes false once a page returns fewer than pageSize orders, which stops scroll loading.
	 */
	private boolean hasMore = true;
	private int pageSize =20;
	/**
	 * Next page to request; starts at 1 and increases by one on every successful fetch, so the
	 * first scroll load asks for page 2.
	 */
	private int pageNow =1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_account_tab1);
		// initHandler must come before loadData, because the fetch thread posts to handler as soon
		// as it finishes.
		initView();
		initHandler();
		loadData();
	}
	
	private void initView(){
		app = (AppContext) getApplication();
		orderListView = (ListView) super.findViewById(R.id.order_list1);
		orderList = new ArrayList<GoodsOrder>();
		orderAdapter = new PtAccountGoodsOrderAdapter(this,orderList);
		orderListView.setAdapter(orderAdapter);
		emptyView = super.findViewById(R.id.tg_tab1_empty);
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener(); // 滚动条监听器
		orderListView.setOnScrollListener(myOnScrollListener);
	}
	
	
	private void initHandler() {

		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {	// 加载成功
					ArrayList<GoodsOrder> temp = (ArrayList<GoodsOrder>) msg.obj;
					// Advanced even when the page is empty; hasMore is then false, so that page
					// number is never used.
					pageNow++;
					// Example: a page of 20 orders keeps hasMore true, while a page of 7 means the
					// last page has been reached.
					if (temp.size() < pageSize)	hasMore = false;
					else hasMore = true;
					
					// 10 marks the initial load. Any other value takes the append path, including
					// the 0 left in what by a failed scroll fetch.
					if(msg.what == 10){
						closeLoadingDialog();
						orderList.clear();
						orderList.addAll(temp);
						// With no orders at all, the list is hidden and the empty hint is shown
						// instead.
						if(orderList.size() == 0){
							orderListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
						else{
							orderListView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
						orderAdapter.notifyDataSetChanged();
					}					
					else{	// 滚动加载功能			
						isLoading = false;
						orderList.addAll(temp);
						// The footer was attached by onScroll while this page loaded; the count
						// check skips removal if it is not attached.
						if (orderListView.getFooterViewsCount() > 0) {// 移除页脚
							orderListView.removeFooterView(loadMoreFooter);
						}
						orderAdapter.notifyDataSetChanged();
					}
				} 
				else if (msg.arg1 == -2) {		// 登陆超时
					if(msg.what == 10) closeLoadingDialog();
					else if (orderListView.getFooterViewsCount() > 0) {// 移除页脚
						orderListView.removeFooterView(loadMoreFooter);
					}
					UIHelper.showToast(PtOrderListTab1.this, "登录超时，请重新登录..");
					// Lets the application clear its login state before the login screen opens.
					app.userLoginTimeOut();
					Intent intent = new Intent(PtOrderListTab1.this,UserLoginActivity.class);
					startActivity(intent);
					
				} 
				else{
					if(msg.what == 10) closeLoadingDialog();
					else {
						isLoading = false;
						if (orderListView.getFooterViewsCount() > 0) {// 移除页脚
							orderListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(PtOrderListTab1.this, "数据加载失败.");
				}
			}
		};
	}
	
	private void loadData(){
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = 10;
				try {
					ArrayList<GoodsOrder> temp = ApiService.getUserPtOrder(app,app.getUserId_2(),app.getUserToken(),1,pageNow);
					message.obj = temp;
					message.arg1 = 1;
				} 
				catch (LoginTimeOutException e1) {
					e1.printStackTrace();
					message.arg1 = -2;
				} 
				catch (Exception e2) {
					e2.printStackTrace();
					message.arg1 = 0;
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	
	
	// 定义滚动条监听器类
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last row is visible when firstVisibleItem + visibleItemCount equals
			// totalItemCount, e.g. 10 + 10 == 20. Requiring a non-empty list keeps this from
			// firing before the first load has filled it.
			if (totalItemCount == (firstVisibleItem + visibleItemCount)&& !isLoading && orderList.size() > 0) {
				isLoading = true;
				// When hasMore is false, isLoading is still set and never cleared, so scrolling
				// starts no more fetches.
				if (hasMore) {
					if (orderListView.getFooterViewsCount() == 0)// 添加页脚			
						orderListView.addFooterView(loadMoreFooter);
					new Thread() {// 开线程加载
						public void run() {
							Message message = new Message();
							try {
								ArrayList<GoodsOrder> temp = ApiService.getUserPtOrder(app,app.getUserId_2(),app.getUserToken(),1,pageNow);
								message.obj = temp;
								message.what=20;
								message.arg1 = 1;
							} 
							catch (LoginTimeOutException e1) {
								e1.printStackTrace();
								message.arg1 = -2;
							} 
							catch (Exception e2) {
								e2.printStackTrace();
								message.arg1 = 0;
							}
							handler.sendMessage(message);
						};
					}.start();
				}
			}
		}
	}
	
	
}
