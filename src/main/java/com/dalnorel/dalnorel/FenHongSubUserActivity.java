/*
 * Shows the current user's sub-accounts in a list loaded from the server, lets the user bind
 * another account by username and password, and opens a detail screen when a row is tapped.
 * Network calls run on plain background threads that post a Message to one of two main-thread
 * handlers: handler for the list load and bindHandler for binding. Both use arg1 == 1 for success
 * and 0 for failure. onCreate must run initView before initHandler, because initHandler attaches
 * the row click listener to userListView. The list reloads on every onResume and again after each
 * successful bind.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnorel.adapter.FenHongSubUserAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.FenHongUserInfo;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ScrollViewExtend;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class FenHongSubUserActivity extends SmallLoadingActivity {
	private AppContext app;
	private Handler handler;
	private Handler bindHandler;
	/**
	 * Single list instance shared with subListAdapter; the handler refills this same object rather
	 * than replacing it, so the adapter keeps pointing at the current data.
	 */
	ArrayList<FenHongUserInfo> userList;
	private ScrollViewExtend mainView;
	private ListView userListView;
	private FenHongSubUserAdapter subListAdapter;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private View emptyView;
	private Button addUserButton;
	private AlertDialog bindUserDialog;
	/**
	 * Created anew by each userBind call and dismissed by bindHandler.
	 */
	ProgressDialog p_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		userList = new ArrayList<FenHongUserInfo>();

		super.setContentView(R.layout.fenhong_sub_user);
		initBindDialog();
		initView();
		initHandler();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen, for example back from the
		// detail screen, so edits made elsewhere are reloaded; true makes the load show the
		// loading dialog.
		initData(true);
	}

	private void initBindDialog() {
		View DialogView = LayoutInflater.from(this).inflate( R.layout.bind_user_dialog, null);
		final EditText usernameEdit = (EditText) DialogView.findViewById(R.id.user_name_edit);
		final EditText userPassEdit = (EditText) DialogView.findViewById(R.id.password_edit);
		// Built once and reused, so the two edit fields keep their previous text each time the
		// dialog is shown again.
		bindUserDialog = new AlertDialog.Builder(this).setTitle("绑定账号").setView(DialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						final String username = usernameEdit.getText().toString();
						final String password = userPassEdit.getText().toString();
						// Empty input only shows a toast and sends no request.
						if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
							UIHelper.showToast(FenHongSubUserActivity.this, "请输入用户名/密码");
						} else {
							userBind(username, password);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bindUserDialog.dismiss();
					}
				}).create();
	}

	private void userBind(final String username, final String password) {
		p_dialog = ProgressDialog.show(this, "请等待","正在绑定账号...", true);
		new Thread() {
			public void run() {
				// Whatever happens, finally posts exactly one message, so bindHandler always runs
				// and the progress dialog is always dismissed.
				StatusMessage sm = null;
				Message message = new Message();
				try {
					sm = ApiService.bindSubUser(app, app.getUserId_2(),
							app.getUserToken(), username, password);
					message.obj = sm;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, network or parsing, ends up as arg1 0, which the handler
					// reports as a connection failure.
					message.arg1 = 0;
				} finally {
					bindHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * isInit is true from onResume and after a bind; it is false from the retry view, which shows
	 * its own inline loading view instead of the dialog.
	 */
	private void initData(final boolean isInit) {
		new Thread() {
			public void run() {
				Message message = new Message();
				boolean isLoading = false;
				if (isInit) {
					FenHongSubUserActivity.this.showLoadingDialog();
					isLoading = true;
				}
				// arg2 == 1 tells the handler to close the loading dialog
				if (isLoading) {
					message.arg2 = 1;
				}
				try {
					ArrayList<FenHongUserInfo> userListT = ApiService
							.getFenHongSubUserList(app, app.getUserId_2(), app.getUserToken());
					message.obj = userListT;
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

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Checked before the success test, so the dialog closes whether the load succeeded
				// or failed.
				if (msg.arg2 == 1) {
					FenHongSubUserActivity.super.closeLoadingDialog();
				}
				if (msg.arg1 == 1) {
					// Clearing and then adding keeps the adapter's backing list; for example, a
					// reply of 3 users replaces 5 old rows with exactly 3.
					userList.clear();
					@SuppressWarnings("unchecked")
					ArrayList<FenHongUserInfo> userListT = (ArrayList<FenHongUserInfo>)msg.obj;
					userList.addAll(userListT);
					subListAdapter.notifyDataSetChanged();
					successView();
				} else {
					errorView();
				}
			}
		};

		bindHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed first so every branch below, including failure, leaves no spinner on
				// screen.
				p_dialog.dismiss();
				if (msg.arg1 == 1) {
					StatusMessage sm = (StatusMessage) msg.obj;
					// A reply can arrive but still report failure; then the server's own message
					// is shown.
					if (sm.isStatus()) {
						UIHelper.showToast(FenHongSubUserActivity.this, "账号绑定成功");
						initData(true);
					} else {
						UIHelper.showToast(FenHongSubUserActivity.this, sm.getMessage());
					}
				} else {
					UIHelper.showToast(FenHongSubUserActivity.this, "网络连接失败，请重试..");
				}
			}
		};
		
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes userList directly, since the adapter was built on this same
				// list.
				FenHongUserInfo userInfo = userList.get(position);
				Intent intent = new Intent(FenHongSubUserActivity.this, FenHongUserInfoActivity.class);
				intent.putExtra("user_info", userInfo);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		emptyView = super.findViewById(R.id.empty_all);
		mainView = (ScrollViewExtend) findViewById(R.id.main_scroller);
		loadErrorView = findViewById(R.id.home_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		userListView = (ListView) findViewById(R.id.data_list);
		subListAdapter = new FenHongSubUserAdapter(this, userList);
		userListView.setAdapter(subListAdapter);
		// Retry hides the click target and shows the inline spinner until handler calls
		// successView or errorView.
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData(false);
			}
		});
		addUserButton = (Button) super.findViewById(R.id.add_user_button);
	}
	
	private void initListener() {
		addUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bindUserDialog.show();
			}
		});
	}

	private void successView() {
		loadErrorView.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		// The empty view is shown only when the load succeeded with zero users, not on error.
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
