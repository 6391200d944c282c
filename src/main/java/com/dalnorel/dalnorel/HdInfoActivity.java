/*
 * Shows the detail screen for one promotion activity whose id arrives as the "hdId" intent extra.
 * onCreate runs setup in a fixed order: view lookup and adapter wiring, then the Handler, then
 * listeners, then loadData, which must follow initHandler because the worker thread posts its
 * result to that handler. The worker fetches an HdInfo through ApiService and sends exactly one
 * Message, flagged in arg1 as success or failure. On the main thread the handler closes the
 * loading dialog, stores the result in hdInfoObj, fills the views and refreshes the company list
 * adapter, which reads hdInfoObj directly. Buttons open follow-on screens seeded from hdInfoObj or
 * from a list row.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.HdInfo;
import com.dalnorel.model.TgInfoComCell;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动通告详细
 */
public class HdInfoActivity extends SmallLoadingActivity{
	
	private View mainView;
	 private Button ZjButton;
	//活动的ID
	private String hdId;
	private Handler handler;
	private ImageView hdImageView;
	private TextView hdTitleView;
	private TextView hdStatusView;
	private TextView hdZjNumView;
	private TextView hdKeyView;
	private TextView hdJiangPinView;
	private TextView hdDuiJiangView;
	private MyListView hdServerListView;
	private WebView hdWebDescView;
	private ComAdapter comAdapter;
	private AppContext app;
	
