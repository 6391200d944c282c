/*
 * Lists recharge amounts and payment methods for a logged-in user and starts a WeChat or Alipay
 * payment for the chosen amount. Each network call runs on a new thread and reports back through
 * one Handler with a Message: what picks the branch, and arg1 is 1 on success or 0 after an
 * exception, so all view changes happen on the main thread. initHandler must run before loadData
 * because the loading thread posts to handler. A WeChat payment finishes outside this screen and
 * its result is read from the shared app status in onResume, while Alipay blocks on a worker
 * thread and posts its raw result back as another message.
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
import com.dalnorel.userview.MoneyAccountActivity;
import com.dalnorel.util.PayResult;
import com.dalnorel.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class MoneyCzActivity extends SmallLoadingActivity{
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	private View mainView;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private Handler handler;
	private AppContext app;
	private MoneyCzData moneyCzData;
	
	/**
	 * Message codes for the handler; it only needs them to differ from one another.
	 */
	private final int initDataTag = 17;
	private final int refreshDataTag = 293;
	private final int getPayNumTag = 313;
	private final int userPayWeiXinTag = 400;
	private final int userPayZhiFuBaoTag = 401;
	private final int alipayResTag = 4736;
	
	private IWXAPI mWxApi;
	
	//初始化充值列表
	private MyGridView czLevelGrideView;
	//充值金额列表
	private ArrayList<CzLevel> czLevelArray;
	private CzLevelAdapter czLevelGridAdapter;
	private TextView czDesc1;
	private TextView czDesc2;
	/**
	 * Id of the amount sent with payment requests; it keeps its initial value until setDescText
	 * finds a selected level or the user taps one.
	 */
	private String selectCzLevelId = "0";
	
	//提交充值请求
	private Button comPayButton;
	/**
	 * 1 selects WeChat and 2 selects Alipay; it starts at 1 to match row 0, which initView marks
	 * checked.
	 */
	private int nowPayType = 1;
	
	//支付列表
	private MyListView payListView;
	private ArrayList<PayType> payTypeList;
	private PayTypeListAdapter payTypeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.money_cz);
		
		this.app = ((AppContext)getApplication());
		
		//初始化微信支付
		mWxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID,true);
		// The same id is placed in every PayReq built in the handler.
		mWxApi.registerApp(WEIXIN_APP_ID);
		this.getIntent();
		this.initView();
		this.initListener();
		this.initHandler();
		this.loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opens login but leaves this activity on the stack, so it resumes here after login.
		if(!app.isUserLogin()){
			Intent intent = new Intent(this, UserLoginActivity.class);
			this.startActivity(intent);
			UIHelper.showToast(this, "请先登录.");
		}else{
			//判断是否支付
			if(app.weixinPayStatus != AppStatus.weixinPayReset){
				if(app.weixinPayStatus == AppStatus.weixinPaySuccess){
					Intent intent = new Intent(this, MoneyAccountActivity.class);
					this.startActivity(intent);
					this.finish();
				}else if(app.weixinPayStatus==AppStatus.weixinPayCancel){
					UIHelper.showToast(this, "您取消了支付");
				}else{
					UIHelper.showToast(this, "支付错误.");
				}
				// Resetting means each payment result is acted on once, and later resumes skip
				// this block.
				app.weixinPayStatus = AppStatus.weixinPayReset;
			}
		}
	}
	
	private void initView(){
		mainView = super.findViewById(R.id.cz_info_main_view);
		czLevelGrideView = (MyGridView)super.findViewById(R.id.cz_level_grid_view);
		//初始化数据
		czLevelArray = new ArrayList<CzLevel>();
		System.out.println(czLevelArray.size());
		// The adapter keeps this list, so the handler refills it in place with clear and addAll
		// and then notifies the adapter rather than replacing the reference.
		czLevelGridAdapter = new CzLevelAdapter(this, czLevelArray);
		czLevelGrideView.setAdapter(czLevelGridAdapter);
		TextView comNameView = (TextView)super.findViewById(R.id.header_com_name);
		comNameView.setText("用户充值");
		comPayButton = (Button)super.findViewById(R.id.com_pay_button_but);
		czDesc1 = (TextView)super.findViewById(R.id.cz_desc_1);
		czDesc2 = (TextView)super.findViewById(R.id.cz_desc_2);
		loadErrorView = this.findViewById(R.id.vsh_info_load_error_view);
		loadErrorClickView = this.findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = this.findViewById(R.id.load_error_loading_view);
		//初始化支付列表
		payListView = (MyListView)super.findViewById(R.id.cz_pay_list_view);
		payTypeList = new ArrayList<PayType>();
		PayType payType = new PayType();
		payType.setPayImage("1");
		payType.setActive(true);
		payType.setPayName("微信支付");
		PayType payTypeZhiFuBao = new PayType();
		payTypeZhiFuBao.setPayImage("2");
		payTypeZhiFuBao.setActive(true);
		payTypeZhiFuBao.setPayName("支付宝支付");
		// Order matters: position 0 is WeChat and position 1 is Alipay, which nowPayType's default
		// and setItemChecked(0) rely on.
		payTypeList.add(payType);
		payTypeList.add(payTypeZhiFuBao);
		payTypeAdapter = new PayTypeListAdapter(this, payTypeList);
		payListView.setAdapter(payTypeAdapter);
		payListView.setItemChecked(0,true);
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what==initDataTag){
					// Initial load: the loading dialog is closed whatever the outcome, and failure
					// shows the tap-to-retry view.
					MoneyCzActivity.super.closeLoadingDialog();
					if(msg.arg1==1){
						MoneyCzData thisMoneyCzData = (MoneyCzData) msg.obj;
						moneyCzData = thisMoneyCzData;
						czLevelArray.clear();
						czLevelArray.addAll(thisMoneyCzData.getCzLevelArray());
						czLevelGridAdapter.notifyDataSetChanged();
						setDescText();
						mainView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
						loadErrorClickView.setVisibility(View.GONE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}else{
						UIHelper.showToast(MoneyCzActivity.this,"加载失败，请点击屏幕重试");
						mainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}else if(msg.what == refreshDataTag){
					// The retry path shows its own inline loading view instead of the dialog, so
					// this branch hides that view and closes no dialog; failure shows no toast.
					loadErrorLoadingView.setVisibility(View.GONE);
					if(msg.arg1==1){
						MoneyCzData thisMoneyCzData = (MoneyCzData) msg.obj;
						moneyCzData = thisMoneyCzData;
						czLevelArray.clear();
						czLevelArray.addAll(thisMoneyCzData.getCzLevelArray());
						czLevelGridAdapter.notifyDataSetChanged();
						mainView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
						loadErrorClickView.setVisibility(View.GONE);
						loadErrorLoadingView.setVisibility(View.GONE);
						setDescText();
						
					}else{
						mainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}else if(msg.what == userPayZhiFuBaoTag){
					MoneyCzActivity.super.closeLoadingDialog();
					if(msg.arg1==1){
						// On success obj holds the order string returned by moneyCzAliPay.
						final String payParameters = msg.obj.toString();
						
						
						
						// PayTask.pay blocks until the Alipay flow returns, so it runs on its own
						// thread and posts the result string back to handler under alipayResTag.
						Runnable payRunnable = new Runnable() {
							
							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(MoneyCzActivity.this);
								// 调用支付接口，获取支付结果
								final String result = alipay.pay(payParameters, true);
								
								Message msg = new Message();
								msg.what = alipayResTag;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						 // 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						
					}else{
						UIHelper.showToast(MoneyCzActivity.this, "支付失败");
					}
				}else if(msg.what == alipayResTag){
					PayResult result = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					result.getResult();

					// Any status other than the two checked below shows nothing.
					String resultStatus = result.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(MoneyCzActivity.this, "充值成功", Toast.LENGTH_SHORT)
								.show();

					} else {
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(MoneyCzActivity.this, "支付结果确认中...", Toast.LENGTH_SHORT)
									.show();

						}
					}
				}else if(msg.what == userPayWeiXinTag){
					MoneyCzActivity.super.closeLoadingDialog();
					if(msg.arg1==1){
						WeiXinPayParameters weiXinPayParameters = (WeiXinPayParameters) msg.obj;
						// Built from the parameters the server returned; packageValue is fixed,
						// and appId is the constant registered in onCreate.
						PayReq request = new PayReq();
						request.appId = WEIXIN_APP_ID;
						request.partnerId = weiXinPayParameters.getPartnerId();
						request.prepayId= weiXinPayParameters.getPrepayId();
						request.nonceStr= weiXinPayParameters.getNoncestr();
						request.timeStamp= weiXinPayParameters.getTimestamp();
						request.packageValue = "Sign=WXPay";
						request.sign= weiXinPayParameters.getSign();
						
						UIHelper.showToast(MoneyCzActivity.this, "正在打开微信支付...");
						// Only hands the request to WeChat; the outcome reaches this screen
						// through app.weixinPayStatus, which onResume reads.
						mWxApi.sendReq(request);
					}else{
						UIHelper.showToast(MoneyCzActivity.this, "支付失败");
					}
				}
			};
		};
	}
	
	/**
	 * Takes the first level marked selected; if none is, both texts and selectCzLevelId stay as
	 * they were, and czDesc1 is set only here.
	 */
	private void setDescText(){
		CzLevel defaultCzLevel = null;
		for(int i=0;i<this.czLevelArray.size();i++){
			CzLevel thisCzLevel = czLevelArray.get(i);
			if(thisCzLevel.isSelect()){
				defaultCzLevel = thisCzLevel;
				break;
			}
		}
		if(defaultCzLevel!=null){
			czDesc1.setText(moneyCzData.getCzSlogan());
			czDesc2.setText("充值"+defaultCzLevel.getCzNum()+"元将额外获得"+defaultCzLevel.getZengSongIntegral()+"红卡币");
			selectCzLevelId = defaultCzLevel.getId();
		}
	}
	
	private void initListener(){
		czLevelGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position,
					long id) {
				// Marks only the tapped position as selected and clears every other one, then
				// updates the text and the id sent for payment.
				for(int i=0;i<czLevelArray.size();i++){
					if(i==position){
						czDesc2.setText("充值"+czLevelArray.get(i).getCzNum()+"元将额外获得"+czLevelArray.get(i).getZengSongIntegral()+"红卡币");
						selectCzLevelId = czLevelArray.get(i).getId();
						czLevelArray.get(i).setSelect(true);
					}else{
						czLevelArray.get(i).setSelect(false);
					}
					czLevelGridAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		//提交订单信息
		comPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any other value starts no payment.
				if(nowPayType== 1){
					startWeiXinPay();
				}else if(nowPayType == 2){
					startZhiFuBaoPay();
				}
			}
		});
		
		// Retry reloads the same data on a new thread and reports under refreshDataTag rather than
		// initDataTag.
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						Message message = new Message();
						message.what = refreshDataTag;
						try {
							MoneyCzData thisMoneyCzData = AccountServcie.userMoneyCzData(app);
							message.arg1 = 1;
							message.obj = thisMoneyCzData;
						} catch (Exception e) {
							e.printStackTrace();
							message.arg1 = 0;
						} finally{
							handler.sendMessage(message);
						}
					};
				}.start();
			}
		});
		//支付选择事件
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
			  @Override  
			  public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
			    long arg3) { 
				    // The method is chosen by display name, so these strings must match the names
				    // set in initView; any other name leaves nowPayType unchanged.
				    PayType payTypeObj = MoneyCzActivity.this.payTypeList.get(position);
				    String payName = payTypeObj.getPayName();
				    if("微信支付".equals(payName)){
				    	nowPayType = 1;
				    }else if("支付宝支付".equals(payName)){
				    	nowPayType = 2;
				    }
			  }
			    
		});  
	}
	
	/**
	 * The dialog shown here is closed by the initDataTag branch of the handler on both success and
	 * failure.
	 */
	private void loadData(){
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = initDataTag;
				try {
					MoneyCzData thisMoneyCzData = AccountServcie.userMoneyCzData(app);
					message.arg1 = 1;
					message.obj = thisMoneyCzData;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	/**
	 * selectCzLevelId is read when the thread runs, so it uses the amount selected at that moment;
	 * the result goes to the userPayWeiXinTag branch.
	 */
	private void startWeiXinPay(){
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = userPayWeiXinTag;
				try {
					WeiXinPayParameters weiXinPayParameters = AccountServcie.moneyCzWeiXinPay(MoneyCzActivity.this,selectCzLevelId);
					message.arg1 = 1;
					message.obj = weiXinPayParameters;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally{
					handler.sendMessage(message);
				}
			};
		}.start();	
	}
	
	/**
	 * Fetches the Alipay order string for the selected amount; the userPayZhiFuBaoTag branch
	 * closes the dialog and starts PayTask.
	 */
	private void startZhiFuBaoPay(){
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = userPayZhiFuBaoTag;
				try {
					String  orderInfo = AccountServcie.moneyCzAliPay(MoneyCzActivity.this,selectCzLevelId);
					message.arg1 = 1;
					message.obj = orderInfo;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally{
					handler.sendMessage(message);
				}
			};
		}.start();	
	}
}
