/*
 * Paged list of the user's orders for one tab. loadData fetches the first page on a worker thread
 * and marks its message with what 10. The scroll listener fetches further pages when the list's
 * end is on screen. Both post to one main-thread handler, which advances pageNow, uses the page
 * size to judge whether more remain, replaces or appends to the adapter's list, and handles login
 * timeout and failure. isLoading, hasMore and a non-empty list, checked by the listener, keep
 * scroll requests to one at a time.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.AccountGoodsOrderAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

/**待付款**/
public class OrderListTab1 extends SmallLoadingActivity {
	private ListView orderListView;
	private View loadMoreFooter;
	private ArrayList<GoodsOrder> orderList;
	private AccountGoodsOrderAdapter orderAdapter;
	
	private Handler handler;
	
	private AppContext app;
	
	private View emptyView;
	
	/**
	 * Set by the scroll listener when a request starts, and cleared by the handler once an
	 * appended page or a failure arrives.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * A page shorter than this is taken as the last one.
	 */
	private int pageSize = 20;
	/**
	 * Page requested next; it starts at 1 and grows by one after every successful response.
	 */
	private int pageNow = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_account_tab1);
		initView();
		initHandler();
		loadData();
	}

	private void initView() {
		app = (AppContext) getApplication();
		orderListView = (ListView) super.findViewById(R.id.order_list1);
		orderList = new ArrayList<GoodsOrder>();
		orderAdapter = new AccountGoodsOrderAdapter(this, orderList);
		orderListView.setAdapter(orderAdapter);
		emptyView = super.findViewById(R.id.tg_tab1_empty);
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		//滚动事件监听
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		orderListView.setOnScrollListener(myOnScrollListener);
	}

	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					//正常返回
					//返回的数据
					ArrayList<GoodsOrder> temp = (ArrayList<GoodsOrder>) msg.obj;
					// Incremented before the branch, so the first page moves it to 2 and the next
					// scroll asks for page 2.
					pageNow = pageNow + 1;//+1分页
					
					// With 20 per page, a reply of 20 rows keeps paging on, while 7 rows or none
					// ends it.
					if(temp.size() < pageSize){
						hasMore = false;
					}else{
						hasMore = true;
					}
					
					if(msg.what == 10){
						//第一次加载数据到list
						closeLoadingDialog();
						orderList.clear();
						orderList.addAll(temp);
						// An empty first page shows the empty view instead of the list.
						if(orderList.size() == 0){
							orderListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}else{
							orderListView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
						orderAdapter.notifyDataSetChanged();
					}else{
						//追加数据到list
						isLoading = false;
						orderList.addAll(temp);
						//移除loadMore
						if(orderListView.getFooterViewsCount()>0){
							orderListView.removeFooterView(loadMoreFooter);
						}
						orderAdapter.notifyDataSetChanged();
					}
				}else if(msg.arg1 == -2){
					//登录超时
					if(msg.what == 10){
						closeLoadingDialog();
					}else{
						if(orderListView.getFooterViewsCount()>0){
							orderListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(OrderListTab1.this, "登录超时，请重新登录..");
					// Clears the login state through the application before the login screen
					// opens.
					app.userLoginTimeOut();
					//跳转到登陆页面
					Intent intent = new Intent(OrderListTab1.this, UserLoginActivity.class);
					startActivity(intent);
				}else{
					//加载失败
					if(msg.what == 10){
						closeLoadingDialog();
					}else{
						isLoading = false;
						if(orderListView.getFooterViewsCount()>0){
							orderListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(OrderListTab1.this, "数据加载失败.");
				}
			}
		};
	}

	private void loadData() {
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = 10;//第一次加载
				try {
					// User id and token come from the application object; a LoginTimeOutException
					// is reported as -2 so the handler can send the user to the login screen.
					ArrayList<GoodsOrder> temp = ApiService.getUserOrder(app, app.getUserId_2(), app.getUserToken(), 1, pageNow);
					message.obj = temp;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					e.printStackTrace();
					//有用户登录有关的异常
					message.arg1 = -2;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;//加载失败
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	/**
	 * 滚动监听器
	 *
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
			// Fires when the last row is visible; if the first page fills less than the screen,
			// this already holds at the first layout, so the next page is requested without
			// scrolling.
			if((totalItemCount == (firstVisibleItem+visibleItemCount)) && !isLoading
					&& orderList.size()>0 ){
				isLoading = true;
				// When hasMore is false, isLoading stays true, so later scrolls request nothing.
				if(hasMore){
					//如果加载下一页
					if(orderListView.getFooterViewsCount() == 0){
						orderListView.addFooterView(loadMoreFooter);
					}
					new Thread(){
						public void run() {
							Message message = new Message();
							try {
								ArrayList<GoodsOrder> temp = ApiService.getUserOrder(app, app.getUserId_2(), app.getUserToken(), 1, pageNow);
								message.obj = temp;
								// what is set only on success; on failure it stays 0, and the
								// handler, which tests only for 10, still takes the append path.
								message.what = 20;//区分首次加载
								message.arg1 = 1;
							} catch (LoginTimeOutException e) {
								e.printStackTrace();
								//有用户登录有关的异常
								message.arg1 = -2;
							}catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;//加载失败
							}finally{
								handler.sendMessage(message);
							}
						};
					}.start();
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			
		}
	}
	

}
