/*
 * Lists CaiWuLog records from ApiService.getShareUserMoneyLog with type argument 2, one page of up
 * to pageSize rows at a time. loadData fetches the first page behind a loading dialog when the
 * activity starts. After that, reaching the bottom of a non-empty list starts a worker thread for
 * the next page. Each worker sends one Message to handler from its finally block, with what 10 for
 * the first load or 20 for load-more, and arg1 1, -2 or 0 for success, login timeout or other
 * failure. handleMessage runs on the UI thread and is the only place that changes pageNow, hasMore
 * and the list.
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

public class FenHongMoneyAccountTab2 extends SmallLoadingActivity {
	private AppContext app;
	private ListView caiwuListView;
	private AccountCaiwuAdapter caiwuAdapter;
	private ArrayList<CaiWuLog> caiwuList;
	private View loadMoreFooter;
	private View emptyView;
	/**
	 * Stops load-more requests from overlapping: onScroll sets it on the UI thread, and a
	 * load-more success or failure reply clears it, but a login-timeout reply does not.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private Handler handler;
	private int pageSize = 20;
	/**
	 * Next page to fetch; starts at 1 and gains one on each successful reply, first load included.
	 */
	private int pageNow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.caiwu_account_tab2);
		
		initView();
		// Must come before loadData, since that worker's finally block posts to this handler.
		initHandler();
		loadData();
	}

	private void initView() {
		app = (AppContext) getApplication();
		caiwuListView = (ListView) super.findViewById(R.id.caiwu_list2);
		caiwuList = new ArrayList<CaiWuLog>();
		caiwuAdapter = new AccountCaiwuAdapter(this, caiwuList);
		caiwuListView.setAdapter(caiwuAdapter);
		emptyView = super.findViewById(R.id.caiwu_tab2_empty);
		
		// Inflated once without a parent; it is added at most once and removed again when the
		// reply comes in.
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
			// Example: 30 rows with 22 as first visible and 8 visible give 22 + 8 == 30, which
			// counts as the bottom.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {// 已滚动到列表底部
				// The empty-list check stops requests before the first page has arrived.
				if (!isLoading && caiwuList.size() > 0) {
					isLoading = true;
					// With no more pages the flag set above stays true, so nothing further is
					// requested.
					if (hasMore) {
						if (caiwuListView.getFooterViewsCount() == 0) {
							caiwuListView.addFooterView(loadMoreFooter);
						}
						//启动线程去加载更多的数据
						new Thread() {
							public void run() {
								Message message = new Message();
								try {
									ArrayList<CaiWuLog> temp = ApiService.getShareUserMoneyLog(app,
											app.getUserId_2(), app.getUserToken(), 2,pageNow);
									message.obj = temp;
									message.what = 20;
									message.arg1 = 1;
								} catch(LoginTimeOutException e) {
									e.printStackTrace();
									// Every branch sets what, so the handler routes each outcome
									// of this request to its load-more paths.
									message.what = 20;
									message.arg1 = -2;
								} catch (Exception e) {
									e.printStackTrace();
									message.what = 20;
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
		// With no Looper passed, the handler binds to the UI thread that runs onCreate, so view
		// updates here run on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					ArrayList<CaiWuLog> temp = (ArrayList<CaiWuLog>) msg.obj;
					pageNow += 1;
					// Example: a full page of 20 keeps hasMore true, and 12 rows set it false
					// because no page can follow.
					if (temp.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					if (msg.what == 10) {// 首次加载
						closeLoadingDialog();
						// Clearing first makes the first reply replace the rows rather than add to
						// them.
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
					UIHelper.showToast(FenHongMoneyAccountTab2.this,
							"\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55..");
					// The session is dropped and the login screen started, and this activity is
					// left open.
					app.userLoginTimeOut();
					Intent intent = new Intent(FenHongMoneyAccountTab2.this,
							UserLoginActivity.class);
					startActivity(intent);
				} else {
					if (msg.what == 10) {
						closeLoadingDialog();
					} else {
						// Clearing isLoading while pageNow is unchanged lets the next scroll to
						// the bottom retry the same page.
						isLoading = false;
						if (caiwuListView.getFooterViewsCount() > 0) {
							caiwuListView.removeFooterView(loadMoreFooter);
						}
					}
					UIHelper.showToast(FenHongMoneyAccountTab2.this,
							"\u6570\u636e\u52a0\u8f7d\u5931\u8d25.");
				}
			}
		};
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Every first-load reply, whatever its arg1, closes this dialog in the handler.
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					ArrayList<CaiWuLog> temp = ApiService.getShareUserMoneyLog(app,
							app.getUserId_2(), app.getUserToken(), 2,pageNow);
					message.obj = temp;
					message.what = 10;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					e.printStackTrace();
					// Each catch sets what to 10, so failures still close the loading dialog as
					// first-load replies.
					message.what = 10;
					message.arg1 = -2;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					message.arg1 = 0;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
