/*
 * Shows a paged list of CaiWuLog records fetched by ApiService.getShareUserMoneyLog with type
 * argument 1, and loads more as the user scrolls to the bottom. onCreate calls initView,
 * initHandler and loadData in that order, because the worker threads post to handler and
 * handleMessage changes the views. Each request runs on a new thread and reports through one
 * Message: what 10 marks the first load and any other value a load-more reply, while arg1 is 1, -2
 * or 0 for success, login timeout or other failure. pageNow, hasMore and isLoading carry the
 * paging state between requests.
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

public class FenHongMoneyAccountTab1 extends SmallLoadingActivity {
	private AppContext app;
	private ListView caiwuListView;
	private AccountCaiwuAdapter caiwuAdapter;
	private ArrayList<CaiWuLog> caiwuList;
	private View loadMoreFooter;
	private View emptyView;
	private boolean isLoading = false;
	/**
	 * Recomputed after every successful reply, and true only when that page came back full.
	 */
	private boolean hasMore = true;
	private Handler handler;
	private int pageSize = 20;
	/**
	 * Page to request next, starting at 1; after a first load of 20 rows it is 2, so the next
	 * scroll asks for page 2.
	 */
	private int pageNow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.caiwu_account_tab1);
		
		initView();
		// The handler has to exist before loadData starts its worker, which posts to it from its
		// finally block.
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
		// Inflated once with no parent and reused; onScroll adds it only when the list has no
		// footer, and every load-more reply removes it.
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
			// Example: with 20 rows, firstVisibleItem 12 and visibleItemCount 8 give 12 + 8 == 20,
			// so the bottom is reached; a footer already added counts in totalItemCount.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {// 已滚动到列表底部
				// The size check keeps this from firing on an empty list, such as before the first
				// load has filled it.
				if (!isLoading && caiwuList.size() > 0) {
					// Set on the UI thread before the worker starts, so later scroll callbacks
					// cannot start a second request. A load-more reply clears it unless the login timed out.
					isLoading = true;
					// When hasMore is false, isLoading stays true, so later bottom-reaches start
					// no request.
					if (hasMore) {
						if (caiwuListView.getFooterViewsCount() == 0) {
							caiwuListView.addFooterView(loadMoreFooter);
						}
						//启动线程去加载更多的数据
						new Thread() {
							public void run() {
								// On failure what is never set and stays 0, which the handler
								// still treats as a load-more reply because only 10 marks the
								// first load.
								Message message = new Message();
								try {
									ArrayList<CaiWuLog> temp = ApiService.getShareUserMoneyLog(app,
											app.getUserId_2(), app.getUserToken(), 1,pageNow);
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
		// Built on the UI thread in onCreate with no Looper given, so handleMessage runs on the
		// main thread, where views and the paging fields can be changed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					ArrayList<CaiWuLog> temp = (ArrayList<CaiWuLog>) msg.obj;
					// Advanced on every success, the first load included, so the page number
					// follows the pages already received.
					pageNow += 1;
					// Example: a reply of 20 rows keeps hasMore true, and a reply of 7 sets it
					// false, which stops further requests.
					if (temp.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					if (msg.what == 10) {// 首次加载
						closeLoadingDialog();
						// Clearing first makes the first-load reply replace the list contents
						// rather than append to them.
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
						// The count check skips removeFooterView when no footer was added.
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
					UIHelper.showToast(FenHongMoneyAccountTab1.this,
							"\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55..");
					// The session is dropped and the login screen is started; this activity itself
					// stays open.
					app.userLoginTimeOut();
					Intent intent = new Intent(FenHongMoneyAccountTab1.this,
							UserLoginActivity.class);
					startActivity(intent);

				} else {
					if (msg.what == 10) {
						closeLoadingDialog();
					} else {
						// pageNow was not advanced, so clearing the flag lets the next
						// bottom-reach request the same page again.
						isLoading = false;
						if (caiwuListView.getFooterViewsCount() > 0) {
							caiwuListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(FenHongMoneyAccountTab1.this,
							"\u6570\u636e\u52a0\u8f7d\u5931\u8d25.");
				}
			}

		};
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The handler closes this dialog on whichever first-load reply arrives, success or
		// failure.
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message message = new Message();
				// Set before the call so that every outcome, failures included, reaches the
				// handler as a first-load reply.
				message.what = 10;
				try {
					ArrayList<CaiWuLog> temp = ApiService.getShareUserMoneyLog(app,
							app.getUserId_2(), app.getUserToken(), 1,pageNow);
					message.obj = temp;
					message.what = 10;
					message.arg1 = 1;
				} catch(LoginTimeOutException e){
				e.printStackTrace();
				message.arg1 = -2;
				}catch(Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
