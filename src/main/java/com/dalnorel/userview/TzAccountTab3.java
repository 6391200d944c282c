/*
 * Shows a list of user notifications fetched from ApiService with the value 3, loading them once
 * when the screen is created. onCreate builds the list view and adapter, creates the handler, then
 * starts a worker thread. The worker posts one Message back whose arg1 is 1 with the list in obj
 * on success, or 0 on failure. The handler, on the UI thread, refills the adapter's list and
 * switches between the list and an empty view.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalnorel.adapter.AccountNotifyAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.UserNotify;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class TzAccountTab3 extends SmallLoadingActivity {
	private AppContext app;
	/**
	 * The same list object is handed to the adapter in initView, so it is refilled in place rather
	 * than replaced.
	 */
	private ArrayList<UserNotify> notifyList;
	private ListView notifyListView;
	private AccountNotifyAdapter notifyAdapter;
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		super.setContentView(R.layout.tz_account_tab3);
		initView();
		initHandler();
		// Runs after initHandler because the worker thread posts to handler.
		loadData();
	}
	
	private void initView(){
		app=(AppContext)getApplication();
		this.notifyListView=(ListView)super.findViewById(R.id.notify_list3);
		this.notifyList=new ArrayList<UserNotify>();
		this.notifyAdapter=new AccountNotifyAdapter(this,this.notifyList);
		this.notifyListView.setAdapter(this.notifyAdapter);
		this.emptyView=super.findViewById(R.id.tz_tab3_empty);
	}
	
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				TzAccountTab3.this.closeLoadingDialog();
				if(msg.arg1==1){
					@SuppressWarnings("unchecked")
					ArrayList<UserNotify> temp=(ArrayList<UserNotify>)msg.obj;
					TzAccountTab3.this.notifyList.clear();
					TzAccountTab3.this.notifyList.addAll(temp);
					TzAccountTab3.this.notifyAdapter.notifyDataSetChanged();
					if(TzAccountTab3.this.notifyList.size()==0){
						TzAccountTab3.this.notifyListView.setVisibility(View.GONE);
						TzAccountTab3.this.emptyView.setVisibility(View.VISIBLE);
					}
					else{
						TzAccountTab3.this.notifyListView.setVisibility(View.VISIBLE);
						TzAccountTab3.this.emptyView.setVisibility(View.GONE);
					}
				}
				else{
					UIHelper.showToast(TzAccountTab3.this, "数据加载失败.");
				}
			}
		};
	}

	private void loadData(){
		super.showLoadingDialog();
		new Thread(){
			@Override
			public void run(){
				Message message=new Message();
				try{
					ArrayList<UserNotify> temp=ApiService.getUserNotify(app, app.getUserId_2(), app.getUserToken(), 3);
					message.obj=temp;
					message.arg1=1;
				}catch(Exception e){
					e.printStackTrace();
					message.arg1=0;
				}finally{
					// Sent in finally so the loading dialog is closed on both success and failure.
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	private Handler handler;
}