	private Button callPhone1;
	private Button callPhone2;
	private Button tuwen1;
	private Button tuwen2;
	/**
	 * Null until a successful load reaches the handler; the winner button and the adapter both
	 * check it, so taps and list layout before then do nothing or show zero rows.
	 */
	private HdInfo hdInfoObj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.hd_info);
		initData();
		initView();
		initHandler();
		initListener();
		loadData();
	}
	private void initData(){
		// getStringExtra returns null when the extra is absent, and that value is passed unchanged
		// to ApiService.
		this.hdId = this.getIntent().getStringExtra("hdId");
		app = (AppContext)this.getApplication();
	}
	private void initView(){
		mainView=super.findViewById(R.id.hd_info_main_view);
		
		this.hdImageView = (ImageView)super.findViewById(R.id.hd_image);
		this.hdTitleView = (TextView)super.findViewById(R.id.hd_title);
		this.hdStatusView = (TextView)super.findViewById(R.id.hd_status);
		this.hdZjNumView = (TextView)super.findViewById(R.id.hd_zj);
		this.hdKeyView = (TextView)super.findViewById(R.id.hd_key);
		this.hdJiangPinView = (TextView)super.findViewById(R.id.hd_jiangpin);
		this.hdDuiJiangView = (TextView)super.findViewById(R.id.hd_duijiang);
		this.hdServerListView = (MyListView)super.findViewById(R.id.hd_server_list);
		comAdapter = new ComAdapter();
		hdServerListView.setAdapter(comAdapter);
		this.hdWebDescView = (WebView)super.findViewById(R.id.hd_web_desc);
		this.ZjButton = (Button) super.findViewById(R.id.hd_zj_button);
		this.callPhone1 = (Button)super.findViewById(R.id.call_phone_1);
		this.callPhone2 = (Button)super.findViewById(R.id.call_phone_2);
		this.tuwen1 = (Button)super.findViewById(R.id.tuwen_1);
		this.tuwen2 = (Button)super.findViewById(R.id.tuwen_2);
	}
	//初始化监听事件
	private void initListener(){
		ZjButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// A tap before the load succeeds is ignored; otherwise the id, title, redemption
		    	// text and open flag are forwarded to the winner list screen.
		    	if(hdInfoObj!=null){
			    	Intent intent  = new Intent();
			    	intent.setClass(HdInfoActivity.this ,ZjMenberActivity.class);
			    	intent.putExtra("hdId", hdInfoObj.getHdId());
			    	intent.putExtra("hdTitle", hdInfoObj.getHdTitle());
			    	intent.putExtra("DuiHuanDesc", hdInfoObj.getDuiJiang());
			    	intent.putExtra("isOpen", hdInfoObj.isOpen());
			    	startActivity(intent);
		    	}
		    	
			}
		});
		
		// Each call and each picture-text button gets its own listener instance, but all of them
		// lead to the same action.
		this.callPhone1.setOnClickListener(new CallPhoneListener());
		this.callPhone2.setOnClickListener(new CallPhoneListener());
		
		this.tuwen1.setOnClickListener(new TuWenListener());
		this.tuwen2.setOnClickListener(new TuWenListener());
	}
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg){
				// The dialog is closed on both outcomes, because loadData sends one message per
				// load whether or not the request threw.
				HdInfoActivity.super.closeLoadingDialog();
				// arg1 is set in loadData: 1 means obj holds the HdInfo, 0 means the request
				// failed, obj stays null and any earlier hdInfoObj is kept.
				if(msg.arg1==1){
					hdInfoObj= (HdInfo)msg.obj;
					showHdInfo();
					// Makes the list call getCount again, which now returns the size of
					// getServerList instead of 0.
					comAdapter.notifyDataSetChanged();
				}else
					UIHelper.showToast(HdInfoActivity.this , "加载失败，请重试..");
			}
		};
	}
	//初始化页面
	private void showHdInfo(){
        if(hdInfoObj!=null){
        	this.hdTitleView.setText(hdInfoObj.getHdTitle());
        	if(hdInfoObj.isOpen()){
        		hdStatusView.setText("活动开启中...");
        	}else{
        		hdStatusView.setText("该活动已经关闭...");
        	}
        	this.hdZjNumView.setText("已有"+hdInfoObj.getHdZjNum()+"人中奖");
        	this.hdKeyView.setText("顶"+hdInfoObj.getHdKey());
        	this.hdJiangPinView.setText(hdInfoObj.getHdJiangPin());
        	this.hdDuiJiangView.setText(hdInfoObj.getDuiJiang());
        	// The description is an HTML string rendered with no base URL, so relative links or
        	// images in it have nothing to resolve against.
        	this.hdWebDescView.loadDataWithBaseURL( null , hdInfoObj.getHdWebDesc() , "text/html", "utf-8", null);
        	//加载活动图片
        	ImageLoader.getInstance().displayImage(hdInfoObj.getHdImage(),hdImageView,app.getOptions());
        }
	}
	//加载数据
	private void loadData(){
		super.showLoadingDialog();
		new Thread(){
			public void run(){
				// Created before the try so the finally block can always send it, even when
				// getActivityInfo throws.
				Message message = new Message();
				try{
					HdInfo hd = ApiService.getActivityInfo(app, hdId);
					message.obj=hd;
					message.arg1=1;
				}catch(Exception e){
					message.arg1=0;
					e.printStackTrace();
				}finally{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	//适配器
	private class ComAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports 0 rows until data arrives, so the list stays empty before the first
			// successful load.
			return hdInfoObj!=null?hdInfoObj.getServerList().size() : 0;	
		}

		@Override
		public Object getItem(int position) {
			return hdInfoObj!=null? hdInfoObj.getServerList().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row gets
			// fresh views and fresh click listeners.
			View view = View.inflate(HdInfoActivity.this , R.layout.tg_com_cell , null);
			TgInfoComCell  tgCom = hdInfoObj.getServerList().get(position);
			TextView comName = (TextView)view.findViewById(R.id.com_cell_name);
			TextView comAddress =(TextView) view.findViewById(R.id.com_cell_address);
			TextView  comPhone =(TextView)view.findViewById(R.id.com_cell_phone);
			
			comName.setText(tgCom.getComName());
			comAddress.setText(tgCom.getComAddress());
			StringBuffer showPhone = new StringBuffer();
			ArrayList<String> phoneList  = tgCom.getPhoneList();
			// Every phone number is followed by CRLF, so two numbers give two lines plus a
			// trailing line break.
			for(int i=0;i<phoneList.size();i++){
				String ele = phoneList.get(i);
				showPhone.append(ele+"\r\n");
			}
			comPhone.setText(showPhone.toString());
			
			Button addressButton = (Button)view.findViewById(R.id.com_cell_address_button);
			Button comButton = (Button)view.findViewById(R.id.com_cell_com_button);
			
			// Type 1 opens the map screen with the company's coordinates and address; type 0 opens
			// the company detail screen with only its id.
			addressButton.setOnClickListener(new CellClickListener(tgCom, 1));
			comButton.setOnClickListener(new CellClickListener(tgCom, 0));
			
			return view;
		}
	}
	//点击按钮事件
	private  class CellClickListener implements View.OnClickListener{
		
		private TgInfoComCell com;
		private int  type ;
		public CellClickListener(TgInfoComCell tgCom , int type){
			this.com = tgCom;
			this.type = type;
		} 
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			// Any type other than 1 falls through to the company detail screen.
			if(type==1){
				intent.setClass(HdInfoActivity.this, ShowComMapActivity.class);
				intent.putExtra("comId", com.getComId());
				intent.putExtra("comName", com.getComName());
				intent.putExtra("comJingdu", com.getJingdu());
				intent.putExtra("comWeidu", com.getWeidu());
				intent.putExtra("comAddress", com.getComAddress());
			}else {
				intent.setClass(HdInfoActivity.this,ComInfoActivity.class);
				intent.putExtra("comId", com.getComId());
			}
			startActivity(intent);
		}
		
	}
	private class CallPhoneListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			callPhone();
		}
	}
	//点击电话调用按钮
	private void callPhone(){
		Intent intent = new Intent(this,CallPhoneDialog.class);
		startActivity(intent);
	}
	private class TuWenListener  implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			tuwen();
		}
	}
	private void tuwen(){
		Intent intent = new Intent(this ,AllWebViewActivity.class);
		// Opens a fixed web page in the in-app web view screen, passed through the "url" extra.
		intent.putExtra("url", "http://wap.promo.example/hd_gl/hd_lc.html");
		this.startActivity(intent);
	}
	@Override
	public void navBack(View paramView) {
		// The navigation bar's back button behaves exactly like the system back key.
		onBackPressed();
	}
}
