/*
 * Shows a pull-to-refresh list of activities fetched through ApiService.getActivityList, and opens
 * HdInfoActivity with the tapped item's hdId. Three paths start a background fetch: the first
 * load, a pull refresh and a retry tap on the error view. Each posts a Message with its own what
 * code to the main-thread handler. The handler copies the result into acArrayList, which HdAdapter
 * reads, then shows either the list or the error view. initHandler must run before loadData,
 * because every fetch thread posts to handler.
 */
package com.dalnorel.dalnorel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.ActivityCell;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.NLPullRefreshView;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动列表页面
 */
public class VHdActivity extends SmallLoadingActivity implements
		NLPullRefreshView.RefreshListener {

	private NLPullRefreshView refreshView;
	private ListView activityListView;
	private HdAdapter hdAdapter;
	private ArrayList<ActivityCell> acArrayList;
	private Handler handler;
	/**
	 * What codes tell the handler which request finished: 291 for the first load, 292 for a pull
	 * refresh and 293 for a retry from the error view. The branches differ only in which progress
	 * UI they dismiss first.
	 */
	private final int initData = 291;
	private final int refreshData = initData + 1;
	private final int errorData = initData + 2;
	/**
	 * Shown in place of the pull-refresh list after a failed fetch. The click view starts a retry,
	 * and the loading view is the spinner shown while that retry runs.
	 */
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private View loadErrorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.vhd);
		initView();
		initListener();
		initHandler();
		loadData();
	}

	private void initView() {
		activityListView = (ListView) super.findViewById(R.id.activity_list);
		acArrayList = new ArrayList<ActivityCell>();
		hdAdapter = new HdAdapter();
		activityListView.setAdapter(hdAdapter);
		refreshView = (NLPullRefreshView) super
				.findViewById(R.id.vhd_refresh_view);
		refreshView.setRefreshListener(this);
		loadErrorView = findViewById(R.id.vhd_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// A no-argument Handler is bound to the creating thread's Looper, which is the main thread
		// here, so list and view changes happen there. arg1 of 1 means obj holds the fetched list;
		// otherwise a toast and the error view appear. clear plus addAll replaces the contents of
		// acArrayList rather than the reference, because HdAdapter reads that same list object.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == initData) {
					closeLoadingDialog();
					if (msg.arg1 == 1) {
						ArrayList<ActivityCell> temp = (ArrayList<ActivityCell>) msg.obj;
						acArrayList.clear();
						acArrayList.addAll(temp);
						hdAdapter.notifyDataSetChanged();
						successView();
					} else {
						UIHelper.showToast(VHdActivity.this, "服务器连接失败.");
						errorView();
					}
				} else if (msg.what == refreshData) {
					refreshView.finishRefresh();
					if (msg.arg1 == 1) {
						ArrayList<ActivityCell> temp = (ArrayList<ActivityCell>) msg.obj;
						acArrayList.clear();
						acArrayList.addAll(temp);
						hdAdapter.notifyDataSetChanged();
						successView();
					} else {
						UIHelper.showToast(VHdActivity.this, "服务器连接失败.");
						errorView();
					}
				} else if (msg.what == errorData) {
					loadErrorLoadingView.setVisibility(View.GONE);
					if (msg.arg1 == 1) {
						ArrayList<ActivityCell> temp = (ArrayList<ActivityCell>) msg.obj;
						acArrayList.clear();
						acArrayList.addAll(temp);
						hdAdapter.notifyDataSetChanged();
						successView();
					} else {
						UIHelper.showToast(VHdActivity.this, "服务器连接失败.");
						errorView();
					}
				}
			}
		};
	}

	/**
	 * The initData branch closes this loading dialog. The message is sent from finally, so the
	 * handler hears back whether the fetch returned or threw. On a throw, obj stays null and arg1
	 * is 0.
	 */
	private void loadData() {
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = initData;
				try {
					ArrayList<ActivityCell> temp = ApiService
							.getActivityList((AppContext) getApplication());
					message.obj = temp;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void initListener() {
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Swaps the retry target for the spinner. The errorData branch hides the spinner
				// again and then shows either the list or the error view.
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						Message message = new Message();
						message.what = errorData;
						try {
							ArrayList<ActivityCell> temp = ApiService
									.getActivityList((AppContext) getApplication());
							message.obj = temp;
							message.arg1 = 1;
						} catch (Exception e) {
							e.printStackTrace();
							message.arg1 = 0;
						} finally {
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
		activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// position indexes acArrayList directly, in the same order HdAdapter draws the
				// rows.
				ActivityCell ac = acArrayList.get(position);
				Intent intent = new Intent(VHdActivity.this,
						HdInfoActivity.class);
				intent.putExtra("hdId", ac.getHdId());
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh(NLPullRefreshView view) {
		// NLPullRefreshView calls this when the user pulls. The refreshData branch calls
		// finishRefresh on success and on failure, so the pull indicator is dismissed either way.
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = refreshData;
				try {
					ArrayList<ActivityCell> temp = ApiService
							.getActivityList((AppContext) getApplication());
					message.obj = temp;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Hides the whole error block and shows the list. errorView below is the inverse, with the
	 * retry target visible and the spinner hidden.
	 */
	private void successView() {
		loadErrorView.setVisibility(View.GONE);
		loadErrorClickView.setVisibility(View.GONE);
		loadErrorLoadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
	}

	private void errorView() {
		loadErrorView.setVisibility(View.VISIBLE);
		loadErrorClickView.setVisibility(View.VISIBLE);
		loadErrorLoadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
	}

	/**
	 * Renders acArrayList row by row. getItemId is just the position, and getView inflates a fresh
	 * activity_cell for each call.
	 */
	private class HdAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return acArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return acArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup vg) {
			View view = View.inflate(VHdActivity.this, R.layout.activity_cell,
					null);
			ActivityCell ac = acArrayList.get(position);
			ImageView acImage = (ImageView) view
					.findViewById(R.id.activity_image);
			TextView acTitle = (TextView) view
					.findViewById(R.id.activity_title);
			TextView acStatus = (TextView) view
					.findViewById(R.id.activity_status);
			TextView acLou = (TextView) view.findViewById(R.id.activity_lou);
			TextView acZjNum = (TextView) view
					.findViewById(R.id.activity_zjnum);

			// Universal Image Loader loads the picture asynchronously, using the display options
			// held by AppContext.
			ImageLoader.getInstance().displayImage(ac.getHdImage(), acImage,
					((AppContext) getApplicationContext()).getOptions());
			acTitle.setText(ac.getHdTitle());
			// isOpen picks both the label and the colour: red for an activity still running, blue
			// for one that has ended.
			if (ac.isOpen()) {
				acStatus.setText("正在进行");
				acStatus.setTextColor(Color.RED);
			} else {
				acStatus.setText("已经结束");
				acStatus.setTextColor(Color.BLUE);
			}

			acLou.setText(ac.getNowLou());
			acZjNum.setText(ac.getZjnum());

			return view;
		}
	}
}
