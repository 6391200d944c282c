/*
 * Shows the same paged CaiWuLog list as CaiwuAccountTab1, but uses the caiwu_account_tab2 layout
 * and list ids and passes 2 as the fourth argument of ApiService.getUserCaiwuLog. The first page
 * is fetched on a worker thread behind a loading dialog, and further pages are fetched when the
 * list is scrolled to its last item. Each worker thread reports to a single main-thread Handler
 * through a Message. In it, what separates a reload (10) from an append, and arg1 separates
 * success (1), login timeout (-2) and failure. The handler advances pageNow, sets hasMore from the
 * reply size and clears isLoading, and the scroll listener reads those fields before it starts
 * another request.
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

public class CaiwuAccountTab2 extends SmallLoadingActivity {

	private AppContext app;
	private Handler handler;
	
	private ListView caiwuListView;
	private AccountCaiwuAdapter caiwuAdapter;
	private ArrayList<CaiWuLog> caiwuList;
	
	private View loadMoreFooter;
	/**
	 * True while a scroll request is running; it stops onScroll, which fires repeatedly, from
	 * starting a second thread for the same page.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Page size expected from the server; any shorter reply ends paging, so a reply of 20 keeps
	 * hasMore true and a reply of 19 sets it false.
	 */
	private int pageSize = 20;
	/**
	 * Holds 1 for the first request and is incremented by the handler on each success, so the
	 * second request fetches page 2.
	 */
	private int pageNow = 1;
	
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.caiwu_account_tab2);
		
		initView();
		
		// This order matters: loadData's thread sends to handler, which therefore has to be
		// assigned first.
		initHandler();
		loadData();
	}

	private void initView() {
		this.app = (AppContext) getApplication();
		
		caiwuListView = (ListView) super.findViewById(R.id.caiwu_list2);
		caiwuList = new ArrayList<CaiWuLog>();
		caiwuAdapter = new AccountCaiwuAdapter(this, caiwuList);
		caiwuListView.setAdapter(caiwuAdapter);
		
		emptyView = super.findViewById(R.id.caiwu_tab2_empty);
		
		// Created detached; the listener attaches it as a list footer during a scroll load, and
		// the handler detaches it again.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		caiwuListView.setOnScrollListener(myOnScrollListener);
	}

	private void initHandler() {
		// Built during onCreate on the main thread, so messages from the worker threads are
		// handled where views can be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 成功加载数据
				if(msg.arg1 == 1){
					ArrayList<CaiWuLog> temp = (ArrayList<CaiWuLog>) msg.obj;

					// The page counter advances on any successful reply, whether it was a reload
					// or an append.
					pageNow++;
					if(temp.size() < pageSize){
						hasMore = false;
					}
					else {
						hasMore = true;
					}
					/** 重新加载 10 */
					if(msg.what == 10){
						closeLoadingDialog();
						caiwuList.clear();
						caiwuList.addAll(temp);
						caiwuAdapter.notifyDataSetChanged();

                        // Only a reload decides between showing the list and the empty
                        // placeholder.
                        if(caiwuList.size() == 0){
                            caiwuListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else {
						    caiwuListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
					}
					/** 滚动加载 20 */
					else {
						isLoading = false;
						caiwuList.addAll(temp);
						// Removal is conditional because no footer may be attached.
						if(caiwuListView.getFooterViewsCount()>0){
							caiwuListView.removeFooterView(loadMoreFooter);
						}
						caiwuAdapter.notifyDataSetChanged();
					}
				}
				// 登录超时
				else if(msg.arg1 == -2){
					// A reload closes its dialog and a scroll load drops its footer; then the
					// app's login state is reset and the login screen is opened.
					if(msg.what == 10){
						closeLoadingDialog();
					}else {
						if(caiwuListView.getFooterViewsCount()>0){
							caiwuListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(CaiwuAccountTab2.this, "登录超时，请重新登录..");
					// 重置用户登录
					app.userLoginTimeOut();
					Intent intent = new Intent(CaiwuAccountTab2.this, UserLoginActivity.class);
					startActivity(intent);
				}
				// 加载失败
				else {
					if(msg.what == 10){
						closeLoadingDialog();
					}else {
						isLoading = false;
						if(caiwuListView.getFooterViewsCount()>0){
							caiwuListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(CaiwuAccountTab2.this, "数据加载失败.");
				}
			}
		};
	}
	
	// 加载数据
	private void loadData() {
		super.showLoadingDialog();
		Thread thread = new Thread(){
			public void run() {
				// what marks the first load; the finally block always sends a reply.
				Message message = new Message();
				message.what = 10;
				try {
					ArrayList<CaiWuLog> temp =  ApiService.getUserCaiwuLog(app, 
						app.getUserId_2(), app.getUserToken(), 2, pageNow);
					message.obj = temp;
					message.what = 10;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					e.printStackTrace();
					message.arg1 = -2;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}
	
	// 滚动监听器
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires once the final item is visible, for example 15 + 5 == 20.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (!isLoading) {
					// Scroll loading waits until the first load has filled the list with at least
					// one record.
					if(caiwuList.size()>0){
						// Set before the hasMore check, so once hasMore is false this stays true
						// and reaching the end triggers nothing further.
						isLoading = true;
						// 如果有更多，则加载
						if(hasMore){
							if(caiwuListView.getFooterViewsCount()==0){
								caiwuListView.addFooterView(loadMoreFooter);
							}
							Thread thread = new Thread(){
								public void run() {
									Message message = new Message();
									try {
										ArrayList<CaiWuLog> temp = ApiService.getUserCaiwuLog(app,
											app.getUserId_2(), app.getUserToken(), 2, pageNow);
										message.obj = temp;
										// what is set only on success; on failure it keeps the
										// default 0, and because the handler only tests for 10,
										// such a reply still takes the scroll-load cleanup path.
										message.what = 20;
										message.arg1 = 1;
									} catch (LoginTimeOutException e) {
										e.printStackTrace();
										message.arg1 = -2;
									} catch (Exception e) {
										e.printStackTrace();
										message.arg1 = 0;
									} finally {
										handler.sendMessage(message);
									}
								};
							};
							thread.start();
						}
					}

				}
			}
		}
	}
	
	
}
