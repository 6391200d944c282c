/*
 * Lets a logged-in user pick a recharge level and pay for it with WeChat Pay or Alipay. Each
 * network step (the first load, a retry, fetching pay parameters) runs on a new background thread.
 * That thread posts a Message whose what field picks a branch in the single Handler and whose arg1
 * is 1 on success or 0 after an exception; the handler then updates views on the UI thread. The
 * shared fields selectCzLevelId and nowPayType are set by list clicks and setDescText, and they
 * decide which level and which channel the pay button uses. WeChat results come back only through
 * app.weixinPayStatus, which onResume reads and then resets.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnorel.adapter.CzLevelAdapter;
import com.dalnorel.adapter.PayTypeListAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.model.CzLevel;
import com.dalnorel.model.MoneyCzData;
import com.dalnorel.model.PayType;
import com.dalnorel.model.WeiXinPayParameters;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.ui.MyGridView;
import com.dalnorel.ui.MyListView;
import com.dalnorel.userview.FenHongMoneyAccountActivity;
import com.dalnorel.util.PayResult;
import com.dalnorel.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * 分红积分充值
 */
public class FenHongMoneyCzActivity extends SmallLoadingActivity {
	
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private MoneyCzData moneyCzData;
	
	private MyGridView czLevelGrideView;
	private ArrayList<CzLevel> czLevelArray;
	private CzLevelAdapter czLevelGridAdapter;
	
	private MyListView payListView;
	private ArrayList<PayType> payTypeList;
	private PayTypeListAdapter payTypeAdapter;
	
	private Button comPayButton ;
	
	private View mainView;
	private TextView czDesc1;
	private TextView czDesc2;

	/**
	 * Message what codes, one for each handler branch. They are only compared with ==, so only
	 * their distinctness matters.
	 */
	private final int initDataTag = 17;
	private final int refreshDataTag = 293;
	private final int getPayNumTag = 313;
	private final int userPayWeiXinTag = 400;
	private final int userPayZhiFuBaoTag = 401;
	private final int alipayResTag = 4736;
	
	private Handler handler;
	private AppContext app;
	
	/**
	 * Payment channel used by the pay button: 1 means WeChat and 2 means Alipay. It starts at 1 to
	 * match the first pay row, which initView checks.
	 */
	private int nowPayType = 1;
	/**
	 * Id of the chosen recharge level, sent to the server when paying. It stays "0" until
	 * setDescText or a grid click finds a selected level.
	 */
	private String selectCzLevelId = "0";
	
