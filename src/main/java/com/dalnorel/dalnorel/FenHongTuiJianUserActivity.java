/*
 * Shows a paged list of SimpleUserInfo entries for the logged-in user, loaded from ApiService on
 * worker threads. onCreate sets up the views and then the Handler before initData requests the
 * first page, and the scroll listener requests each further page when the last row comes into
 * view. Every request posts a Message: what 10 marks a first or retry load that replaces userList,
 * what 20 a page to append, arg1 1 a success, and arg2 1 that the loading dialog must be closed.
 * userList is the adapter's data and changes only in the handler; pageNow, hasMore and isLoading
 * keep the paging state.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.FenHongTuiJianUserAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.SimpleUserInfo;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ScrollViewExtend;

import java.util.ArrayList;

public class FenHongTuiJianUserActivity extends SmallLoadingActivity {
	private Handler handler;
	private View emptyView, loadErrorView, loadErrorClickView, loadErrorLoadingView, loadMoreFooter;
	private ScrollViewExtend mainView;
	private ListView userListView;
	private FenHongTuiJianUserAdapter subListAdapter;
	private AppContext app;
	ArrayList<SimpleUserInfo> userList;
	/**
	 * isLoading stops overlapping page requests from repeated onScroll calls; hasMore goes false
	 * when a page holds fewer than pageSize entries.
	 */
	private boolean isLoading = false, hasMore = true;
	/**
	 * pageNow is the page the next request asks for; it starts at 1 and grows by one after each
	 * successful response.
	 */
	private int pageSize = 20, pageNow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		// Created before initView, which hands this same list to the adapter.
		userList = new ArrayList<SimpleUserInfo>();
		super.setContentView(R.layout.fenhong_tuijian_user);
		this.initView();
		// initHandler must run before initData, whose thread posts to handler.
		this.initHandler();
		this.initListener();
		this.initData(true);
	}

	/**
	 * Loads page pageNow in the background and always tags the result what = 10, so the handler
	 * replaces userList. isInit true adds arg2 = 1 so the handler closes the dialog shown here;
	 * the retry click passes false.
	 */
	private void initData(final boolean isInit) {
		new Thread() {
			public void run() {
				Message message = new Message();
				int init = 0;
				if (isInit) {
					FenHongTuiJianUserActivity.this.showLoadingDialog();
					init = 1;
				}
				// what/arg2 are needed on failure too, to show the error view and close the dialog
				message.what = 10;
				message.arg2 = init;
				try {
					ArrayList<SimpleUserInfo> userListT = ApiService.getFenHongTuiJianUserList(app, app.getUserId_2(),
							app.getUserToken(), pageNow);
					message.obj = userListT;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// Sent in finally, so a result reaches the handler on success and on any
					// exception.
					FenHongTuiJianUserActivity.this.handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void initHandler() {
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg2 == 1) {
					FenHongTuiJianUserActivity.super.closeLoadingDialog();
				}
				if (msg.arg1 == 1) {
					ArrayList<SimpleUserInfo> userListT = (ArrayList<SimpleUserInfo>) msg.obj;
					// Example: 20 entries on the first load turn pageNow from 1 into 2 with
					// hasMore true; a page of 5 entries sets hasMore false.
					pageNow++;
					if (userListT.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					if (msg.what == 10) {
						userList.clear();
						userList.addAll(userListT);
						subListAdapter.notifyDataSetChanged();
						FenHongTuiJianUserActivity.this.successView();
					} else {
						isLoading = false;
						userList.addAll(userListT);
						if (userListView.getFooterViewsCount() > 0) {
							userListView.removeFooterView(loadMoreFooter);
						}
						subListAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 10) {
					FenHongTuiJianUserActivity.this.errorView();
				} else {
					isLoading = false;
					if (userListView.getFooterViewsCount() > 0) {
						userListView.removeFooterView(loadMoreFooter);
					}
				}
			}
		};
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Holds when the last row is visible, e.g. 60 entries with the first visible at 52 and
			// 8 visible. An empty userList never starts paging.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (!isLoading && userList.size() > 0) {
					isLoading = true;
					// With hasMore false, isLoading is left true, so no further scroll starts a
					// request.
					if (hasMore) {
						if (userListView.getFooterViewsCount() == 0) {
							userListView.addFooterView(loadMoreFooter);
						}
						new Thread() {
							@Override
							public void run() {
								Message message = new Message();
								try {
									ArrayList<SimpleUserInfo> userListT = ApiService.getFenHongTuiJianUserList(app,
											app.getUserId_2(), app.getUserToken(), pageNow);
									message.obj = userListT;
									// Only success sets what; a failed request leaves it 0, which
									// the handler handles as a failed append.
									message.what = 20;
									message.arg1 = 1;
								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = -2;
								} catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 0;
								} finally {
									FenHongTuiJianUserActivity.this.handler.sendMessage(message);
								}
							}
						}.start();
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	private void initView() {
		this.emptyView = super.findViewById(R.id.empty_all);
		this.mainView = (ScrollViewExtend) this.findViewById(R.id.main_scroller);
		this.loadErrorView = this.findViewById(R.id.home_load_error_view);
		this.loadErrorClickView = this.findViewById(R.id.load_error_click_view);
		this.loadErrorLoadingView = this.findViewById(R.id.load_error_loading_view);
		this.userListView = (ListView) this.findViewById(R.id.data_list);
		// The adapter shares userList and is also given app.
		subListAdapter = new FenHongTuiJianUserAdapter(this, userList, app);
		userListView.setAdapter(subListAdapter);
		this.loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On retry the error container stays, but its button is replaced by the loading
				// indicator until successView or errorView decides the outcome.
				FenHongTuiJianUserActivity.this.loadErrorView.setVisibility(View.VISIBLE);
				FenHongTuiJianUserActivity.this.loadErrorClickView.setVisibility(View.GONE);
				FenHongTuiJianUserActivity.this.loadErrorLoadingView.setVisibility(View.VISIBLE);
				FenHongTuiJianUserActivity.this.initData(false);
			}
		});
		// One footer view is reused for every page request.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		userListView.setOnScrollListener(myOnScrollListener);
	}

	private void initListener() {

	}

	/**
	 * Shows the list container and shows emptyView only when userList holds nothing.
	 */
	private void successView() {
		this.loadErrorView.setVisibility(View.GONE);
		this.mainView.setVisibility(View.VISIBLE);
		if (userList.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.GONE);
		}
	}

	private void errorView() {
		this.loadErrorView.setVisibility(View.VISIBLE);
		this.loadErrorClickView.setVisibility(View.VISIBLE);
		this.loadErrorLoadingView.setVisibility(View.GONE);
		this.mainView.setVisibility(View.GONE);
	}
}
