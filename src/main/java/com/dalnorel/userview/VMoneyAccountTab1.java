/*
 * Shows a paged list of CaiWuLog records fetched with ApiService.getUserVMoneyLog, passing 1 as
 * the third argument. onCreate builds the list, creates the handler and starts the first load, and
 * the scroll listener requests further pages when the list's end comes into view. Each request
 * runs on its own thread and posts one Message to the handler, where what separates a first load
 * (10) from a load-more (20) and arg1 gives the outcome (1 success, -2 login timeout, anything
 * else failure). The fields pageNow, hasMore and isLoading are shared by the listener and the
 * handler and drive the paging.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.AccountCaiwuAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.CaiWuLog;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class VMoneyAccountTab1 extends SmallLoadingActivity {

	private Handler handler;
	
	private AppContext app;
	private View emptyView;
	
	private ArrayList<CaiWuLog> caiwuList;
	private AccountCaiwuAdapter caiwuAdapter;
	private ListView caiwuListView;
	private View loadMoreFooter;
	
	/**
	 * Set true by the scroll listener before it starts a load-more and cleared by the handler when
	 * a load-more reply succeeds or fails, so a new load-more is not started while one is in
	 * flight.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * A page shorter than this ends paging: a page of 20 keeps hasMore true, a page of 7 sets it
	 * false.
	 */
	private int pageSize = 20;
	/**
	 * Next page number to request; starts at 1 and rises by one on each successful reply, so after
	 * the first load a scroll asks for page 2.
	 */
	private int pageNow = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
        super.setContentView(R.layout.caiwu_account_tab1);
        initView();
        // Must run before loadData, whose thread posts its reply through handler; created here on
        // the main thread, the handler delivers replies on that thread, so handleMessage may touch
        // views.
        initHandler();
        loadData();
    }
	
	private void initView(){
		app = (AppContext) getApplication();
		caiwuListView = (ListView)super.findViewById(R.id.caiwu_list1);
		caiwuList = new ArrayList<>();
		caiwuAdapter = new AccountCaiwuAdapter(this,caiwuList);
		caiwuListView.setAdapter(caiwuAdapter);
		
		emptyView = super.findViewById(R.id.caiwu_tab1_empty);
		
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener =new MyOnScrollListener();
		caiwuListView.setOnScrollListener(myOnScrollListener);
	}
	
	private void initHandler(){
		handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	if(msg.arg1 == 1)
            	{
            		@SuppressWarnings("unchecked")
					ArrayList<CaiWuLog> temp = (ArrayList<CaiWuLog>) msg.obj;
            		// Advanced on every successful reply, first load or load-more alike.
            		pageNow++;
            		if(temp.size() < pageSize)
            			hasMore = false;
            		else
            			hasMore = true;
            		
            		// A first load replaces the list contents and picks between the list and
            		// emptyView; a load-more only appends.
            		if(msg.what == 10)
            		{
            			closeLoadingDialog();
            			caiwuList.clear();
            			caiwuList.addAll(temp);
    					caiwuAdapter.notifyDataSetChanged();
    					// With an empty first page the list is hidden, and since the scroll
    					// listener needs caiwuList to be non-empty, no load-more follows.
    					if(caiwuList.size() == 0)
    					{
    						caiwuListView.setVisibility(View.GONE);
    						emptyView.setVisibility(View.VISIBLE);
    					}
    					else
    					{
    						caiwuListView.setVisibility(View.VISIBLE);
    						emptyView.setVisibility(View.GONE);
    					}
            		}
            		else
            		{
            			isLoading = false;
    					caiwuList.addAll(temp);
    					//listview删除footer
    					if(caiwuListView.getFooterViewsCount() > 0)
    						caiwuListView.removeFooterView(loadMoreFooter);
    					caiwuAdapter.notifyDataSetChanged();
            		}
            	}
            	else if(msg.arg1 == -2)//登录超时
            	{
            		// The pending loading UI is cleared, then the app's login state is dropped
            		// through userLoginTimeOut and the login screen is opened.
            		if(msg.what == 10)
            		{
            			closeLoadingDialog();
            		}
            		else
            		{
            			if(caiwuListView.getFooterViewsCount() > 0)
    						caiwuListView.removeFooterView(loadMoreFooter);
            		}
            		
            		UIHelper.showToast(VMoneyAccountTab1.this, "登录超时，请重新登录..");
            		app.userLoginTimeOut();
            		Intent intent =new Intent(VMoneyAccountTab1.this, UserLoginActivity.class);
    				startActivity(intent);
            	}
            	else
            	{
            		// msg.obj is not read in this branch because a failed request never sets it.
            		if(msg.what == 10)
            		{
            			closeLoadingDialog();
            		}
            		else
            		{
            			isLoading = false;
            			if(caiwuListView.getFooterViewsCount() > 0)
    						caiwuListView.removeFooterView(loadMoreFooter);
            		}
            		UIHelper.showToast(VMoneyAccountTab1.this, "数据加载失败.");
            	}
            }
        };
	}
	
	private void loadData(){
		// Closed by the handler in each of its what-10 branches.
		super.showLoadingDialog();
		new Thread(){
			public void run() {            
                Message message = new Message();
                message.what = 10;
                try {
                	// pageNow is still 1 here, since only the handler advances it.
                	ArrayList<CaiWuLog> temp = ApiService.getUserVMoneyLog(app,app.getUserId_2(), app.getUserToken(), 1, pageNow);
                	message.obj = temp;
                	message.what = 10;
                    message.arg1 = 1;
                }catch (LoginTimeOutException e) {
					e.printStackTrace();
	                message.arg1 = -2;//登录超时
				} catch (Exception e) {
					e.printStackTrace();
	                message.arg1 = 0;//数据不正常
                }finally{
                	// Sent in finally so every request gets exactly one reply; on failure obj is
                	// null and what still names the request.
                	handler.sendMessage(message);
                }
			}
		}.start();
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with 20 rows, first visible 12 and 8 visible, 12 + 8 = 20, so the last row
			// is on screen and a load-more may start.
			if(totalItemCount == firstVisibleItem + visibleItemCount){//剩下最后一条
				// The size check holds off load-more until the first load has put rows in the
				// list.
				if(isLoading == false && caiwuList.size()>0){
					isLoading = true;
					if(hasMore)
					{
						// The footer is inflated once and added or removed by reference; the count
						// check keeps repeated triggers from adding it twice.
						if(caiwuListView.getFooterViewsCount() == 0)
							caiwuListView.addFooterView(loadMoreFooter);
						//load more吧~
						new Thread(){
							public void run() {            
				                Message message = new Message();
				                message.what = 20;
				                try {
				                	// Reads the pageNow the handler advanced after the last
				                	// success, so requests run 1, 2, 3 in turn.
				                	ArrayList<CaiWuLog> temp = ApiService.getUserVMoneyLog(app,app.getUserId_2(), app.getUserToken(), 1, pageNow);
				                	message.obj = temp;
				                	message.what = 20;//不刷新
				                    message.arg1 = 1;
				                }catch (LoginTimeOutException e) {
									e.printStackTrace();
				                    message.arg1 = -2;//登录超时
								} catch (Exception e) {
									e.printStackTrace();
					                message.arg1 = 0;//数据不正常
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
}
