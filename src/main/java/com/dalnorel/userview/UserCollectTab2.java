/*
 * Shows the user's collected items of kind 2 and opens TGinfoActivity with the item's target id as
 * "tgId" when one is tapped. The list is fetched once, at the end of onCreate, by
 * ApiService.getUserCollect on a background thread. handler then refills the shared list on the
 * main thread or shows a failure toast.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnorel.adapter.AccountCollectAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.TGinfoActivity;
import com.dalnorel.model.UserCollect;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class UserCollectTab2 extends SmallLoadingActivity {

	private AppContext app;
	private ListView collectListView;
	/**
	 * This same instance backs the adapter, so it is refilled in place and the adapter is
	 * notified.
	 */
	private ArrayList<UserCollect> collectList;
	private AccountCollectAdapter collectAdapter;
	private View emptyView;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_collect_tab2);
		initView();
		initListener();
		initHandler();
		// Runs last so that handler exists before the thread can post to it.
		loadData();
	}

	private void initView() {
		app = (AppContext) getApplication();
		collectListView = (ListView) super.findViewById(R.id.user_collect_list2);
		collectList = new ArrayList<UserCollect>();
		collectAdapter = new AccountCollectAdapter(this, collectList);
		collectListView.setAdapter(collectAdapter);
		emptyView = super.findViewById(R.id.collect_tab2_empty);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				closeLoadingDialog();
				// arg1 1 carries the list; every failure, a login timeout included, gives the same
				// generic toast.
				if (msg.arg1 == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<UserCollect> temp = (ArrayList<UserCollect>) msg.obj;
					collectList.clear();
					collectList.addAll(temp);
					collectAdapter.notifyDataSetChanged();
					// An empty result swaps the list for the empty placeholder view.
					if (collectList.size() == 0) {
						collectListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						collectListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				} else {
					UIHelper.showToast(UserCollectTab2.this, "数据加载失败.");
				}

			};
		};
	}

	private void loadData() {
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				// arg1 is set to 1 with the list, or 0 on any exception; finally always posts so
				// the loading dialog closes.
				Message message = new Message();
				try {
					ArrayList<UserCollect> temp = ApiService.getUserCollect(
							app, app.getUserId_2(), app.getUserToken(),2);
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
		collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> ada, View view,
					int positon, long id) {
				// The position indexes collectList directly because the adapter shares this list.
				UserCollect collect = collectList.get(positon);
				Intent intent = new Intent(UserCollectTab2.this,
						TGinfoActivity.class);
				intent.putExtra("tgId", collect.getTargetId());
				startActivity(intent);
			}
		});
	}
}
