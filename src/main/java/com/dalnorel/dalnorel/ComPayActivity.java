/*
 * Runs a merchant payment screen. It loads the merchant's pay settings, recomputes the amount due
 * as the user types, and submits payment by WeChat, Alipay or account balance. Each network call
 * runs on a new thread and posts a Message to the single handler, with a what code and arg1 1 on
 * success or 0 on failure; the handler then updates views on the main thread. Fields such as
 * userInputNum, zhekouNum, vmoneyNum, dyqNum, targetNum, dqjId and payDesc carry the latest
 * computed amounts from getTargetNum and the getPayNumTag reply into every pay request. After a
 * successful payment, goCommentDialog offers to open a review screen for payOrderId.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnorel.adapter.PayTypeListAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.model.ComInfo;
import com.dalnorel.model.ComPayInfo;
import com.dalnorel.model.ComPayNum;
import com.dalnorel.model.PayType;
import com.dalnorel.model.WeiXinPayParameters;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.PayResult;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class ComPayActivity extends SmallLoadingActivity{
	
	private Handler handler;
	private AlertDialog.Builder goCommentDialog;
	
	/**
	 * These what codes only route Messages inside handleMessage, so they need to be distinct from
	 * each other and nothing more.
	 */
	private final int initDataTag = 17;
	private final int refreshDataTag = 293;
	private final int getPayNumTag = 313;
	private final int userPayYueTag = 393;
	private final int userPayWeiXinTag = 400;
	private final int userPayZhiFuBaoTag = 401;
	
	/**
	 * Tags the raw result string that the Alipay worker thread posts back to the handler.
	 */
	private final int alipayResTag = 4736;
	
	/**
	 * userInputNum is the typed amount and zhekouNum is that amount after the merchant discount.
	 * vmoneyNum, dyqNum and targetNum start as the discounted figures and are then overwritten by
	 * the getPayNumTag reply; all of them are sent as strings with each pay request.
	 */
	private float userInputNum = 0,vmoneyNum = 0,dyqNum = 0,zhekouNum = 0, targetNum = 0;
	
	
	// 当前支付方式：1 微信，2 支付宝，3 余额
	private int nowPayType = 1;
	
	/**
	 * These flags mirror the two check boxes and are passed to getComPayNum; both start true, so
	 * the first calculation asks for both deductions.
	 */
	private boolean isUseVmoney = true,isUseDqj = true;
	
	private AppContext app;
	
	private ComInfo comObj;
	/**
	 * Stays null until a load succeeds. setView skips its work while it is null, but getTargetNum,
	 * setYuePay and the three pay starters read it directly.
	 */
	private ComPayInfo comPayInfo = null;
	
	private View vshInfoMainView, loadErrorView, loadErrorClickView,loadErrorLoadingView;
	private View useDjqView, useDjqView2, comZhekouView, targetPayNumView, userVMoneyView1, userVMoneyView2;
	private TextView zhekouInfo,zhekouDesc,useVmoneyDesc1,useVmoneyDesc2,userDjqDesc1,
								userDjqDesc2,userDjqName,targetPayNum;
	private Button comPayButton;
	private EditText payNumEdit,payDescEdit;
	private ImageView comZhekouLineView, userVMoneyLineView, userVMoneyLineView2,useDjqLineView,useDjqLineView2;
	private CheckBox isUseVMoneyBox, isUseDjqBox;
	
	
	private ArrayList<PayType> payTypeList;
	private PayTypeListAdapter payTypeAdapter;
	
	/**
	 * Created and registered in onCreate, then used by the userPayWeiXinTag branch to send the
	 * PayReq.
	 */
	private IWXAPI mWxApi;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_pay);
		
		app = (AppContext) getApplication();
		
		// 向微信注册应用
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		mWxApi.registerApp("YOUR_WEIXIN_APP_ID");
		
		// The launching Intent must carry a ComInfo under "com_info", because initView and every
		// request read comObj.
		comObj = (ComInfo) getIntent().getSerializableExtra("com_info");
		
		// initView must run first because initListener and the handler use the view fields it
		// assigns. initHandler must run before loadData because the load thread posts to handler.
		initView();
		initListener();
		initHandler();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume checks login first, so a logged-out user is sent to the login screen and
		// this screen stays underneath it.
		if(!app.isUserLogin()){
			Intent intent = new Intent(this,UserLoginActivity.class);
			startActivity(intent);
			UIHelper.showToast(this, "请先登录.");
		}else if(app.weixinPayStatus != AppStatus.weixinPayReset){
			
			// The WeChat result does not come back here directly; it is left in
			// app.weixinPayStatus. Any value other than weixinPayReset counts as a finished
			// attempt.
			if(app.weixinPayStatus == AppStatus.weixinPaySuccess){
				// 支付成功
				goCommentDialog.show();
				
			}else if(app.weixinPayStatus == AppStatus.weixinPayCancel){
				// 取消支付
				UIHelper.showToast(this, "您取消了支付");
			}else{
				UIHelper.showToast(this, "支付错误.");
			}
			// Resetting the status ensures each WeChat result is shown once; otherwise the next
			// resume would show the dialog or toast again.
			app.weixinPayStatus = AppStatus.weixinPayReset;
		}
	}
	
	/**
	 * Holds the order id from the last pay request. The comment dialog refuses to continue while
	 * it is empty or "0".
	 */
	private String payOrderId = "";
	private void initView(){
		
		TextView tv = (TextView) super.findViewById(R.id.header_com_name);
		tv.setText(comObj.getComName());
		
		TextView addTv = (TextView) super.findViewById(R.id.com_pay_address_name);
		addTv.setText(comObj.getAddress());
		
		tv.setText(comObj.getComName());
		
		useDjqLineView = (ImageView) super.findViewById(R.id.use_djq_line_view);
		useDjqLineView2 = (ImageView) super.findViewById(R.id.use_djq_line_view2);
		comZhekouLineView = (ImageView) super.findViewById(R.id.use_zhekou_line_view);
		userVMoneyLineView2 = (ImageView) super.findViewById(R.id.use_vmoney_line_view2);
		userVMoneyLineView = (ImageView) super.findViewById(R.id.use_vmoney_line_view1);
		useDjqView = (View) super.findViewById(R.id.use_djq_view);
		useDjqView2 = (View) super.findViewById(R.id.use_djq_view2);
		comZhekouView = (View) super.findViewById(R.id.use_zhekou_view);
		targetPayNumView = (View) super.findViewById(R.id.pay_true_money_view);
		userVMoneyView1 = (View) super.findViewById(R.id.use_vmoney_view_1);
		userVMoneyView2 = (View) super.findViewById(R.id.use_vmoney_view_2);
		comPayButton = (Button) super.findViewById(R.id.com_pay_button_but);
		isUseVMoneyBox = (CheckBox) super.findViewById(R.id.use_vmoney_box);
		isUseDjqBox = (CheckBox) super.findViewById(R.id.use_djq_checkbox);
		
		payNumEdit = (EditText) super.findViewById(R.id.com_pay_num_edit);
		payDescEdit = (EditText) super.findViewById(R.id.com_pay_desc_edit);
		
		zhekouInfo = (TextView) super.findViewById(R.id.use_zhekou_info);
		zhekouDesc = (TextView) super.findViewById(R.id.use_zhekou_desc);
		
		useVmoneyDesc1 = (TextView) super.findViewById(R.id.use_vmoney_desc1);
		useVmoneyDesc2 = (TextView) super.findViewById(R.id.use_vmoney_desc2);
		
		userDjqDesc1 = (TextView) super.findViewById(R.id.use_dyq_desc);
		userDjqDesc2 = (TextView) super.findViewById(R.id.use_dyq_desc2);
		
		userDjqName = (TextView) super.findViewById(R.id.use_dyq_name);
		
		targetPayNum = (TextView) super.findViewById(R.id.com_pay_target_price);
		
		vshInfoMainView = (View) super.findViewById(R.id.vsh_info_main_view);
		loadErrorView = (View) findViewById(R.id.vsh_info_load_error_view); 

		loadErrorClickView = (View) findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = (View) findViewById(R.id.load_error_loading_view);
		
		// 支付方式
		payListView = (MyListView) super.findViewById(R.id.order_pay_list_view);
		// The three pay types keep a fixed order: index 0 WeChat, 1 Alipay, 2 balance. setView and
		// setYuePay edit index 2 by position, so reordering this list would relabel the wrong row.
		payTypeList = new ArrayList<PayType>();
		PayType payType1 = new PayType();
		payType1.setPayImage("1");
		payType1.setActive(true);
		payType1.setPayName("微信支付");
		
		PayType payType2 = new PayType();
		payType2.setPayImage("2");
		payType2.setActive(true);
		payType2.setPayName("支付宝支付");
		
		PayType payType3 = new PayType();
		payType3.setActive(true);
		payType3.setPayImage("3");
		payType3.setPayName("余额支付");
		
		payTypeList.add(payType1);
		payTypeList.add(payType2);
		payTypeList.add(payType3);
		
		payTypeAdapter = new PayTypeListAdapter(this, payTypeList);
		payListView.setAdapter(payTypeAdapter);
		// Checks WeChat at start, which matches the initial nowPayType of 1.
		payListView.setItemChecked(0, true);
		
		// The builder is kept and reused, so each success path calls show() on it to open a fresh
		// dialog with the same buttons.
		goCommentDialog = new AlertDialog.Builder(this);
		goCommentDialog.setMessage("支付成功，是否前往商家评论？");
		goCommentDialog.setTitle("提示");
		goCommentDialog.setPositiveButton("立即评论",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(StringUtils.isEmpty(payOrderId) || "0".equals(payOrderId)){
					UIHelper.showToast(ComPayActivity.this, "系统错误");
					return;
				}
				Intent intent = new Intent(ComPayActivity.this,UserComment.class);
				intent.putExtra("comId", comObj.getComId());
				intent.putExtra("comName", comObj.getComName());
				intent.putExtra("orderId", payOrderId);
				startActivity(intent);
				dialog.dismiss();
				// Leaving after starting the comment screen means back navigation from that screen
				// does not return to a finished payment.
				onBackPressed();
			}
		});
		goCommentDialog.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining also closes this screen, so any answer to the dialog ends the payment
				// flow.
				onBackPressed();
			}
		});
	}
	
	
	
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The first load closes the full loading dialog, then shows either the content or
				// the tap-to-retry error view.
				if(msg.what == initDataTag){
					ComPayActivity.super.closeLoadingDialog();
					if(msg.arg1 == 1){
						ComPayInfo info = (ComPayInfo) msg.obj;
						try {
							comPayInfo = info;
							setView();
							vshInfoMainView.setVisibility(View.VISIBLE);
							loadErrorView.setVisibility(View.GONE);
							loadErrorClickView.setVisibility(View.GONE);
							loadErrorLoadingView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showToast(ComPayActivity.this, "服务器连接错误..");
						}
					}else{
						UIHelper.showToast(ComPayActivity.this, "加载失败，请点击屏幕重试");
						vshInfoMainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				
				}
				else if(msg.what == refreshDataTag){
					loadErrorLoadingView.setVisibility(View.GONE);
					if(msg.arg1 == 1){
						ComPayInfo info = (ComPayInfo) msg.obj;
						try {
							comPayInfo = info;
							setView();
							vshInfoMainView.setVisibility(View.VISIBLE);
							loadErrorView.setVisibility(View.GONE);
							loadErrorClickView.setVisibility(View.GONE);
							loadErrorLoadingView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showToast(ComPayActivity.this, "服务器连接错误..");
						}
					}else{
					
						vshInfoMainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}
				else if(msg.what == getPayNumTag){
					if(msg.arg1 == 1){
						ComPayNum payNumObj = (ComPayNum) msg.obj;
						try {
							// The server reply replaces the local estimate. targetNum now holds
							// the server total, and dqjId and djqName are filled here for the pay
							// requests.
							vmoneyNum = payNumObj.getVmoneyDiYongNum();
							dyqNum = payNumObj.getDjqDiYongNum();
							targetNum = payNumObj.getTargetNum();
							dqjId = payNumObj.getDjqId();
							djqName = payNumObj.getDjqName();
							
							useVmoneyDesc2.setText(vmoneyNum+"");
							userDjqDesc2.setText(dyqNum+"");
							targetPayNum.setText(targetNum+"");
							
							// Balance payment is re-evaluated against the new server total, which
							// may be lower than the discounted amount.
							setYuePay();
							
							if(payNumObj.isHasDjq()){
								userDjqDesc1.setText(djqName);
								useDjqView2.setVisibility(View.VISIBLE);
								useDjqLineView2.setVisibility(View.VISIBLE);
							}else{
								if(isUseDqj){
									userDjqDesc1.setText("无可用代金券");
								}else{
									userDjqDesc1.setText("");
								}
								useDjqView2.setVisibility(View.GONE);
								useDjqLineView2.setVisibility(View.GONE);
							}
							// This is an exact float comparison, so a zero deduction while the box
							// is checked hides the second row and shows the shortage text instead.
							if(vmoneyNum == 0 && isUseVmoney){
								useVmoneyDesc1.setText("微金币不足");
								userVMoneyView2.setVisibility(View.GONE);
								userVMoneyLineView.setVisibility(View.GONE);
							}else{
								userVMoneyView2.setVisibility(View.VISIBLE);
								userVMoneyLineView.setVisibility(View.VISIBLE);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showToast(ComPayActivity.this, "服务器连接错误..");
						}
					}else{
						// On failure the total label falls back to zhekouNum. targetNum already
						// equals zhekouNum from getTargetNum, so the label and the value sent
						// agree.
						useVmoneyDesc2.setText("获取微金币信息失败");
						userDjqDesc2.setText("获取代金券失败");
						targetPayNum.setText(zhekouNum+"");
					}
				
				}
				else if(msg.what == userPayYueTag){
					ComPayActivity.super.closeLoadingDialog();
					loadErrorLoadingView.setVisibility(View.GONE);
					if(msg.arg1 == 1){
						// For balance payment the reply string itself is the order id used by the
						// comment dialog.
						String payResult = msg.obj.toString();
						payOrderId = payResult;
						goCommentDialog.show();
					}else{
						UIHelper.showToast(ComPayActivity.this, "支付失败");
					}
				}
				else if(msg.what == userPayZhiFuBaoTag){
					ComPayActivity.super.closeLoadingDialog();
					if(msg.arg1 == 1){
						@SuppressWarnings("unchecked")
						ArrayList<String> params = (ArrayList<String>) msg.obj;
						// Element 0 is the order string passed to Alipay and element 1 is this
						// app's order id.
						final String payParameters = params.get(0);
						payOrderId = params.get(1);
						// PayTask.pay blocks until the Alipay flow ends, so it runs on its own
						// thread and returns its result to the handler under alipayResTag.
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(ComPayActivity.this);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(payParameters, true);
								Message msg = new Message();
								msg.what = alipayResTag;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}else{
						UIHelper.showToast(ComPayActivity.this, "支付失败");
					}
				}
				else if(msg.what == alipayResTag){
					PayResult payResult = new PayResult((String) msg.obj);
					@SuppressWarnings("unused")
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(ComPayActivity.this, "支付成功",Toast.LENGTH_SHORT).show();
						goCommentDialog.show();
					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(ComPayActivity.this, "支付结果确认中...", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else if(msg.what == userPayWeiXinTag){
					ComPayActivity.super.closeLoadingDialog();
					if(msg.arg1 == 1){
						WeiXinPayParameters payParameters = (WeiXinPayParameters) msg.obj;
						payOrderId = payParameters.getOrderId();
						
						// The request is built from server-supplied partner, prepay, nonce,
						// timestamp and sign values plus a fixed package value. The outcome
						// returns later through app.weixinPayStatus in onResume, not through this
						// handler.
						PayReq req = new PayReq();
						req.appId			= "YOUR_WEIXIN_APP_ID";
						req.partnerId		= payParameters.getPartnerId();
						req.prepayId   		= payParameters.getPrepayId();
						req.nonceStr  		= payParameters.getNoncestr();
						req.timeStamp 		= payParameters.getTimestamp();
						req.packageValue	= "Sign=WXPay";
						req.sign 			= payParameters.getSign();
						UIHelper.showToast(ComPayActivity.this, "正在打开微信支付...");
						mWxApi.sendReq(req);
					}else{
						UIHelper.showToast(ComPayActivity.this, "支付失败");
					}
				}
			}
		};
	}
	
	private MyListView payListView;
	private void initListener(){
		// 支付按钮
		comPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero or negative input is refused before any request. The amounts from the last
				// recompute are sent together with the current note.
				if(userInputNum == 0 || userInputNum < 0){
					UIHelper.showToast(ComPayActivity.this, "请先输入消费金额");
					return;
				}
				payDesc = payDescEdit.getText().toString();
				
				if(nowPayType == 1){
					// 微信支付
					startWeiXinPay();
				}else if(nowPayType == 2){
					// 支付宝支付
					startZhiFuBaoPay();
				}else if(nowPayType == 3){
					// 余额支付
					startYuePay();
				}
			}
		});
		// 输入框变化事件
		payNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke, so each edit recomputes the total and may start a new
				// server request. For example, typing "12.5" sets userInputNum to 12.5 before
				// getTargetNum runs.
				String str = s.toString().trim();
				// Input that isNumber rejects sets userInputNum to 0, so the pay button refuses it.
				if(!StringUtil.isNumber(str)){
					UIHelper.showToast(ComPayActivity.this, "请输入一个数字");
					userInputNum = 0;
					return;
				}
				userInputNum = Float.parseFloat(str);
				getTargetNum();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		// 微金币选择框
		isUseVMoneyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling a box recomputes at once, so the server is asked again with the new
				// flag.
				isUseVmoney = isChecked;
				getTargetNum();
			}
		});
		
        // 使用代金券选择框
		isUseDjqBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isUseDqj = isChecked;
				getTargetNum();
			}
		});
		
		// 点击屏幕重新加载数据事件
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry swaps the tap area for the small spinner and reloads, and the result
				// arrives as refreshDataTag.
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						Message msg = new Message();
						msg.what = refreshDataTag;
						try {
							ComPayInfo payInfo = ApiService.getComPayInfo(app, comObj.getComId());
							msg.arg1 = 1; msg.obj = payInfo;
						} catch (Exception e) {
							e.printStackTrace();
							msg.arg1 = 0;
						}finally{
							handler.sendMessage(msg);
						}
					};
				}.start();
			}
		});
		
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The pay type is chosen by its displayed name, not by position. setView and
				// setYuePay rename the balance row, for example to "余额支付（余额不足）", so it falls to
				// the else branch and still maps to 3.
				PayType pay = payTypeList.get(position);
				String nowPayName = pay.getPayName();
				// The note is captured when a pay type is clicked and again when the pay button
				// is pressed.
				payDesc = payDescEdit.getText().toString();
				if("微信支付".equals(nowPayName)){
					nowPayType = 1;
				}else if("支付宝支付".equals(nowPayName)){
					nowPayType = 2;
				}else{
					nowPayType = 3;
				}
			}
		});
		
	}
	
	/**
	 * Shows or hides each section from the merchant and user flags in comPayInfo, then labels the
	 * balance row with the user's balance.
	 */
	private void setView(){
		if(comPayInfo != null){
			if(comPayInfo.isComUseZhekou()){
				comZhekouLineView.setVisibility(View.VISIBLE);
				comZhekouView.setVisibility(View.VISIBLE);
				zhekouInfo.setText("商家折扣"+comPayInfo.getComZhekou()+"折");
			}else{
				comZhekouLineView.setVisibility(View.GONE);
				comZhekouView.setVisibility(View.GONE);
			}
			
			if(comPayInfo.isUserHasDyq()){
				useDjqView.setVisibility(View.VISIBLE);
				useDjqView2.setVisibility(View.VISIBLE);
				useDjqLineView.setVisibility(View.VISIBLE);
				useDjqLineView2.setVisibility(View.VISIBLE);
			}else{
				useDjqView.setVisibility(View.GONE);
				useDjqView2.setVisibility(View.GONE);
				useDjqLineView.setVisibility(View.GONE);
				useDjqLineView2.setVisibility(View.GONE);
			}
			
			
			// The section appears only when the merchant has it open and its maximum is above
			// zero.
			if(comPayInfo.isComOpenVMoney() && comPayInfo.getComVMoneyMaxNum() >0){
				userVMoneyView1.setVisibility(View.VISIBLE);
				userVMoneyView2.setVisibility(View.VISIBLE);
				userVMoneyLineView.setVisibility(View.VISIBLE);
				userVMoneyLineView2.setVisibility(View.VISIBLE);
			}else{
				userVMoneyView1.setVisibility(View.GONE);
				userVMoneyView2.setVisibility(View.GONE);
				userVMoneyLineView.setVisibility(View.GONE);
				userVMoneyLineView2.setVisibility(View.GONE);
			}
			
			// The total row is needed only when at least one deduction or the discount can change
			// the typed amount.
			if((comPayInfo.isComOpenVMoney() && comPayInfo.getComVMoneyMaxNum() >0)
									|| comPayInfo.isUserHasDyq() || comPayInfo.isComUseZhekou()){
				targetPayNumView.setVisibility(View.VISIBLE);
			}else{
				targetPayNumView.setVisibility(View.GONE);
			}
			
			// A balance under 0.1 disables the balance row; for example, 0.05 gives an inactive
			// row labelled with 0.05元.
			if(comPayInfo.getUserMoney() < 0.1){
				payTypeList.get(2).setActive(false);
				payTypeList.get(2).setPayName("余额支付（余额不足,"+comPayInfo.getUserMoney()+"元）");
				payTypeAdapter.notifyDataSetChanged();
			}else{
				payTypeList.get(2).setActive(true);
				payTypeList.get(2).setPayName("余额支付（"+comPayInfo.getUserMoney()+"元）");
				payTypeAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setYuePay(){
		// Compares the balance with the current targetNum. With a balance of 20 and targetNum
		// 25.6, the row becomes inactive; with 30 it is active again. The new label replaces the
		// one set by setView.
		if(comPayInfo.getUserMoney() < targetNum){
			payTypeList.get(2).setActive(false);
			payTypeList.get(2).setPayName("余额支付（余额不足）");
			payTypeAdapter.notifyDataSetChanged();
		}else{
			payTypeList.get(2).setActive(true);
			payTypeList.get(2).setPayName("余额支付");
			payTypeAdapter.notifyDataSetChanged();
		}
	}
	
	// 加载数据
	private void loadData(){
		// Loading dialog stays until the handler receives initDataTag, whether the fetch succeeds
		// or fails.
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = initDataTag;
				try {
					ComPayInfo payInfo = ApiService.getComPayInfo(app, comObj.getComId());
					msg.arg1 = 1; msg.obj = payInfo;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 0;
				}finally{
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	// 计算应付金额
	private void getTargetNum(){
		// Applies the discount as a tenths factor and rounds to two decimals. For example, 100 at
		// 8.5 gives 100*8.5/10*100 = 8500, which rounds to 8500, and 8500/100f = 85.0; 33.33 at
		// 8.5 gives about 2833.05, which rounds to 2833, so 28.33.
		if(comPayInfo.isComUseZhekou()){
			zhekouNum = Math.round(userInputNum * comPayInfo.getComZhekou() / 10 *100)/100f;
		}else{
			zhekouNum = userInputNum;
		}
		zhekouDesc.setText(zhekouNum+"");
		
		// targetNum is set to the discounted amount first, so it holds that value when no server
		// calculation follows or when that calculation fails.
		targetNum = zhekouNum;
		targetPayNum.setText(zhekouNum+"");
		
		setYuePay();
		
		// The server is asked only when a voucher or vmoney can apply. Until getPayNumTag arrives
		// the labels show a placeholder, and the real values are filled there.
		if(comPayInfo.isUserHasDyq() || comPayInfo.isComOpenVMoney()){
			useVmoneyDesc1.setText("");
			userDjqDesc1.setText("");
			useVmoneyDesc2.setText("正在计算中...");
			userDjqDesc2.setText("正在计算中...");
			targetPayNum.setText("正在计算中...");
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.what = getPayNumTag;
					try {
						// The flags and userInputNum are read when the worker thread runs, and the
						// amount is sent as a string such as "12.5".
						ComPayNum comInfo = ApiService.getComPayNum(app, comObj.getComId(), 
								isUseDqj,isUseVmoney, userInputNum+"");
						msg.arg1 = 1; msg.obj = comInfo;
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg1 = 0;
					}finally{
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}
	
	// 发起微信支付
	private void startWeiXinPay(){
		
		// Sends the latest amounts and payDesc to the server, and the signed WeChat parameters
		// return as userPayWeiXinTag.
		ComPayActivity.super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = userPayWeiXinTag;
				try {
					WeiXinPayParameters payParams = ApiService.comWeiXinPay(app,comObj.getComId(),
							zhekouNum+"", targetNum+"", dqjId, dyqNum+"",payDesc,vmoneyNum+"",
							comPayInfo.isComUseZhekou(),userInputNum+"");
					msg.arg1 = 1; msg.obj = payParams;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 0;
				}finally{
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	// 发起支付宝支付
	private void startZhiFuBaoPay(){
		// Same request as WeChat, but the server returns an Alipay order string and the order id,
		// delivered as userPayZhiFuBaoTag.
		ComPayActivity.super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = userPayZhiFuBaoTag;
				try {
					ArrayList<String> params = ApiService.comAliPay(app,comObj.getComId(),
							zhekouNum+"", targetNum+"", dqjId, dyqNum+"",payDesc,vmoneyNum+"",
							comPayInfo.isComUseZhekou(),userInputNum+"");
					msg.arg1 = 1; msg.obj = params;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 0;
				}finally{
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	
	
	/**
	 * dqjId and djqName stay empty until the first getPayNumTag reply. payDesc is captured when a
	 * pay type is clicked and again when the pay button is pressed.
	 */
	private String dqjId = "";
	private String djqName = "";
	private String payDesc = "";
	// 余额支付
	private void startYuePay(){
		// The balance is debited by the server, and the reply, delivered as userPayYueTag, is the
		// new order id.
		ComPayActivity.super.showLoadingDialog();
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = userPayYueTag;
				try {
					String payResult = ApiService.comYuePay(app,comObj.getComId(),
							zhekouNum+"", targetNum+"", dqjId, dyqNum+"",payDesc,vmoneyNum+"",
							comPayInfo.isComUseZhekou(),userInputNum+"");
					msg.arg1 = 1; msg.obj = payResult;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 0;
				}finally{
					handler.sendMessage(msg);
				}
			};
		}.start();
		
	}
}
