/*
 * Loads the user's YhjLog list once on creation and shows it, or shows an empty view when the list
 * is empty. loadData calls ApiService.getUserYhj with argument 1 on a background thread and posts
 * the result to handler, which runs on the main thread. In that Message, arg1 is 1 with the list
 * in obj, -2 on a login timeout and 0 on other failures.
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

public class WjAccountTab1 extends SmallLoadingActivity
{
	private ListView yhjListView;
	private AccountYhjAdapter hyjAdapter;
	private ArrayList<YhjLog> hyjList;
	private AppContext app;
	
	private Handler handler;
	private View emptyView;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		super.setContentView(R.layout.wj_account_tab1);
		// initView must run first: handler uses hyjList, hyjAdapter and the views it finds, and
		// loadData needs app.
		initView();
		initHandler();
		loadData();
	}
	
	private void initView()
	{
		app = (AppContext)getApplication();
		yhjListView = (ListView)super.findViewById(R.id.yhj_list1);
		hyjList = new ArrayList<YhjLog>();
		hyjAdapter = new AccountYhjAdapter(this, hyjList);
		yhjListView.setAdapter(hyjAdapter);
		
		emptyView = (View)super.findViewById(R.id.wj_tab1_empty);
	}
	
	private void initHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The loading dialog is closed for every outcome.
				WjAccountTab1.this.closeLoadingDialog();
				
				if (msg.arg1 == 1)
				{
					@SuppressWarnings("unchecked")
					ArrayList<YhjLog> temp = (ArrayList<YhjLog>)msg.obj;
					// hyjList is refilled in place and the adapter is notified, and the list or
					// the empty view is then shown depending on the new size.
					hyjList.clear();
					hyjList.addAll(temp);
					hyjAdapter.notifyDataSetChanged();
					if (hyjList.size() == 0)
					{
						yhjListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					else
					{
						yhjListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}
				
				else if (msg.arg1 == -2)
				{
					UIHelper.showToast(WjAccountTab1.this, "登录超时，请重新登录..");
					app.userLoginTimeOut();
					Intent intent = new Intent(WjAccountTab1.this, UserLoginActivity.class);
			    	startActivity(intent);
				}
				else
				{
					UIHelper.showToast(WjAccountTab1.this, "数据加载失败.");
				}
			}
		};
	}
	
	private void loadData()
	{
		super.showLoadingDialog();
		new Thread()
		{
			public void run()
			{
				Message message = new Message();
				try
				{
					ArrayList<YhjLog> temp = ApiService.getUserYhj(app, app.getUserId_2(), app.getUserToken(), 1);
					message.obj = temp;
					message.arg1 = 1;
				}
				catch (LoginTimeOutException e)
				{
					e.printStackTrace();
					message.arg1 = -2;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					message.arg1 = 0;
				}
				finally
				{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
