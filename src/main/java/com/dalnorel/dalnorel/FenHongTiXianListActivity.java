/*
 * Shows a paged list of TiXianLog records for the logged-in user, fetched through ApiService on
 * worker threads. onCreate builds the views, then the Handler, then starts the first fetch with
 * initData, and later pages are requested by the scroll listener. Each fetch posts a Message whose
 * what (10 = first or retry load, 20 = appended page), arg1 (1 = success) and arg2 (1 = close the
 * loading dialog) steer handleMessage on the main thread. tixianLogList is shared with the adapter
 * and filled only in the handler, while pageNow, hasMore and isLoading carry paging state between
 * scroll events.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.FenHongTiXianAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.TiXianLog;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ScrollViewExtend;

import java.util.ArrayList;

public class FenHongTiXianListActivity extends SmallLoadingActivity {
	private Handler handler;
	private View emptyView, loadErrorView, loadErrorClickView, loadErrorLoadingView, loadMoreFooter;
	private ScrollViewExtend mainView;
	private ListView userListView;
	private FenHongTiXianAdapter tixianAdapter;
	private AppContext app;
	ArrayList<TiXianLog> tixianLogList;
	/**
	 * isLoading keeps repeated onScroll calls from starting overlapping requests; hasMore turns
	 * false once a page returns fewer than pageSize rows.
	 */
	private boolean isLoading = false, hasMore = true;
	/**
	 * pageNow is the next page to request, starting at 1, and it advances after every successful
	 * response, the first load included.
	 */
	private int pageSize = 20, pageNow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		// The list has to exist before initView, because the adapter is built around this same
		// instance.
		tixianLogList = new ArrayList<TiXianLog>();
		super.setContentView(R.layout.fenhong_tixian_list);
		this.initView();
		// The handler must exist before initData starts its thread, since that thread posts its
		// result to it.
		this.initHandler();
		this.initListener();
		this.initData(true);
	}

	/**
	 * Fetches page pageNow off the main thread and always reports with what = 10, so the handler
	 * replaces the list rather than appending to it. isInit true also sets arg2 = 1 so the handler
	 * closes the loading dialog; the retry click passes false.
	 */
	private void initData(final boolean isInit) {
		new Thread() {
			public void run() {
				Message message = new Message();
				int init = 0;
				if (isInit) {
					FenHongTiXianListActivity.this.showLoadingDialog();
					init = 1;
				}
				// what/arg2 are needed on failure too, to show the error view and close the dialog
				message.what = 10;
				message.arg2 = init;
				try {
					ArrayList<TiXianLog> logListT = ApiService
							.getFenHongTiXianList(app, app.getUserId_2(), app.getUserToken(), pageNow);
					message.obj = logListT;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// The message is sent from finally, so the handler hears back whether the call
					// returned or threw.
					FenHongTiXianListActivity.this.handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void initHandler() {
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg2 == 1) {
					FenHongTiXianListActivity.super.closeLoadingDialog();
				}
				if (msg.arg1 == 1) {
					ArrayList<TiXianLog> logListT = (ArrayList<TiXianLog>) msg.obj;
					// Example: a first load of 20 rows moves pageNow from 1 to 2 and keeps hasMore
					// true; a later page of 7 rows sets hasMore false.
					pageNow++;
					if (logListT.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					if (msg.what == 10) {
						tixianLogList.clear();
						tixianLogList.addAll(logListT);
						tixianAdapter.notifyDataSetChanged();
						FenHongTiXianListActivity.this.successView();
					} else {
						isLoading = false;
						tixianLogList.addAll(logListT);
						if (userListView.getFooterViewsCount() > 0) {
							userListView.removeFooterView(loadMoreFooter);
						}
						tixianAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 10) {
					FenHongTiXianListActivity.this.errorView();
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
			// True when the last row is on screen, e.g. 40 rows with the first visible at 34 and 6
			// visible. The size check keeps an empty first load from starting paging.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (!isLoading && tixianLogList.size() > 0) {
					isLoading = true;
					// When hasMore is false, isLoading stays true, so later scrolls request
					// nothing more.
					if (hasMore) {
						if (userListView.getFooterViewsCount() == 0) {
							userListView.addFooterView(loadMoreFooter);
						}
						new Thread() {
							@Override
							public void run() {
								Message message = new Message();
								try {
									ArrayList<TiXianLog> userListT = ApiService.getFenHongTiXianList(app,
											app.getUserId_2(), app.getUserToken(), pageNow);
									message.obj = userListT;
									// what is set only on success; on failure it stays 0, which
									// the handler treats as a failed append.
									message.what = 20;
									message.arg1 = 1;
								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = -2;
								} catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 0;
								} finally {
									FenHongTiXianListActivity.this.handler.sendMessage(message);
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

	/**
	 * The footer is inflated once here and added or removed around each page request.
	 */
	private void initView() {
		this.emptyView = super.findViewById(R.id.empty_all);
		this.mainView = (ScrollViewExtend) this.findViewById(R.id.main_scroller);
		this.loadErrorView = this.findViewById(R.id.home_load_error_view);
		this.loadErrorClickView = this.findViewById(R.id.load_error_click_view);
		this.loadErrorLoadingView = this.findViewById(R.id.load_error_loading_view);
		this.userListView = (ListView) this.findViewById(R.id.data_list);
		tixianAdapter = new FenHongTiXianAdapter(this, tixianLogList);
		userListView.setAdapter(tixianAdapter);
		this.loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry keeps the error container visible but swaps its button for the loading
				// indicator until the handler calls successView or errorView.
				FenHongTiXianListActivity.this.loadErrorView.setVisibility(View.VISIBLE);
				FenHongTiXianListActivity.this.loadErrorClickView.setVisibility(View.GONE);
				FenHongTiXianListActivity.this.loadErrorLoadingView.setVisibility(View.VISIBLE);
				FenHongTiXianListActivity.this.initData(false);
			}
		});
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		userListView.setOnScrollListener(myOnScrollListener);
	}

	private void initListener() {

	}

	/**
	 * Shows the list container and shows emptyView only when no rows were loaded.
	 */
	private void successView() {
		this.loadErrorView.setVisibility(View.GONE);
		this.mainView.setVisibility(View.VISIBLE);
		if (tixianLogList.size() == 0) {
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
