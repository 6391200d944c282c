/*
 * Pages through records from ApiService.getUserIntegralLog with type argument 1 and shows them as
 * CaiWuLog rows through AccountCaiwuAdapter. The first page loads behind a dialog from onCreate.
 * Later pages load when a non-empty list is scrolled to its end. Worker threads never touch views:
 * they pack the result or failure into a Message and send it to handler, which runs on the UI
 * thread and keeps pageNow, hasMore and isLoading up to date. what 10 marks the first-load reply,
 * and arg1 1, -2 or 0 marks success, login timeout or other failure.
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

/**
 * 积分记录
 */
public class IntegralAccountTab1 extends SmallLoadingActivity  {
	private AppContext app;
	private ListView caiwuListView;
	private AccountCaiwuAdapter caiwuAdapter;
	private ArrayList<CaiWuLog> caiwuList;
	private View loadMoreFooter;
	private View emptyView;
	/**
	 * True while a load-more request is in flight; a login-timeout reply leaves it set.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private Handler handler;
	private int pageSize = 20;
	/**
	 * Starts at 1 and is increased once for each successful reply, so the first load asks for page
	 * 1 and the first scroll for page 2.
	 */
	private int pageNow = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.caiwu_account_tab1);
		
		initView();
		// Runs before loadData because that worker posts its reply to this handler.
		initHandler();
		loadData();
	}

	private void initView() {
		app = (AppContext) getApplication();
		caiwuListView = (ListView) super.findViewById(R.id.caiwu_list1);
		caiwuList = new ArrayList<CaiWuLog>();
		caiwuAdapter = new AccountCaiwuAdapter(this, caiwuList);
		caiwuListView.setAdapter(caiwuAdapter);
		emptyView = super.findViewById(R.id.caiwu_tab1_empty);
		
		// Kept as one view: added when a load starts if no footer is present, and removed on each
		// load-more reply.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		caiwuListView.setOnScrollListener(myOnScrollListener);
	}
	
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				final int visibleItemCount, int totalItemCount) {
			// Example: 40 rows, first visible 33 and 7 visible give 33 + 7 == 40, so the list end
			// is in view.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {// 已滚动到列表底部
				// Requires at least one row, so an empty list never starts a load-more.
				if (!isLoading && caiwuList.size() > 0) {
					isLoading = true;
					// If the last page was short, isLoading stays true and no further requests
					// start.
					if (hasMore) {
						if (caiwuListView.getFooterViewsCount() == 0) {
							caiwuListView.addFooterView(loadMoreFooter);
						}
						//启动线程去加载更多的数据
						new Thread() {
							public void run() {
								// what stays 0 when the call throws, and the handler treats any
								// value other than 10 as a load-more reply.
								Message message = new Message();
								try {
									ArrayList<CaiWuLog> temp = ApiService.getUserIntegralLog(
											app, app.getUserId_2(), app.getUserToken(), 1,pageNow);
									message.obj = temp;
									message.what = 20;
									message.arg1 = 1;
								} catch(LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = -2;
								} catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 0;
								} finally {
									handler.sendMessage(message);
								}
							}
						}.start();
					}
				}
			}
		}
	}
	
	private void initHandler() {
		// Created without a Looper on the UI thread, so messages from the workers are handled on
		// the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					ArrayList<CaiWuLog> temp = (ArrayList<CaiWuLog>) msg.obj;
					// Counts pages received; both the first load and load-more replies advance it.
					pageNow += 1;
					// Example: 20 rows equal pageSize and keep hasMore true; 5 rows set it false.
					if (temp.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					if (msg.what == 10) {// 首次加载
						closeLoadingDialog();
						// The first reply replaces the rows rather than appending to them.
						caiwuList.clear();
						caiwuList.addAll(temp);
						caiwuAdapter.notifyDataSetChanged();
						if (caiwuList.size() == 0) {
							caiwuListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							caiwuListView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					} else {
						isLoading = false;
						caiwuList.addAll(temp);
						if (caiwuListView.getFooterViewsCount() > 0) {
							caiwuListView.removeFooterView(loadMoreFooter);
						}
						caiwuAdapter.notifyDataSetChanged();
					}
				} else if (msg.arg1 == -2) {// 登录超时
					if(msg.what == 10){
						closeLoadingDialog();
					}else{
						if (caiwuListView.getFooterViewsCount() > 0) {
							caiwuListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(IntegralAccountTab1.this,
							"\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55..");
					// Drops the session through AppContext and opens the login screen, with this
					// activity left in place.
					app.userLoginTimeOut();
					Intent intent = new Intent(IntegralAccountTab1.this,
							UserLoginActivity.class);
					startActivity(intent);
				} else {
					if (msg.what == 10) {
						closeLoadingDialog();
					} else {
						// The page number was not advanced, so the next bottom-reach asks for the
						// same page.
						isLoading = false;
						if (caiwuListView.getFooterViewsCount() > 0) {
							caiwuListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(IntegralAccountTab1.this,
							"\u6570\u636e\u52a0\u8f7d\u5931\u8d25.");
				}
			}
		};
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The handler closes this dialog on any first-load reply.
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message message = new Message();
				// Set before the call so that the catch branches, which do not set what, also
				// arrive as first-load replies.
				message.what = 10;
				try {
					ArrayList<CaiWuLog> temp = ApiService.getUserIntegralLog(
							app, app.getUserId_2(), app.getUserToken(), 1,pageNow);
					message.obj = temp;
					message.what = 10;
					message.arg1 = 1;
				} catch(LoginTimeOutException e){
					e.printStackTrace();
					message.arg1 = -2;
				}catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
