/*
 * Shows one tab of the signed-in user's orders as a paged list, fetched from
 * ApiService.getUserOrder with the constant 2 as its fourth argument. onCreate builds the views,
 * then the Handler, then starts the first fetch. Each fetch runs on its own thread and posts a
 * Message that the Handler applies on the main thread. The scroll listener asks for further pages,
 * and the Handler consumes the results; both share the order list, the page counter and the
 * isLoading and hasMore flags. A login timeout opens UserLoginActivity, and other failures only
 * show a toast.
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

public class OrderListTab2 extends SmallLoadingActivity {

	private AppContext app;
	private AccountGoodsOrderAdapter orderAdapter;
    /**
     * This is the same list instance the adapter was built with, so it is changed in place and
     * then followed by notifyDataSetChanged.
     */
    private ArrayList<GoodsOrder> orderList;
	private Handler handler;
	private ListView orderListView;
	private View loadMoreFooter;
	/**
	 * True while a next-page request is pending, so repeated onScroll calls at the bottom start
	 * only one fetch at a time.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private int pageSize = 20;
	/**
	 * Page number sent with the next request. It starts at 1 and goes up by one for each page that
	 * arrives successfully.
	 */
	private int pageNow = 1;
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_account_tab1);
		
		// initView must run first because the Handler uses the views and app, and the Handler must
		// exist before loadData's thread posts to it.
		initView();
		initHandler();
		loadData();
	}


	private void initView(){
		app = (AppContext) getApplication();
        orderListView = (ListView) super.findViewById(R.id.order_list1);
        orderList = new ArrayList<GoodsOrder>();
        orderAdapter = new AccountGoodsOrderAdapter(this, orderList);
        //设置Adapter
        orderListView.setAdapter(orderAdapter);
        
		emptyView = super.findViewById(R.id.tg_tab1_empty);
		
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		orderListView.setOnScrollListener(myOnScrollListener);
		
	}
	
	// msg.what: 10 = first page, 20 = next page; msg.arg1: 1 = ok, -2 = login timeout, else failure
	private void initHandler(){
		handler = new Handler() {
			@SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
            	if(msg.arg1 == 1){
    		    	ArrayList<GoodsOrder> temp;
    		    	temp = (ArrayList<GoodsOrder>) msg.obj;
    		    	pageNow++;
    		    	// With 45 orders, pages of 20, 20 and 5 arrive, and only the third one sets
    		    	// hasMore to false.
    		    	if(temp.size() < pageSize){
    		    		hasMore = false;
    		    	}else{
    		    		hasMore = true;
    		    	}
    		    	if(msg.what == 10){
    		    		closeLoadingDialog();
    		    		// Clearing before adding keeps a first-page result from being appended to
    		    		// rows already shown.
    		    		orderList.clear();
    		    		orderList.addAll(temp);
    		    		
    		    		if(orderList.size() == 0){
    		    			orderListView.setVisibility(View.GONE);
    		    			emptyView.setVisibility(View.VISIBLE);
    		    		}else{
    		    			orderListView.setVisibility(View.VISIBLE);
    		    			emptyView.setVisibility(View.GONE);
    		    		}
    		    		
    		    		orderAdapter.notifyDataSetChanged();
    		    	}else{
    		    		isLoading = false;
    		    		orderList.addAll(temp);
    		    		if(orderListView.getFooterViewsCount() > 0){
    		    			orderListView.removeFooterView(loadMoreFooter);
    		    		}
    		    		orderAdapter.notifyDataSetChanged();
    		    	}
            	}else if(msg.arg1 == -2){
            		if(msg.what == 10){
            			closeLoadingDialog();
    		    	}else{
    		    		if(orderListView.getFooterViewsCount() > 0){
    		    			orderListView.removeFooterView(loadMoreFooter);
    		    		}
    		    	}
    		    	UIHelper.showToast(OrderListTab2.this,"登录超时，请重新登录..");
    		    	// The login screen is started on top of this activity, which is not finished
    		    	// here.
    		    	app.userLoginTimeOut();
    		    	
    		    	Intent intent = new Intent(OrderListTab2.this, UserLoginActivity.class);
    				startActivity(intent);
                }else{
            		if(msg.what == 10){
            			closeLoadingDialog();
            		}else{
            			isLoading = false;
            			if(orderListView.getFooterViewsCount() > 0){
            				orderListView.removeFooterView(loadMoreFooter);
            			}
            		}
            		UIHelper.showToast(OrderListTab2.this,"数据加载失败.");
                }
            }
        };
	}
	
	private void loadData(){
		super.showLoadingDialog();
		new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                // what is set before the try, so every outcome of this request reaches the
                // first-page branches and closes the dialog.
                message.what = 10;
                try {
                	ArrayList<GoodsOrder> temp = ApiService.getUserOrder(
                			app, app.getUserId_2(), app.getUserToken(), 2, pageNow);
                	
                	message.obj = temp;
                	message.arg1 = 1;
                } catch (LoginTimeOutException e) {
                    e.printStackTrace();
                    message.arg1 = -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 0;    //失败
                } finally {
                	// Posting from finally means the Handler hears of every outcome, whether the
                	// request succeeded or failed.
                	handler.sendMessage(message);
                }
            }
        }.start();
	}
	
	private final class MyOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last row, including the footer once it is attached, is on screen. The
			// size check keeps an empty list from triggering a fetch.
			if(totalItemCount == firstVisibleItem + visibleItemCount && !isLoading
					&& orderList.size() > 0){
				// If hasMore is false, this flag is left set, so later scrolls to the bottom start
				// nothing more.
				isLoading = true;
				if(hasMore){
					//加载更多
					if(orderListView.getFooterViewsCount() == 0){
		    			orderListView.addFooterView(loadMoreFooter);
		    		}
					
			    	new Thread() {
			            @Override
			            public void run() {
			                Message message = new Message();
			                try {
			                	ArrayList<GoodsOrder> temp = ApiService.getUserOrder(
			            			app, app.getUserId_2(), app.getUserToken(), 2, pageNow);
			                	message.obj = temp;
			                    // what is set only on success. On failure it stays 0, which the
			                    // Handler's non-10 branches treat as a next-page result.
			                    message.what = 20;
			                    message.arg1 = 1;
			                	
			                } catch (LoginTimeOutException e) {
			                    e.printStackTrace();
			                    message.arg1 = -2;
			                } catch (Exception e) {
			                    e.printStackTrace();
			                    message.arg1 = 0;    //失败
			                } finally {
			                	handler.sendMessage(message);
			                }
			            }
			        }.start();
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

	}
	
}
