/*
 * Shows the user's collected items of kind 1 and opens ComInfoActivity with the item's target id
 * as "comId" when one is tapped. The list is fetched once, at the end of onCreate, by
 * ApiService.getUserCollect on a background thread. The result is posted to handler, which refills
 * the shared list on the main thread. A login timeout is reported apart from other failures and
 * sends the user to the login screen.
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
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.ComInfoActivity;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.UserCollect;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class UserCollectTab1 extends SmallLoadingActivity {

	private AppContext app;
	private ListView collectListView;
	/**
	 * This same instance backs the adapter, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private ArrayList<UserCollect> collectList;
	private AccountCollectAdapter collectAdapter;
	private View emptyView;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_collect_tab1);
		initView();
		initListener();
		initHandler();
		// Runs last so that handler exists before the thread can post to it.
		loadData();
	}

	private void initView() {
		app = (AppContext) getApplication();
		collectListView = (ListView) super.findViewById(R.id.user_collect_list1);
		collectList = new ArrayList<UserCollect>();
		collectAdapter = new AccountCollectAdapter(this, collectList);
		collectListView.setAdapter(collectAdapter);
		emptyView = super.findViewById(R.id.collect_tab1_empty);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				closeLoadingDialog();
				// arg1 codes: 1 means obj holds the list, -2 means the login timed out, and any
				// other value is a general failure.
				switch (msg.arg1) {
				case 1:
					@SuppressWarnings("unchecked")
					ArrayList<UserCollect> temp = (ArrayList<UserCollect>) msg.obj;
					collectList.clear();
					collectList.addAll(temp);
					collectAdapter.notifyDataSetChanged();
					// An empty result hides the list and shows the empty placeholder; any items
					// reverse this.
					if (collectList.size() == 0) {
						collectListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						collectListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
					break;
				case -2:
					// login timed out
					UIHelper.showToast(UserCollectTab1.this, "登录超时，请重新登录..");
					// Clears the login state through AppContext, then opens the login screen; this
					// activity is not finished.
					app.userLoginTimeOut();
					Intent intent = new Intent(UserCollectTab1.this,
							UserLoginActivity.class);
					startActivity(intent);
					break;
				default:
					UIHelper.showToast(UserCollectTab1.this, "数据加载失败.");
				}

			};
		};
	}

	private void loadData() {
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					ArrayList<UserCollect> temp = ApiService.getUserCollect(
							app, app.getUserId_2(), app.getUserToken(),1);
					message.obj = temp;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					e.printStackTrace();
					message.arg1=-2;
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
				// The position indexes collectList directly, which matches the rows because the
				// adapter shares this list.
				UserCollect collect = collectList.get(positon);
				Intent intent = new Intent(UserCollectTab1.this,
						ComInfoActivity.class);
				intent.putExtra("comId", collect.getTargetId());
				startActivity(intent);
			}
		});
	}

}
