/*
 * Shows one activity's list of ZjMenber records together with a header built from the launching
 * Intent. onCreate reads the Intent extras and then builds the views. It installs a main-thread
 * Handler and only then starts a worker thread, which fetches the records through
 * ApiService.getZjMenber. The worker always posts one Message back: arg1 1 carries the list, and 0
 * signals failure. The handler closes the loading dialog, replaces the list contents, fills the
 * header texts and refreshes MenberAdapter, which reads the same list.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.ZjMenber;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class ZjMenberActivity extends SmallLoadingActivity{
	private String hdId;
	private String hdTitle;
	/**
	 * Shown as-is under the header once loading succeeds.
	 */
	private String DuiHuanDesc;
	/**
	 * False when the launcher omitted the isOpen extra, which makes the header read as ended.
	 */
	private boolean hdIsOpen;
	
	private TextView hdTitleView;
	private TextView hdStatus;
	private TextView hdDuijiang;
	private MyListView menberList;
	
	private MenberAdapter adapter;
	/**
	 * Backing store for MenberAdapter; it is only changed inside handleMessage, on the UI thread.
	 */
	private ArrayList<ZjMenber> menberArrayList;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.zj_menber);
		this.initData();
		this.initView();
		this.initListener();
		// Must precede loadData: the worker thread calls handler.sendMessage, and a null field
		// there would throw on that thread.
		this.handler();
		this.loadData();
	}
	private void initData() {
		Intent intent = this.getIntent();
		this.hdId = intent.getStringExtra("hdId");
		this.hdTitle = intent.getStringExtra("hdTitle");
		this.DuiHuanDesc = intent.getStringExtra("DuiHuanDesc");
		this.hdIsOpen = intent.getBooleanExtra("isOpen", false);
		
		// Created before initView so the adapter already has a list to count when it is attached.
		this.menberArrayList = new ArrayList<ZjMenber>();
		this.adapter = new MenberAdapter();
	}
	private void initView() {
		this.hdTitleView = (TextView) super.findViewById(R.id.zj_menber_title);
		this.hdStatus = (TextView) super.findViewById(R.id.zj_menber_status);
		this.hdDuijiang = (TextView) super.findViewById(R.id.zj_menber_duijiang);
		this.menberList = (MyListView) super.findViewById(R.id.zj_menber_list);
		this.menberList.setAdapter(adapter);
	}
	private void initListener() {
	}
	
	private void loadData() {
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				// arg1 doubles as a status flag: 1 means obj holds the fetched list, 0 means the
				// fetch threw and obj stays null.
				Message message = new Message();
				try {
					ArrayList<ZjMenber> ms = ApiService.getZjMenber((AppContext)getApplication(), hdId);
					message.obj = ms;
					message.arg1 = 1;
				} catch (Exception e) {
					message.arg1 = 0;
					e.printStackTrace();
				}finally{
					// Sent from finally so that every outcome reaches the handler, which is what
					// closes the loading dialog.
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	private void handler() {
		// Built with the no-argument constructor on the thread running onCreate, so handleMessage
		// runs on the main looper and may touch views.
		this.handler = new Handler(){
			public void handleMessage(Message msg) {
				ZjMenberActivity.this.closeLoadingDialog();
				if(msg.arg1 == 1){
					ArrayList<ZjMenber> ms = (ArrayList<ZjMenber>) msg.obj;
					// Replaces rather than appends, so the result of a new load never doubles the
					// rows.
					menberArrayList.clear();
					menberArrayList.addAll(ms);
					// Header texts are set only after a successful load; on failure they keep the
					// layout's defaults.
					showView();
					adapter.notifyDataSetChanged();
				}else{
					UIHelper.showToast(ZjMenberActivity.this, "数据加载失败");
				}
			};
		};
	}
	
	private void showView() {
		this.hdTitleView.setText(hdTitle);
		if(this.hdIsOpen){
			this.hdStatus.setText("活动正在进行...");
		}else{
			this.hdStatus.setText("活动已经结束..");
		}
		this.hdDuijiang.setText(DuiHuanDesc);
	}
	
	@Override
	public void navBack(View view) {
		this.onBackPressed();
	}
	/**中将名单适配器**/
	private class MenberAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return menberArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return menberArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions and change when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds every row from a newly inflated zj_menber_cell view.
			View view = View.inflate(ZjMenberActivity.this, R.layout.zj_menber_cell, null);
			TextView menberLc = (TextView) view.findViewById(R.id.menber_lc);
			TextView menberWx = (TextView) view.findViewById(R.id.menber_name);
			TextView menberDesc = (TextView) view.findViewById(R.id.menber_desc);
			ZjMenber m = menberArrayList.get(position);
			// Appends 楼 to the value, e.g. 12 is shown as "12楼".
			menberLc.setText(m.getZjLc()+"楼");
			menberWx.setText(m.getZjName());
			menberDesc.setText(m.getZjDesc());
			return view;
		}
		
	}
	
}
