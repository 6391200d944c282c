/*
 * Shows a paged list of CaiWuLog records for the logged-in user: the first page loads behind a
 * loading dialog, and further pages are appended when the list is scrolled to its end. Each fetch
 * runs ApiService.getUserCaiwuLog on a new thread and posts the outcome to one main-thread
 * Handler. In that message, what 10 marks the initial load and what 20 a scroll load, while arg1
 * is 1 for success, -2 for a login timeout and anything else for failure. The scroll listener and
 * the handler share pageNow, hasMore and isLoading; the handler advances the page and decides
 * whether more data remains.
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

public class CaiwuAccountTab1 extends SmallLoadingActivity {

	private AppContext app;
	private Handler handler;
	
	private ListView caiwuListView;
	private AccountCaiwuAdapter caiwuAdapter;
	private ArrayList<CaiWuLog> caiwuList;
	
	private View loadMoreFooter;
	/**
	 * Keeps scroll loads from overlapping: the scroll listener sets it before starting a request,
	 * and the handler clears it when a scroll reply succeeds or fails.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * A reply shorter than this means no further pages exist; for example, 20 records keeps
	 * hasMore true, while 7 records sets it false.
	 */
	private int pageSize = 20;
	/**
	 * The next page to request, starting at 1; the handler increments it after each successful
	 * reply, so the first scroll load asks for page 2.
	 */
	private int pageNow = 1;
	
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.caiwu_account_tab1);
		
		initView();
		
		// The handler must exist before loadData starts its thread, because that thread's finally
		// block sends to it.
		initHandler();
		loadData();
	}

	private void initView() {
		this.app = (AppContext) getApplication();
		
		caiwuListView = (ListView) super.findViewById(R.id.caiwu_list1);
		caiwuList = new ArrayList<CaiWuLog>();
		caiwuAdapter = new AccountCaiwuAdapter(this, caiwuList);
		caiwuListView.setAdapter(caiwuAdapter);

		emptyView = super.findViewById(R.id.caiwu_tab1_empty);
		
		// Inflated once with no parent, then added to the list as a footer while a scroll load is
		// pending and removed when the reply arrives.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		caiwuListView.setOnScrollListener(myOnScrollListener);
	}

	private void initHandler() {
		// Created on the main thread during onCreate, so it binds to the main looper and
		// handleMessage may touch the views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 成功加载数据
				if(msg.arg1 == 1){
					ArrayList<CaiWuLog> temp = (ArrayList<CaiWuLog>) msg.obj;

					// This runs for both load kinds before the what check, so the page counter
					// advances whether the page replaced the list or extended it.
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

                        // Only the initial load switches between the list and the empty view, so
                        // an empty first page hides the list entirely.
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
						// The footer may already have been removed, so removal is conditional.
						if(caiwuListView.getFooterViewsCount()>0){
							caiwuListView.removeFooterView(loadMoreFooter);
						}
						caiwuAdapter.notifyDataSetChanged();
					}
				}
				// 登录超时
				else if(msg.arg1 == -2){
					// On a timeout only the initial load's dialog or a scroll load's footer is
					// cleaned up, and then the user is sent to UserLoginActivity.
					if(msg.what == 10){
						closeLoadingDialog();
					}else {
						if(caiwuListView.getFooterViewsCount()>0){
							caiwuListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(CaiwuAccountTab1.this, "登录超时，请重新登录..");
					// 重置用户登录
					app.userLoginTimeOut();
					Intent intent = new Intent(CaiwuAccountTab1.this, UserLoginActivity.class);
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
					UIHelper.showToast(CaiwuAccountTab1.this, "数据加载失败.");
				}
			}
		};
	}
	
	// 加载数据
	private void loadData() {
		super.showLoadingDialog();
		Thread thread = new Thread(){
			public void run() {
				// what is set before the fetch; sending from finally means the handler
				// always gets a reply.
				Message message = new Message();
				message.what = 10;
				try {
					// The fourth argument is 1 here, where CaiwuAccountTab2 passes 2; pageNow is
					// read on this worker thread at the moment the request starts.
					ArrayList<CaiWuLog> temp =  ApiService.getUserCaiwuLog(app, 
						app.getUserId_2(), app.getUserToken(), 1, pageNow);
					message.obj = temp;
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
			// True when the last adapter item is on screen, for example first 12 plus visible 8
			// equals total 20; this check runs on every scroll callback, which is why isLoading
			// gates it.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (!isLoading) {
					// No scroll loading happens until the initial load has put at least one record
					// into the list.
					if(caiwuList.size()>0){
						// This is set even when hasMore is false, and then no reply arrives to
						// clear it, so once the last page is known, later scrolls to the end start
						// no request.
						isLoading = true;
						// 如果有更多，则加载
						if(hasMore){
							if(caiwuListView.getFooterViewsCount()==0){
								caiwuListView.addFooterView(loadMoreFooter);
							}
							Thread thread = new Thread(){
								public void run() {
									Message message = new Message();
									// A what of 20 sends the reply into the handler's append
									// branch instead of the replace branch.
									message.what = 20;
									try {
										ArrayList<CaiWuLog> temp = ApiService.getUserCaiwuLog(app,
											app.getUserId_2(), app.getUserToken(), 1, pageNow);
										message.obj = temp;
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
