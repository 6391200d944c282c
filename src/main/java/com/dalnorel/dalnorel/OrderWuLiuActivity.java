/*
 * Shows the shipment tracking log of the order named by the intent extra order_id. initData
 * fetches the log on a background thread and posts one message to handler. handler copies the
 * entries into kdLogList, the same list the adapter holds, and switches between the list, empty
 * and error views. The first load shows the loading dialog and sets arg2 to 1 so the handler
 * closes it. A retry from the error view skips the dialog and shows the error view's loading
 * indicator instead.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalnorel.adapter.OrderKdWuLiuAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.KdLog;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ScrollViewExtend;

import java.util.ArrayList;

/***
 * 物流信息
 */
public class OrderWuLiuActivity extends SmallLoadingActivity {

	// 应用程序对象
	private AppContext app;

	private Handler handler;
	private ListView userListView;
	// 主View
	private ScrollViewExtend mainView;
	// 空view
	private View emptyView;
	// 加载失败视图
	private View loadErrorView;
	// 加载失败点击视图
	private View loadErrorClickView;
	// 加载中视图
	private View loadErrorLoadingView;
	private OrderKdWuLiuAdapter logListAdapter;
	/**
	 * The adapter keeps this instance, so it must be created before initView and is only refilled
	 * in place, never replaced.
	 */
	ArrayList<KdLog> kdLogList;

	// 订单id
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AppContext) getApplication();
		kdLogList = new ArrayList<KdLog>();

		super.setContentView(R.layout.order_wuliu_log);
		orderId = getIntent().getStringExtra("order_id");

		System.out.println("订单id 是：" + orderId);
		initView();
		initHandler();
		initListener();

		initData(true);
	}

	// 初始化控件数据
	private void initView() {
		emptyView = super.findViewById(R.id.empty_all);
		mainView = (ScrollViewExtend) findViewById(R.id.main_scroller);
		// 加载失败view
		loadErrorView = findViewById(R.id.home_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);

		userListView = (ListView) findViewById(R.id.data_list);
		// The adapter is given kdLogList itself, so clearing and refilling that list plus
		// notifyDataSetChanged is enough to redraw the rows.
		logListAdapter = new OrderKdWuLiuAdapter(OrderWuLiuActivity.this,
				kdLogList, app);
		userListView.setAdapter(logListAdapter);

		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry keeps the error panel visible but swaps its tap target for the loading
				// indicator until the next reply arrives.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData(false);
			}
		});
	}

	// 按钮监听器

	private void initListener() {

	}

	// 初始化handler
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only a load started with isInit true has arg2 1, so only that load closes the
				// dialog it opened.
				if (msg.arg2 == 1) {
					OrderWuLiuActivity.super.closeLoadingDialog();
				}
				// Success is checked first because both outcomes set what to 10. Only a failure
				// (arg1 0) reaches the error branch.
				if (msg.arg1 == 1) {
					ArrayList<KdLog> kdListT = (ArrayList<KdLog>) msg.obj;
					// Clearing before addAll replaces the old entries rather than appending, so a
					// retry does not repeat rows.
					kdLogList.clear();
					kdLogList.addAll(kdListT);
					logListAdapter.notifyDataSetChanged();
					successView();
				} else if (msg.what == 10) {
					errorView();
				}
			}

		};
	}

	// 拉取网络数据
	private void initData(final boolean isInit) {
		new Thread() {
			public void run() {
				Message message = new Message();
				// This flag travels in arg2: 1 on the first load, 0 on a retry.
				int init = 0;
				if (isInit) {
					showLoadingDialog();
					init = 1;
				}
				try {
					ArrayList<KdLog> userListT = ApiService
							.getOrderWuLiuList(app, app
									.getUserId_2(), app.getUserToken(), orderId);
					message.obj = userListT;
					message.what = 10;
					message.arg1 = 1;
					message.arg2 = init;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
					// mark the failure so the handler closes the dialog and shows the error view
					message.what = 10;
					message.arg2 = init;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 处理联网成功（页面视图切换）
	 */
	private void successView() {
		loadErrorView.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		// A successful fetch with zero entries shows the empty view above the list instead of the
		// error view.
		if (kdLogList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理联网失败（页面视图切换）
	 */
	private void errorView() {
		loadErrorView.setVisibility(View.VISIBLE);
		loadErrorClickView.setVisibility(View.VISIBLE);
		loadErrorLoadingView.setVisibility(View.GONE);
		mainView.setVisibility(View.GONE);
	}

}
