/*
 * Shows the user's YhjLog records in a list that is loaded once when the activity is created.
 * loadData shows a loading dialog and calls ApiService.getUserYhj on a worker thread. The result
 * or failure is wrapped in a Message and passed to a Handler, which runs on the main thread. There
 * it fills the list or shows the empty view, shows a toast, or opens the login screen. hyjList is
 * the single list object shared by the adapter and the handler.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalnorel.adapter.AccountYhjAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.YhjLog;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class WjAccountTab2 extends SmallLoadingActivity{

	private ListView yhjListView;
	private ArrayList<YhjLog> hyjList;
	private AccountYhjAdapter hyjAdapter;
	private AppContext app;
	private Handler handler;
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.wj_account_tab2);
		// Order matters: the handler writes into the list and adapter created here, and the
		// loadData thread posts to the handler, so initHandler must also run before loadData.
		initView();
		initHandler();
		loadData();
	}
	
	private void initView(){
		app = (AppContext) getApplication();
		yhjListView = (ListView)super.findViewById(R.id.yhj_list2);
		// The adapter keeps this same list object, so later loads refill it in place instead of
		// replacing it.
		hyjList = new ArrayList<YhjLog>();
		hyjAdapter = new AccountYhjAdapter(this,hyjList);
		yhjListView.setAdapter(hyjAdapter);
		emptyView = (View)super.findViewById(R.id.wj_tab2_empty);
	}
	private void initHandler(){
		// The Handler is built on the main thread inside onCreate, so handleMessage runs there and
		// may update views directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				// arg1 is 1 when the request returned a list in obj, -2 on login timeout, and 0 when
				// it threw otherwise.
				if(msg.arg1 == 1){
					ArrayList<YhjLog> temp=(ArrayList<YhjLog>)msg.obj;
					// Clearing and then adding all keeps the adapter's reference valid, and
					// notifyDataSetChanged redraws the rows.
					hyjList.clear();
					hyjList.addAll(temp);
					hyjAdapter.notifyDataSetChanged();
					// An empty result hides the list and shows emptyView; a non-empty one reverses
					// both, so a later reload can switch back.
					if(hyjList.size() == 0){
						yhjListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}else{
						yhjListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}else if(msg.arg1 == -2){
					UIHelper.showToast(WjAccountTab2.this, "登录超时，请重新登录..");
					app.userLoginTimeOut();
					Intent intent = new Intent(WjAccountTab2.this, UserLoginActivity.class);
					startActivity(intent);
				}else{
					UIHelper.showToast(WjAccountTab2.this, "数据加载失败.");
				}
			}
		};
	}
	private void loadData(){
		showLoadingDialog();
		new Thread(){
			@Override
			public void run() {
				// A fresh Message starts with arg1 at 0, so an exception that skips the assignment
				// below still reports failure.
				Message message = new Message();
				try {
					ArrayList<YhjLog> temp = ApiService.getUserYhj(app, app.getUserId_2(), app.getUserToken(), 2);
					message.obj = temp;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					e.printStackTrace();
					message.arg1 = -2;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					// Sending from finally means every load delivers exactly one message, so the
					// loading dialog is always closed.
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