	private IWXAPI mWxApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.money_cz);
		
		app = (AppContext)getApplication() ;
		
		// Registered once here so that the userPayWeiXinTag branch can send a PayReq through
		// mWxApi using the same app id.
		mWxApi = WXAPIFactory.createWXAPI(this, app.WX_APPID, true);
		mWxApi.registerApp(app.WX_APPID);
		
		getIntent();
		
		// Order matters: initListener needs the views from initView, and initHandler must set
		// handler before the thread started by loadData posts to it.
		initView() ;
		initListener() ;
		initHandler() ;
		loadData() ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including a return from the WeChat client. A
		// non-reset weixinPayStatus is reported once and then cleared, so the next resume does not
		// show the same outcome again.
		if(!app.isUserLogin()){
			Intent intent = new Intent(FenHongMoneyCzActivity.this , UserLoginActivity.class) ;
			startActivity(intent) ;
			UIHelper.showToast(FenHongMoneyCzActivity.this, "请先登录.");
		}else{
			if( app.weixinPayStatus != AppStatus.weixinPayReset ){
				if(app.weixinPayStatus == AppStatus.weixinPaySuccess){
					// On success the user goes to the account screen and this activity finishes,
					// so Back does not lead to the finished recharge.
					Intent intent = new Intent(FenHongMoneyCzActivity.this , FenHongMoneyAccountActivity.class) ;
					startActivity(intent) ;
					FenHongMoneyCzActivity.this.finish();
				}else if(app.weixinPayStatus == AppStatus.weixinPayCancel){
					UIHelper.showToast(FenHongMoneyCzActivity.this, "您取消了支付");
				}else{
					UIHelper.showToast(FenHongMoneyCzActivity.this, "支付错误.");
				}
				app.weixinPayStatus = AppStatus.weixinPayReset;
			}
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		mainView = (View)super.findViewById(R.id.cz_info_main_view);
		
		czLevelGrideView = (MyGridView)super.findViewById(R.id.cz_level_grid_view);
		// The handler refills this list in place and calls notifyDataSetChanged on the adapter
		// that was built from it.
		czLevelArray = new ArrayList<CzLevel>();
		System.out.println(czLevelArray.size()) ;
		czLevelGridAdapter = new CzLevelAdapter(FenHongMoneyCzActivity.this , czLevelArray);
		czLevelGrideView.setAdapter(czLevelGridAdapter);
		
		TextView headerTitle = (TextView)super.findViewById(R.id.header_com_name);
		headerTitle.setText("全球分红会员充值") ;
		
		comPayButton = (Button)super.findViewById(R.id.com_pay_button_but) ;
		
		czDesc1 = (TextView)super.findViewById(R.id.cz_desc_1);
		czDesc2 = (TextView)super.findViewById(R.id.cz_desc_2);
		
		loadErrorView = (View)findViewById(R.id.vsh_info_load_error_view);
		loadErrorClickView = (View)findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = (View)findViewById(R.id.load_error_loading_view);
		
		payListView = (MyListView)super.findViewById(R.id.cz_pay_list_view);
		payTypeList = new ArrayList<PayType>();
		// Both pay types are built here, and the pay list click listener maps them back to
		// nowPayType by name. Renaming either string here needs the same change there.
		PayType pay1 = new PayType() ;
		pay1.setPayImage("1") ;
		pay1.setActive(true) ;
		pay1.setPayName("微信支付") ;
		PayType pay2 = new PayType() ;
		pay2.setPayImage("2") ;
		pay2.setActive(true) ;
		pay2.setPayName("支付宝支付") ;
		payTypeList.add(pay1) ;
		payTypeList.add(pay2) ;
		payTypeAdapter = new PayTypeListAdapter(FenHongMoneyCzActivity.this , payTypeList);
		payListView.setAdapter(payTypeAdapter);
		// Checks the first row (WeChat) so the list agrees with the initial nowPayType of 1.
		payListView.setItemChecked(0, true);
	}
	
	/**
	 * 自定义的handler
	 */
	private void initHandler(){
		
		// Created on the UI thread during onCreate, so every branch runs there and may touch
		// views; the background threads only build Messages.
		handler = new Handler(){ 
			public void handleMessage(Message msg) {
				if (msg.what == initDataTag) {
					FenHongMoneyCzActivity.super.closeLoadingDialog() ;
					// The initial load closes the loading dialog and shows a toast on failure. The
					// refreshDataTag branch below instead hides the inline loading view and shows
					// no toast.
					if (msg.arg1 == 1) {// 有数据加载成功
						MoneyCzData moneyCzDataT = (MoneyCzData)msg.obj;
						moneyCzData = moneyCzDataT;
						
						czLevelArray.clear() ;
						czLevelArray.addAll(moneyCzDataT.getCzLevelArray()) ;
						
						czLevelGridAdapter.notifyDataSetChanged();
						setDescText();
						
						mainView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
						loadErrorClickView.setVisibility(View.GONE);
						loadErrorLoadingView.setVisibility(View.GONE);
						
					} else {
						UIHelper.showToast(FenHongMoneyCzActivity.this, "加载失败，请点击屏幕重试");
						mainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}else if(msg.what == refreshDataTag){
					loadErrorLoadingView.setVisibility(View.GONE);
					if (msg.arg1 == 1) {// 有数据加载成功
						MoneyCzData moneyCzDataT = (MoneyCzData)msg.obj;
						moneyCzData = moneyCzDataT;
						
						czLevelArray.clear() ;
						czLevelArray.addAll(moneyCzDataT.getCzLevelArray()) ;
						
						czLevelGridAdapter.notifyDataSetChanged();
						
						mainView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
						loadErrorClickView.setVisibility(View.GONE);
						loadErrorLoadingView.setVisibility(View.GONE);
						
						setDescText();
					} else {
						mainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}else if(msg.what == userPayZhiFuBaoTag){
					FenHongMoneyCzActivity.super.closeLoadingDialog() ;
					if(msg.arg1 == 1){
						// On success obj holds the order string returned by the server, which is
						// passed unchanged to the Alipay SDK.
						final String payParameters = msg.obj.toString() ;
	
						Runnable payRunnable = new Runnable() {
	
							@Override
							public void run() {
								// PayTask.pay blocks until the Alipay flow ends, so it runs on its
								// own thread and hands the raw result string back to the handler
								// through alipayResTag.
								PayTask alipay = new PayTask(FenHongMoneyCzActivity.this);
								String result = alipay.pay(payParameters, true);
	
								Message msg = new Message();
								msg.what = alipayResTag;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}else {
						UIHelper.showToast(FenHongMoneyCzActivity.this, "支付失败");
					}
				}else if(msg.what == alipayResTag){
					PayResult payResult = new PayResult((String) msg.obj);
	
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
	
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(FenHongMoneyCzActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(FenHongMoneyCzActivity.this, "支付结果确认中...", Toast.LENGTH_SHORT).show();
						}
					}
				}else if(msg.what == userPayWeiXinTag ){
					FenHongMoneyCzActivity.super.closeLoadingDialog() ;
					if(msg.arg1 == 1){
						// The server-provided fields are copied into the request. appId comes from
						// the app and packageValue is a fixed literal, neither from the response.
						WeiXinPayParameters payParameters = (WeiXinPayParameters)msg.obj ;
						PayReq req = new PayReq();
						req.appId = app.WX_APPID;
						req.partnerId = payParameters.getPartnerId() ;
						req.prepayId = payParameters.getPrepayId() ;
						req.nonceStr = payParameters.getNoncestr() ;
						req.timeStamp = payParameters.getTimestamp() ;
						req.packageValue = "Sign=WXPay";
						req.sign = payParameters.getSign() ;
						UIHelper.showToast(FenHongMoneyCzActivity.this, "正在打开微信支付...");
						// sendReq only hands the request to the WeChat client. This activity
						// learns the outcome through app.weixinPayStatus in onResume.
						FenHongMoneyCzActivity.this.mWxApi.sendReq(req);
					}else {
						UIHelper.showToast(FenHongMoneyCzActivity.this, "支付失败");
					}
				}
			}
			
		};
		
	}
	
	/**
	 * 设置充值金额描写
	 */
	private void setDescText(){
		
		// Takes the first level flagged as selected. For example, with levels [A, B(selected), C]
		// the loop stops at B and both texts use B's amount and bonus. If no level is flagged,
		// both texts and selectCzLevelId keep their previous values.
		CzLevel selectLevel = null;
		CzLevel tempLevel ;
		for(int i = 0 ; i < czLevelArray.size() ; i++ ){
			tempLevel = czLevelArray.get(i);
			if(tempLevel.isSelect()){
				selectLevel = tempLevel ;
				break;
			}
		}
		if(selectLevel != null){
			// moneyCzData is assigned by both handler branches before they call this method.
			czDesc1.setText(moneyCzData.getCzSlogan());
			czDesc2.setText("充值"+selectLevel.getCzNum()+"元将额外获得"+selectLevel.getZengSongIntegral()+"红卡币");
			selectCzLevelId = selectLevel.getId();
		}
	}
	
	/**
	 * 初始化点击事件监听
	 */
	private void initListener(){
		
		czLevelGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				
				// Clicking position 1 of three levels flags index 1 and clears indices 0 and 2,
				// leaving exactly one selected level. Its id becomes the level for the next
				// payment.
				for(int i = 0 ; i < czLevelArray.size() ; i++){
					
					if(i == position){
						
						czDesc2.setText("充值"+czLevelArray.get(i).getCzNum()+"元将额外获得"+czLevelArray.get(i).getZengSongIntegral()+"红卡币");
						selectCzLevelId = czLevelArray.get(i).getId();
						czLevelArray.get(i).setSelect(true);
					}else{
						czLevelArray.get(i).setSelect(false);
					}
					czLevelGridAdapter.notifyDataSetChanged() ;
				}
				
				
			}
			
		});
		
		comPayButton.setOnClickListener( new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				// Only 1 and 2 are ever assigned to nowPayType, so these two branches cover every
				// value it can hold.
				if(nowPayType == 1){
					// 微信支付
					startWeiXinPay() ;
				}else if(nowPayType == 2){
					// 支付宝支付
					startZhiFuBaoPay();
				}
				
			}
			
		});
		// 错误重试点击
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Swaps the tap target for the inline loading view while the refetch runs; the
				// refreshDataTag branch hides the loading view again.
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				
				new Thread(){
					public void run() {
						Message message = new Message();
						message.what = refreshDataTag;
						try{
							// Same fetch as loadData, but tagged refreshDataTag so the handler
							// takes the retry path, which uses no dialog.
							MoneyCzData moneyCzData = AccountServcie.shareUserMoneyCzData(app);
							message.arg1 = 1;
							message.obj = moneyCzData;
						}catch (Exception e){
							e.printStackTrace();
							message.arg1 = 0;
						}finally{
							// Sent from finally so the handler always gets a reply and can leave
							// the loading state. After an exception the reply has arg1 0 and no
							// obj.
							handler.sendMessage(message);
						}
					}
				}.start();
				
			}
			
		});
		
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PayType payType = payTypeList.get(position);
				String payName = payType.getPayName() ;
				// Matches by display name, so a row with any other name leaves nowPayType
				// unchanged.
				if("微信支付".equals(payName)){
					nowPayType = 1 ;
				}else if("支付宝支付".equals(payName)){
					nowPayType = 2 ;
				}
			}
			
		});
		
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// The initDataTag branch closes this dialog on both success and failure.
		super.showLoadingDialog() ;
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = initDataTag;
				try{
					MoneyCzData moneyCzData = AccountServcie.shareUserMoneyCzData(app);
					message.arg1 = 1;
					message.obj = moneyCzData;
				}catch (Exception e){
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					handler.sendMessage(message);
				}
			}
		}.start();
		
	}
	
	/**
	 * 开始微信支付
	 */
	private void startWeiXinPay(){
		super.showLoadingDialog() ;
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = userPayWeiXinTag;
				try{
					// selectCzLevelId is read on this background thread when it runs. The server
					// turns that id into the WeChat pay parameters that the handler sends.
					WeiXinPayParameters payParameters = AccountServcie.shareMoneyCzWeiXinPay(FenHongMoneyCzActivity.this , selectCzLevelId);
					message.arg1 = 1;
					message.obj = payParameters;
				}catch (Exception e){
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * 开始支付宝支付
	 */
	private void startZhiFuBaoPay(){
		super.showLoadingDialog() ;
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = userPayZhiFuBaoTag;
				try{
					// Same pattern as startWeiXinPay, but the result is an order string, which the
					// handler passes to a second thread that runs PayTask.
					String payParameters = AccountServcie.shareMoneyCzAliPay(FenHongMoneyCzActivity.this , selectCzLevelId);
					message.arg1 = 1;
					message.obj = payParameters;
				}catch (Exception e){
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
}
