/*
 * Shows a share user's current and total money and a paged list of CaiWuLog entries fetched from
 * ApiService. onResume reloads page one on a worker thread, and scrolling to the end of the list
 * fetches the next page on another worker thread. Both threads post a Message to the single
 * handler, which runs on the main thread and reads three fields: what (10 for a fresh load,
 * anything else for an append), arg1 (1 for success) and arg2 (1 to close the loading dialog). The
 * scroll listener and the handler share the paging state in pageNow, hasMore and isLoading.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.adapter.FenHongCaiWuAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.CaiWuLog;
import com.dalnorel.model.FenHongUserCaiwuLog;
import com.dalnorel.model.FenHongUserInfo;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ScrollViewExtend;

import java.util.ArrayList;

public class FenHongUserInfoActivity extends SmallLoadingActivity{
	private ScrollViewExtend mainView;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private View emptyView;
	private AppContext app;
	private Handler handler;
	private FenHongUserInfo fenhongUserInfo;
	private ListView userListView;
	private FenHongCaiWuAdapter caiwuListAdapter;
	/**
	 * Backing list shared with caiwuListAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter always sees the same instance.
	 */
	ArrayList<CaiWuLog> logList;
	
	private Button settiingButton;
	private Button tixianButton;
	
	private TextView nowMoneyText;
	private TextView allMoneyText;
	
	
	/**
	 * Paging state: pageNow is the next page to request and advances once per successful response,
	 * hasMore turns false when a page returns fewer than pageSize rows, and isLoading blocks a
	 * second load-more request while one is in flight.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private int pageSize = 20;
	private int pageNow = 1;
	private View loadMoreFooter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app =  (AppContext)getApplication();
		logList  = new ArrayList<CaiWuLog>();
		super.setContentView(R.layout.fenhong_user_info);
		// Supplies the share user id for every request and is forwarded to the settings and
		// withdrawal screens; its nowMoney is overwritten after each fresh load.
		fenhongUserInfo = (FenHongUserInfo) getIntent().getSerializableExtra("user_info");
		initView();
		initHandler();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so coming back from the settings or
		// withdrawal screen refreshes the figures and restarts paging from page 1.
		initData(true);
	}
	
	/**
	 * isInit resets paging and shows the loading dialog; the retry click passes false, which keeps
	 * the current paging state and skips the dialog but still sends a fresh-load message (what
	 * 10).
	 */
	private void initData(final boolean isInit) {
		if (isInit) {
			isLoading = false;
			hasMore = true;
			pageSize = 20;
			pageNow = 1;
		}
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = 10;
				boolean isCloseDialog = false;
				if(isInit){
					showLoadingDialog();
					isCloseDialog = true;
				}
				try {
					FenHongUserCaiwuLog tempLog = ApiService.getFenHongCaiWuLogList(app, app.getUserId_2(), app.getUserToken(), fenhongUserInfo.getShareUserId(), pageNow);
					message.obj = tempLog;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// Sent from finally so the handler gets a reply whether the call succeeded or
					// failed; arg2 records whether this thread opened the dialog.
					message.arg2 = isCloseDialog ? 1 : 0;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void initHandler() {
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.arg2 == 1){
					closeLoadingDialog();
				}
				if(msg.arg1 == 1){
					FenHongUserCaiwuLog tempLog =  (FenHongUserCaiwuLog) msg.obj;
					// Worked example: page 1 returns 20 rows, so pageNow becomes 2 and hasMore
					// stays true; a later page with 7 rows sets hasMore to false, and no further
					// pages are requested.
					pageNow++;
					if (tempLog.getLogList().size() < pageSize) {
						hasMore = false;
					}else {
						hasMore = true;
					}
					// A fresh load replaces the list and refreshes both money labels; any other
					// successful message is a load-more result and is appended.
					if (msg.what == 10) {
						logList.clear();
						logList.addAll(tempLog.getLogList());
						caiwuListAdapter.notifyDataSetChanged();
						nowMoneyText.setText(tempLog.getNowMoney());
						allMoneyText.setText(tempLog.getAllMoney());
						fenhongUserInfo.setNowMoney(tempLog.getNowMoney());
						successView();
					}else {
						isLoading = false;
						logList.addAll(tempLog.getLogList());
						if (userListView.getFooterViewsCount() > 0) {
							userListView.removeFooterView(loadMoreFooter);
						}
						caiwuListAdapter.notifyDataSetChanged();
					}
				}else {
					// Any arg1 other than 1, including -2 from the load-more thread, counts as
					// failure: a fresh load shows the retry view, while a load-more failure only
					// removes the footer and unlocks further requests.
					if(msg.what == 10){
						errorView();
					}else{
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
		mainView = (ScrollViewExtend) findViewById(R.id.main_scroller);
		loadErrorView = findViewById(R.id.home_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		
		userListView = (ListView) findViewById(R.id.data_list);
		caiwuListAdapter = new FenHongCaiWuAdapter(this, logList);
		userListView.setAdapter(caiwuListAdapter);
		
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData(false);
			}
		});
		
		// Inflated once, then added and removed as load-more requests start and finish.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
		userListView.setOnScrollListener(myOnScrollListener);
		
		settiingButton = (Button) super.findViewById(R.id.fenhong_settint_button);
		tixianButton = (Button) super.findViewById(R.id.fenhong_tixian_button);
		
		nowMoneyText = (TextView) super.findViewById(R.id.now_money);
		allMoneyText = (TextView) super.findViewById(R.id.all_money);
		
		// Shows the figures passed in the intent until the first fetch replaces them.
		nowMoneyText.setText(fenhongUserInfo.getNowMoney());
		allMoneyText.setText(fenhongUserInfo.getAllMoney());
		
	}
	
	/****************
	 * 加载更多的监听
	 *******************/
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True while the last item is on screen; this callback fires repeatedly during
			// scrolling, which is why the isLoading and empty-list checks follow.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (isLoading) {
					return;
				}
				if(logList.size() == 0){
					return;
				}
				isLoading = true;
				if (hasMore) {
					if (userListView.getFooterViewsCount() == 0) {
						userListView.addFooterView(loadMoreFooter);
					}
					new Thread() {
						public void run() {
							Message message = new Message();
							try {
								FenHongUserCaiwuLog tempLog = ApiService.getFenHongCaiWuLogList(app, app.getUserId_2(), app.getUserToken(), fenhongUserInfo.getShareUserId(), pageNow);
								message.obj = tempLog;
								// On failure what stays 0, and the handler still routes it to the
								// load-more branch because it is not 10.
								message.what = 20;
								message.arg1 = 1;
							} catch (LoginTimeOutException e) {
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
		}
	}
	
	private void initListener(){
		settiingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FenHongUserInfoActivity.this, FenHongUpdateUserInfoActivity.class);
				intent.putExtra("user_info", fenhongUserInfo);
				startActivity(intent);
			}
		});
		
		tixianButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FenHongUserInfoActivity.this, FenHongTiXianActivity.class);
				intent.putExtra("user_info", fenhongUserInfo);
				startActivity(intent);
				
			}
		});
		
		
	}
	
	/**
	 * Shows the content and turns the empty placeholder on when the list has no rows.
	 */
	private void successView() {
		loadErrorView.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		if (logList.size() == 0) {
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
