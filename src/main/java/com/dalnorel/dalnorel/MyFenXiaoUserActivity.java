/*
 * Lists the users recommended by the signed-in user, fetched page by page from ApiService on
 * worker threads and handed to the UI thread through one Handler. A message's what marks a first
 * or retry load (10) against a scroll-triggered next page (20), arg1 carries success, and arg2
 * says whether a loading dialog must be closed. The first load replaces the list contents and
 * switches between the content, empty and error views; later pages append rows and drop the
 * load-more footer. pageNow, hasMore and isLoading are shared by the scroll listener and the
 * handler.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.FenXiaoTuiJianUserAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.SimpleUserInfo;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ScrollViewExtend;

import java.util.ArrayList;

/**
 * 我的分销推荐用户
 */
public class MyFenXiaoUserActivity extends SmallLoadingActivity {
	private AppContext app;
	private ListView userListView;
	private View emptyView;
	private FenXiaoTuiJianUserAdapter subListAdapter;
	private ScrollViewExtend mainView;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	ArrayList<SimpleUserInfo> userList = null;
	/** 线程需要 */
	private Handler handler;
	/** "加载更多"项 */
	private View loadMoreFooter;
	/** 异步加载中标志 */
	private boolean isLoading = false;
	/** 是否还有可以加载的标志 */
	private boolean hasMore = true;
	/** 每页条数 */
	private int pageSize = 20;
	/** pageNow页码(加载第几页了) */
	private int pageNow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		// Created before initView because the adapter is built around this exact list; later loads
		// change its contents, never the reference.
		userList = new ArrayList<SimpleUserInfo>();
		super.setContentView(R.layout.fenhong_tuijian_user);
		initView();
		// The handler must exist before initData starts its thread, which sends to it.
		initHandler();
	    initListener();
		initData(true);
	}
	
	private void initData(final boolean isInit) {
		new Thread() {
			public void run() {
				// Only the initial call shows the dialog, and arg2 tells the handler to close it.
				// A retry from the error view passes false, so it relies on the inline loading
				// view instead.
				Message message = new Message();
				boolean ifInit = false;
				if (isInit) {
					showLoadingDialog();
					ifInit = true;
				}
				try {
					ArrayList<SimpleUserInfo> userListT = ApiService.getFenXiaoTuiJianUserList(app, app.getUserId_2(), app.getUserToken(), pageNow);
					message.obj = userListT;
					message.what = 10;
					message.arg1 = 1;
					message.arg2 = ifInit ? 1 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					message.arg1 = 0;
					message.arg2 = ifInit ? 1 : 0;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg2 == 1) {
					MyFenXiaoUserActivity.super.closeLoadingDialog();
				}
				if (msg.arg1 == 1) {
					ArrayList<SimpleUserInfo> userListT = (ArrayList<SimpleUserInfo>) msg.obj;
					// pageNow advances only on success, so a failed page is requested again next
					// time.
					pageNow++;
					// 如果返回条数小于每页的条数说明没有更多了
					if (userListT.size() < pageSize) {
						// With pageSize 20, a page of 15 rows sets hasMore false and stops scroll
						// loading; exactly 20 rows keeps it true, costing one more request that
						// returns nothing.
						hasMore = false;
					} else {
						hasMore = true;
					}
					 if (msg.what == 10) {
						userList.clear();
						userList.addAll(userListT); // 用addAll保持适配器持有的同一列表引用
						subListAdapter.notifyDataSetChanged();
						successView();
					} else {
						isLoading = false;
						userList.addAll(userListT);
						if (userListView.getFooterViewsCount() > 0) {
							userListView.removeFooterView(loadMoreFooter);
						}
						subListAdapter.notifyDataSetChanged();
					}
				} else {
					// Scroll-load failures never set what, so it stays 0; they, including the
					// login-timeout arg1 of -2, take the paging branch below.
					if (msg.what == 10) {
						errorView();
					} else {
						isLoading = false;
						if (userListView.getFooterViewsCount() > 0) {
							userListView.removeFooterView(loadMoreFooter);
						}
					}
				}
			};
		};
	}
	
	private void initView() {
		emptyView = super.findViewById(R.id.empty_all);
		mainView = (ScrollViewExtend) this.findViewById(R.id.main_scroller);
		loadErrorView = this.findViewById(R.id.home_load_error_view);
		loadErrorClickView = this.findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = this.findViewById(R.id.load_error_loading_view);
		userListView = (ListView) this.findViewById(R.id.data_list);
		subListAdapter = new FenXiaoTuiJianUserAdapter(this, userList, app);
		userListView.setAdapter(subListAdapter);
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData(false);
			}
		});
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		// 下滑监听
		final MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		userListView.setOnScrollListener(myOnScrollListener);
	}

	/**
	 * 下滑监听器
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
	
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True once the last row is on screen, for example 20 items with the first visible at
			// 12 and 8 visible. It fires on every scroll callback, so isLoading guards against
			// parallel requests, and an empty list never pages.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (!isLoading && userList.size() > 0) {
					isLoading = true; 
					if (hasMore) {
						if (userListView.getFooterViewsCount() == 0) {
							userListView.addFooterView(loadMoreFooter);
						}
						new Thread() {
							public void run() {
								Message message = new Message();
								try {
									ArrayList<SimpleUserInfo> userListT = ApiService.getFenXiaoTuiJianUserList(app, app.getUserId_2(), app.getUserToken(), pageNow);
									message.obj = userListT;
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
							}
						}.start();
					}
				}
			}
		}
	}

	private void initListener() {

	}
	
	private void successView() {
		loadErrorView.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		// An empty first page shows the empty view while the main view stays visible.
		if (userList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void errorView() {
		loadErrorView.setVisibility(View.VISIBLE);
		loadErrorClickView.setVisibility(View.VISIBLE);
		loadErrorLoadingView.setVisibility(View.GONE);
		mainView.setVisibility(View.GONE);
	}
}
