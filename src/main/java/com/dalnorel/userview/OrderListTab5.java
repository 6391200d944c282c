/*
 * Shows the signed-in user's orders as a list that loads one page at a time. A first fetch runs on
 * a background thread behind a loading dialog, and scrolling to the last row fetches the next
 * page. Both worker threads post a Message to one main-thread Handler, which updates the shared
 * order list, the page counter and the loading flags. The handler must exist before the first
 * fetch starts, because the worker thread sends to it.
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

/**
 * 我的订单
 */
public class OrderListTab5 extends SmallLoadingActivity {

	private AppContext app;
	private ListView orderListView;
	/**
	 * Backing list shared with orderAdapter; it is only changed inside the handler, followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<GoodsOrder> orderList;
	private AccountGoodsOrderAdapter orderAdapter;
	
	private View emptyView;
	private View loadMoreFooter;	
	
	private Handler handler;
	/**
	 * Set by the scroll listener before a next-page fetch and cleared by the handler, so only one
	 * such fetch runs at a time.
	 */
	private boolean isLoading=false;
	/**
	 * Derived from each page's size: a full page of pageSize rows means another page may exist.
	 */
	private boolean hasMore=true;
	private int pageSize=20;
	/**
	 * One-based page requested next; raised by one after every successful fetch, so the first load
	 * asks for 1 and the first scroll fetch asks for 2.
	 */
	private int pageNow=1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_account_tab1); 
		// The handler has to be set up before loadData, because loadData's thread calls
		// handler.sendMessage.
		this.initView();
		this.initHandler();
		this.loadData();
	}

	private void initView(){
		app=(AppContext)getApplication();
		orderListView=(ListView)super.findViewById(R.id.order_list1); 
		orderList=new ArrayList<GoodsOrder>();
		orderAdapter=new AccountGoodsOrderAdapter(OrderListTab5.this, orderList);
		orderListView.setAdapter(orderAdapter);
		emptyView=super.findViewById(R.id.tg_tab1_empty);	
		loadMoreFooter=View.inflate(OrderListTab5.this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener=new MyOnScrollListener();
		orderListView.setOnScrollListener(myOnScrollListener);
	}
	
	
	
	/********************************************* handler *************************************************************/
	private void initHandler(){		
		handler=new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg){
				// arg1 carries the outcome set by the worker thread: 1 success, -2 login timeout,
				// anything else failure.
				if(msg.arg1==1){
					ArrayList<GoodsOrder> temp=(ArrayList<GoodsOrder>)msg.obj;
					pageNow++;
					// With pageSize 20, a page of 20 orders keeps hasMore true, while a page of 7
					// sets it false and stops later scroll fetches.
					if(temp.size()<pageSize){
						hasMore=false;
					}else{
						hasMore=true;
					}
					// what 10 is the first load, which replaces the list and chooses between the
					// list and the empty view; any other value appends a further page.
					if(msg.what==10){
						closeLoadingDialog();
						orderList.clear();//先清空
						orderList.addAll(temp);
						if(orderList.size()==0){//数据为空
							orderListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);									
						}else{
							orderListView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
						orderAdapter.notifyDataSetChanged();
					}else{						
						isLoading=false;
						orderList.addAll(temp);
						if(orderListView.getFooterViewsCount()>0){
							orderListView.removeFooterView(loadMoreFooter);
						}									
						orderAdapter.notifyDataSetChanged();
					}
				}else if(msg.arg1==-2){
					if(msg.what==10){
						closeLoadingDialog();
					}else{
						if(orderListView.getFooterViewsCount()>0){
							orderListView.removeFooterView(loadMoreFooter);
						}									
					}
					UIHelper.showToast(OrderListTab5.this, "登录超时，请重新登录..");
					app.userLoginTimeOut();
					Intent intent=new Intent(OrderListTab5.this, UserLoginActivity.class);
					OrderListTab5.this.startActivity(intent);					
				}else{
					// In the failure branch a scroll fetch leaves what at 0, since it sets 20 only
					// on success, so failures land here as a next-page failure.
					if(msg.what==10){
						closeLoadingDialog();
					}else{
						isLoading=false;
						if(orderListView.getFooterViewsCount()>0){
							orderListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(OrderListTab5.this, "数据加载失败.");
				}				
			}
		};
	}
	
	
	/*************************************************** 加载数据 **********************************************************/
	private void loadData(){
		this.showLoadingDialog();
		new Thread(){
			public void run(){
				Message message=new Message();
				// 10 marks the first page load
				message.what=10;
				try{					
					// The result goes into msg.obj and the finally block always posts the message,
					// so the handler runs whether the call succeeds or throws.
					ArrayList<GoodsOrder> temp=ApiService.getUserOrder(app, app.getUserId_2(), app.getUserToken(), 5, pageNow);
					message.obj=temp;
					message.arg1=1;
				} catch (LoginTimeOutException e) {
					e.printStackTrace();
					message.arg1=-2;
				}catch(Exception e){
					e.printStackTrace();
					message.arg1=0;					
				}finally{
					handler.sendMessage(message);
				}				
			}			
		}.start();		
	}
	
	
	
	
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		//滚动事件
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// True when the last row is on screen: for example 20 rows in total, first visible row
			// 12 and 8 rows visible gives 12 + 8 = 20.
			if((totalItemCount==(firstVisibleItem+visibleItemCount))&&(!isLoading)&&(orderList.size()>0)){
				isLoading=true;
				// When hasMore is false, isLoading stays true after the line above, so later
				// scrolls start no new fetch.
				if(hasMore){
					if(orderListView.getFooterViewsCount()==0){
						orderListView.addFooterView(loadMoreFooter);
					}
					new Thread(){
						public void run(){
							Message message=new Message();
							try{
								ArrayList<GoodsOrder> temp=ApiService.getUserOrder(app, app.getUserId_2(), app.getUserToken(), 5, pageNow);								
								message.obj=temp;
								// The footer added above is removed by the handler in every
								// outcome.
								message.what=20;
								message.arg1=1;
							} catch (LoginTimeOutException e) {
								e.printStackTrace();
								message.arg1=-2;
							}	catch(Exception e){
								e.printStackTrace();
								message.arg1=0;					
							}finally{
								handler.sendMessage(message);
							}				
						}			
					}.start();										
				}
			}
		}
	}

}
