/*
 * Shows a paged list of CaiWuLog records fetched with ApiService.getUserVMoneyLog, passing 2 as
 * the third argument, into the caiwu_account_tab2 layout. onCreate wires the list and scroll
 * listener, creates the handler and starts the first load; reaching the list's end asks for the
 * next page. Every request runs on a new thread and posts a single Message, with what 10 for the
 * first load and 20 for a load-more, and arg1 1 for success, -2 for login timeout, anything else
 * for failure. The handler updates pageNow, hasMore, isLoading and the footer, which the scroll
 * listener reads to decide whether to request again.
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

public class VMoneyAccountTab2 extends SmallLoadingActivity {

	private Handler handler;
	
	private AppContext app;
	private View emptyView;
	
	private ArrayList<CaiWuLog> caiwuList;
	private AccountCaiwuAdapter caiwuAdapter;
	private ListView caiwuListView;
	private View loadMoreFooter;
	
	/**
	 * Guards load-more: the listener sets it before starting a request and the handler clears it
	 * when a load-more succeeds or fails, so scroll events during a request start nothing.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Compared with each page's size: 20 rows keep hasMore true, 13 rows set it false and stop
	 * further requests.
	 */
	private int pageSize = 20;
	/**
	 * Page to request next; 1 for the first load, then incremented by the handler on each
	 * successful reply.
	 */
	private int pageNow = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
        super.setContentView(R.layout.caiwu_account_tab2);
        initView();
        // Has to precede loadData because the worker thread sends its reply through handler; built
        // on the main thread, the handler runs handleMessage there, where the views may be
        // changed.
        initHandler();
        loadData();
    }
	
	private void initView(){
		app = (AppContext) getApplication();
		caiwuListView = (ListView)super.findViewById(R.id.caiwu_list2);
		caiwuList = new ArrayList<>();
		caiwuAdapter = new AccountCaiwuAdapter(this,caiwuList);
		caiwuListView.setAdapter(caiwuAdapter);
		
		emptyView = super.findViewById(R.id.caiwu_tab2_empty);
		
		// Inflated once so the same view can be added and removed by reference.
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
            		// Both first loads and load-mores advance the page on success.
            		pageNow++;
            		if(temp.size() < pageSize)
            			hasMore = false;
            		else
            			hasMore = true;
            		
            		// what 10 clears and refills the list and chooses between it and emptyView;
            		// what 20 appends to the rows already shown.
            		if(msg.what == 10)
            		{
            			closeLoadingDialog();
            			caiwuList.clear();
            			caiwuList.addAll(temp);
    					caiwuAdapter.notifyDataSetChanged();
    					// An empty first page shows emptyView instead of the list, and the
    					// listener's size check then keeps load-more from starting.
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
            		// The loading UI for this request is cleared before the app's login state is
            		// dropped and the login screen is started.
            		if(msg.what == 10)
            		{
            			closeLoadingDialog();
            		}
            		else
            		{
            			if(caiwuListView.getFooterViewsCount() > 0)
    						caiwuListView.removeFooterView(loadMoreFooter);
            		}
            		
            		UIHelper.showToast(VMoneyAccountTab2.this, "登录超时，请重新登录..");
            		app.userLoginTimeOut();
            		Intent intent =new Intent(VMoneyAccountTab2.this, UserLoginActivity.class);
    				startActivity(intent);
            	}
            	else
            	{
            		// A failed request leaves msg.obj unset, so this branch only tidies the UI and
            		// shows a toast.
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
            		UIHelper.showToast(VMoneyAccountTab2.this, "数据加载失败.");
            	}
            }
        };
	}
	
	private void loadData(){
		// Closed by the handler whichever way the first-load reply turns out.
		super.showLoadingDialog();
		new Thread(){
			public void run() {            
                Message message = new Message();
                // Set before the call so a reply from a failed request is still handled as a first
                // load.
                message.what = 10;
                try {
                	// A login timeout reaches the handler as arg1 -2; any other exception on the
                	// first load reaches it as arg1 0 and shows the failure toast.
                	ArrayList<CaiWuLog> temp = ApiService.getUserVMoneyLog(app,app.getUserId_2(), app.getUserToken(), 2, pageNow);
                	message.obj = temp;
                    message.arg1 = 1;
                }catch (LoginTimeOutException e) {
					e.printStackTrace();
                    message.arg1 = -2;//登录超时
                }catch (Exception e) {
					e.printStackTrace();
	                message.arg1 = 0;//数据不正常
                }finally{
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
			// Example: 20 rows with first visible 15 and 5 visible give 15 + 5 = 20, so the end of
			// the list is showing.
			if(totalItemCount == firstVisibleItem + visibleItemCount){//剩下最后一条
				// An empty list means the first load has not filled it, so no load-more is
				// started.
				if(isLoading == false && caiwuList.size()>0){
					isLoading = true;
					if(hasMore)
					{
						// The footer serves as the loading indicator while the request runs; the
						// handler removes it when the reply arrives.
						if(caiwuListView.getFooterViewsCount() == 0)
							caiwuListView.addFooterView(loadMoreFooter);
						//load more吧~
						new Thread(){
							public void run() {            
				                Message message = new Message();
				                message.what = 20;//不刷新
				                try {
				                	// Requests the page pageNow points at, advanced by the handler
				                	// after the previous success.
				                	ArrayList<CaiWuLog> temp = ApiService.getUserVMoneyLog(app,app.getUserId_2(), app.getUserToken(), 2, pageNow);
				                	message.obj = temp;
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
