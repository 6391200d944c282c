/*
 * Android screen where a logged-in user types an amount to pay a merchant and picks WeChat, Alipay
 * or balance payment. onCreate reads the merchant from the intent, builds the views and the
 * confirmation dialog, attaches listeners, creates the Handler, then loads the merchant's pay
 * info. Every network call runs on a new thread and posts a Message whose what field picks the
 * branch in the single Handler and whose arg1 is 1 on success or 0 on exception, so all view
 * updates happen on the main thread. The typed amount flows through getTargetNum into targetNum,
 * which the pay button checks before dispatching on nowPayType. A successful balance, Alipay or
 * WeChat payment shows goCommentDialog, which opens the comment screen with payOrderId; the WeChat
 * result arrives through app.weixinPayStatus in onResume.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnorel.adapter.PayTypeListAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.model.ComInfo;
import com.dalnorel.model.ComPayInfo;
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

public class ComPayOtherActivity extends SmallLoadingActivity
{
	/**
	 * Application object that supplies login state and the WeChat result flag read in onResume.
	 */
	private AppContext app;
	/**
	 * Merchant passed in as the "com_info" extra; every API call here uses its comId.
	 */
	private ComInfo comObj;
	/**
	 * Created in initHandler during onCreate, so it runs on the main thread; worker threads post
	 * their results here.
	 */
	private Handler handler;

	private float userInputNum=0.00f;//客户输入的消费额
	private float vmoneyNum=0.00f;//使用的v币数量
	private float dyqNum=0.00f;//使用优惠券
	private float zhekouNum=0.00f;//商家折扣金额
	private float targetNum=0.00f;//最终支付金额
	private String dqjId="";//代金券id
	private String djqName="";//代金券名称
	private String payDesc="";//客户留言

	/**
	 * Message tags used as Handler dispatch keys; each worker thread sets what to one of them, so
	 * their values must stay distinct.
	 */
	private final int initDataTag=17;//获取商家支付信息

	private final int refreshDataTag=293;//刷新商家支付信息
	private final int getPayNumTag=313;//获取支付金额
	private final int userPayYueTag=393;//使用余额支付
	private final int userPayWeiXinTag=400;//使用微信支付
	private final int userPayZhiFuBaoTag=401;//使用支付宝支付
	private final int alipayResTag=4736;//支付宝支付返回

	/**
	 * Starts at 1 to match list position 0 (WeChat), which initView marks as checked.
	 */
	private int nowPayType=1;//当前支付方式 1为微信 2为支付宝 3为余额
	private boolean isUseVmoney=true;
	private boolean isUseDqj=true;

	/**
	 * Stays null until a load succeeds; setYuePay returns early while it is null.
	 */
	private ComPayInfo comPayInfo=null;

	private View vshInfoMainView;//整个主页面的视图
	private View loadErrorView;//加载失败之后的视图
	private View loadErrorLoadingView;//加载中
	private View loadErrorClickView;//加载失败点击视图

	private Button comPayButton;


	private EditText payNumEdit;
	private EditText payDescEdit;

	private MyListView payListView;
	private PayTypeListAdapter payTypeAdapter;

	private AlertDialog.Builder goCommentDialog;


	/**
	 * Filled from the server reply of whichever payment path runs, before the comment dialog can
	 * be shown.
	 */
	private String payOrderId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_pay_other);
		app=(AppContext)getApplication();
		//注册微信key
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		mWxApi.registerApp("YOUR_WEIXIN_APP_ID");
		
		Intent intent=getIntent();
		// Read before initView, which dereferences it immediately.
		comObj=(ComInfo) intent.getSerializableExtra("com_info");

		// Order matters: listeners attach to views created by initView, and initHandler must
		// assign handler before loadData's thread posts to it.
		initView();
		initListener();
		initHandler();

		loadData();
	}

	private IWXAPI mWxApi;

	@Override
	protected void onResume() {//监测微信支付成功情况
		super.onResume();
		// When not logged in, this opens the login screen and skips the WeChat check, leaving any
		// pending status for a later resume.
		if(!app.isUserLogin()){
			Intent intent=new Intent(ComPayOtherActivity.this,UserLoginActivity.class);
			startActivity(intent);
			UIHelper.showToast(this, "请先登录.");
		}else{
			//微信支付监测
			if(app.weixinPayStatus!=AppStatus.weixinPayReset){
				if(app.weixinPayStatus==AppStatus.weixinPaySuccess){//支付成功
					goCommentDialog.show();
				}else if(app.weixinPayStatus==AppStatus.weixinPayCancel){//取消了支付
					UIHelper.showToast(this, "您取消了支付");
				}else{//支付错误
					UIHelper.showToast(this, "支付错误.");
				}
				// Resetting means each WeChat result is handled once, not again on every later
				// resume.
				app.weixinPayStatus=AppStatus.weixinPayReset;
			}
		}
	}

	/**
	 * 初始化视图控件
	 */
	private void initView(){
		TextView headerText=(TextView) super.findViewById(R.id.header_com_name);
		headerText.setText(comObj.getComName());

		TextView addressText=(TextView) super.findViewById(R.id.com_pay_address_name);
		addressText.setText(comObj.getAddress());
		
		headerText.setText(comObj.getComName());

		comPayButton=(Button) super.findViewById(R.id.com_pay_button_but);

		payNumEdit=(EditText) super.findViewById(R.id.com_pay_num_edit);
		payDescEdit=(EditText) super.findViewById(R.id.com_pay_desc_edit);
		
		
		//拿到虚拟的出错视图
		vshInfoMainView=(View) super.findViewById(R.id.vsh_info_main_view);
		loadErrorView=(View) findViewById(R.id.vsh_info_load_error_view);
		loadErrorClickView=findViewById(R.id.load_error_click_view);
		loadErrorLoadingView=findViewById(R.id.load_error_loading_view);     
		
		
		//支付方式选择
		payListView=(MyListView) super.findViewById(R.id.order_pay_list_view);
		// Position in this list is meaningful: index 2 is the balance entry that setView and
		// setYuePay relabel, and item clicks index it by position.
		payTypeList=new ArrayList<PayType>();
		PayType payType=new PayType();
		payType.setPayImage("1");
		payType.setActive(true);
		payType.setPayName("微信支付");

		PayType payType2=new PayType();
		payType2.setPayImage("2");
		payType2.setActive(true);
		payType2.setPayName("支付宝支付");

		PayType payType3=new PayType();
		payType3.setActive(true);
		payType3.setPayImage("3");
		payType3.setPayName("余额支付");

		payTypeList.add(payType);
		payTypeList.add(payType2);
		payTypeList.add(payType3);
		payTypeAdapter=new PayTypeListAdapter(ComPayOtherActivity.this, payTypeList);
		payListView.setAdapter(payTypeAdapter);
		// Keeps the visual selection consistent with the default nowPayType of 1.
		payListView.setItemChecked(0, true);//设置第一个单选为true 其它为false

		//餐厅评论前往Dialog
		goCommentDialog=new AlertDialog.Builder(this);
		goCommentDialog.setMessage("支付成功，是否前往商家评论？");
		goCommentDialog.setTitle("提示");
		goCommentDialog.setPositiveButton("立即评论",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty or "0" order id means no usable order came back, so the comment screen
				// is not opened.
				if(StringUtils.isEmpty(payOrderId)||"0".equals(payOrderId)){
					UIHelper.showToast(ComPayOtherActivity.this, "系统错误");
					return;
				}
				
				Intent intent=new Intent(ComPayOtherActivity.this,UserComment.class);
				intent.putExtra("comId", comObj.getComId());
				intent.putExtra("comName", comObj.getComName());
				intent.putExtra("orderId", payOrderId);
				startActivity(intent);
				dialog.dismiss();
				// Leaves this payment screen after starting the comment screen; the negative
				// button does the same without it.
				ComPayOtherActivity.this.onBackPressed();
			}
		});
		goCommentDialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ComPayOtherActivity.this.onBackPressed();
			}
		});
		
	}

	/**
	 * 实例化Handler
	 */
	private void initHandler(){
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Initial load closes the blocking dialog from loadData; the refresh branch below
				// hides the inline loading view instead.
				if(msg.what==initDataTag){
					closeLoadingDialog();
					if(msg.arg1==1){
						ComPayInfo payInfo=(ComPayInfo) msg.obj;
						// setView runs inside try so a bad reply shows a toast instead of crashing
						// the screen.
						try {

							ComPayOtherActivity.this.comPayInfo=payInfo;
							ComPayOtherActivity.this.setView();
							vshInfoMainView.setVisibility(View.VISIBLE);
							loadErrorView.setVisibility(View.GONE);
							loadErrorClickView.setVisibility(View.GONE);
							loadErrorLoadingView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showToast(ComPayOtherActivity.this, "服务器连接错误..");
						}
					}
					else{
						UIHelper.showToast(ComPayOtherActivity.this, "加载失败，请点击屏幕重试");
						vshInfoMainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}
				else if(msg.what==refreshDataTag)
				{//重新加载商家支付信息
					loadErrorLoadingView.setVisibility(View.GONE);
					if(msg.arg1==1){
						ComPayInfo payInfo=(ComPayInfo) msg.obj;
						try {
							ComPayOtherActivity.this.comPayInfo=payInfo;
							ComPayOtherActivity.this.setView();
							vshInfoMainView.setVisibility(View.VISIBLE);
							loadErrorView.setVisibility(View.GONE);
							loadErrorClickView.setVisibility(View.GONE);
							loadErrorLoadingView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showToast(ComPayOtherActivity.this, "服务器连接错误..");
						}
					}
					else{
						vshInfoMainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}
				else if(msg.what==userPayYueTag){
					closeLoadingDialog();
					loadErrorLoadingView.setVisibility(View.GONE);
					if(msg.arg1==1)
					{
						// For balance payment the reply object is the order id itself.
						String orderId=msg.obj.toString();
						payOrderId=orderId;
						goCommentDialog.show();
					}
					else{
						UIHelper.showToast(ComPayOtherActivity.this, "支付失败");
					}
				}
				else if(msg.what==userPayZhiFuBaoTag){
					closeLoadingDialog();
					if(msg.arg1==1){
						@SuppressWarnings("unchecked")
						ArrayList<String> strArrayList=(ArrayList<String>) msg.obj;
						// The server list carries the Alipay order string at index 0 and the order
						// id at index 1.
						final String payParameters=strArrayList.get(0);
						payOrderId=strArrayList.get(1);
						
						// PayTask.pay blocks until the Alipay flow ends, so it runs on its own
						// thread and hands the raw result back through alipayResTag.
						Thread thread=new Thread(){
							@Override
							public void run() {
								PayTask alipay = new PayTask(ComPayOtherActivity.this);
								String result = alipay.pay(payParameters,true);
								
								Message resMsg=new Message();
								resMsg.what=alipayResTag;
								resMsg.obj=result;
								handler.sendMessage(resMsg);
							}
						};
						thread.start();//启动支付线程
					}
					else{
						UIHelper.showToast(ComPayOtherActivity.this, "支付失败");
					}
				}
				else if(msg.what==alipayResTag){//支付宝支付结果
					// Any status other than the two checked below ends with no message to the
					// user.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(ComPayOtherActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						goCommentDialog.show();
						
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(ComPayOtherActivity.this, "支付结果确认中...", Toast.LENGTH_SHORT).show();

						}
					}
				}
				else if(msg.what==userPayWeiXinTag){
					closeLoadingDialog();//微信支付
					if(msg.arg1==1){
						WeiXinPayParameters payParameters=(WeiXinPayParameters) msg.obj;
						// The order id is stored now because the WeChat result returns later
						// through onResume, not through this Handler.
						payOrderId=payParameters.getOrderId();

						PayReq req = new PayReq();
						req.appId = "YOUR_WEIXIN_APP_ID";
						req.partnerId=payParameters.getPartnerId();
						req.prepayId=payParameters.getPrepayId();
						req.nonceStr=payParameters.getNoncestr();
						req.timeStamp=payParameters.getTimestamp();
						req.packageValue = "Sign=WXPay";
						req.sign=payParameters.getSign();

						UIHelper.showToast(ComPayOtherActivity.this, "正在打开微信支付...");
						// Hands the signed request to the WeChat app; success or cancel is later
						// read from app.weixinPayStatus.
						mWxApi.sendReq(req);
					}
					else{
						UIHelper.showToast(ComPayOtherActivity.this, "支付失败");
					}
				}
			}

		};
	}

	/**
	 * 初始化事件监听
	 */
	private void initListener(){

		comPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// targetNum comes from the last valid typed amount, e.g. an empty field sets
				// userInputNum to 0, targetNum to 0, and this toast stops the payment.
				if(targetNum==0||targetNum<0){
					UIHelper.showToast(ComPayOtherActivity.this, "请先输入消费金额");
					return;
				}
				// Recomputes the amounts and refreshes the balance entry right before they are
				// sent.
				getTargetNum();
				payDesc=payDescEdit.getText().toString();
				//跳转支付 判断用户当前支付方式 //1为微信 2为支付宝 3为余额
				if(nowPayType==1){//微信支付
					startWeiXinPay();
				}
				else if(nowPayType==2){
					startZhiFuBaoPay();
				}
				else if(nowPayType==3){
					startYuePay();
				}

			}
		});

		payNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// On non-numeric text userInputNum keeps its previous value, e.g. "12" then "12a"
				// still pays 12.
				String inputNumStr=s.toString().trim();//得到输入的消费值 进行判断
				if(inputNumStr.length()==0){
					userInputNum=0.00f;
					getTargetNum();
				}
				else if(!StringUtil.isNumber(inputNumStr)){
					UIHelper.showToast(ComPayOtherActivity.this, "请输入一个数字");
				}
				else{
					userInputNum=Float.parseFloat(inputNumStr);
					//计算折扣金额
					getTargetNum();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
        });

		//点击加载失败 重新加载
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the retry prompt for the inline loading view while the refresh thread
				// runs.
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				//发新的请求
				new Thread(){
					public void run() {
						Message message=new Message();
						message.what=refreshDataTag;
						try {
							ComPayInfo payInfo=ApiService.getComPayInfo(app,comObj.getComId());
							message.arg1=1;
							message.obj=payInfo;
						} catch (Exception e) {
							e.printStackTrace();
							message.arg1=0;
						}finally{
							handler.sendMessage(message);
						}
					};
				}.start();
			}
		});

		//添加支付方式监听
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type is chosen by display name; the balance entry's name is rewritten by setView
				// and setYuePay, so it never matches the first two and falls to 3.
				PayType payType=payTypeList.get(position);
				String payTypeName=payType.getPayName();
				// The customer message is read here when a payment method is tapped, and read
				// again when the pay button is pressed.
				payDesc=payDescEdit.getText().toString();
				if("微信支付".equals(payTypeName)){
					nowPayType=1;
				}
				else if("支付宝支付".equals(payTypeName)){
					nowPayType=2;
				}
				else{
					nowPayType=3;
				}
			}
		});

	}

	/**
	 * After a load, labels the balance entry with the balance; below 0.10 it is marked inactive,
	 * e.g. 0.05 gives "余额不足,0.05元".
	 */
	private void setView(){
		if(comPayInfo!=null){
			if(comPayInfo.getUserMoney()<0.10)
			{
				payTypeList.get(2).setActive(false);
				payTypeList.get(2).setPayName("余额支付（余额不足,"+comPayInfo.getUserMoney()+"元）");
				payTypeAdapter.notifyDataSetChanged();
			}
			else
			{
				payTypeList.get(2).setActive(true);
				payTypeList.get(2).setPayName("余额支付（"+comPayInfo.getUserMoney()+"元）");
				payTypeAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Compares balance with targetNum on every amount change, e.g. balance 50 and targetNum 80
	 * marks the entry inactive; either branch replaces the amount shown by setView.
	 */
	private void setYuePay(){
		if(comPayInfo==null){//商家支付信息尚未加载
			return;
		}
		if(comPayInfo.getUserMoney()<targetNum){//金额不足
			payTypeList.get(2).setActive(false);
			payTypeList.get(2).setPayName("余额支付（余额不足）");
			payTypeAdapter.notifyDataSetChanged();
		}
		else
		{
			payTypeList.get(2).setActive(true);
			payTypeList.get(2).setPayName("余额支付");
			payTypeAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		// The matching closeLoadingDialog is in the initDataTag branch, which runs on success and
		// failure because the message is sent in finally.
		showLoadingDialog();//页面信息加载  显示加载框
		new Thread(){
			public void run() {
				Message message=new Message();
				message.what=initDataTag;
				try {
					ComPayInfo comPayInfo=ApiService.getComPayInfo(app,comObj.getComId());
					message.arg1=1;
					message.obj=comPayInfo;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1=0;
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}


	/**
	 * No discount is applied: zhekouNum and targetNum both equal the typed amount, e.g. 25.5 gives
	 * 25.5 for each.
	 */
	private void getTargetNum(){
		zhekouNum=userInputNum;
		targetNum=zhekouNum;
		setYuePay();
	}
	/**
	 * 开始微信支付
	 */
	private void startWeiXinPay(){
		// Closed by the userPayWeiXinTag branch, which always receives a message because it is
		// sent in finally.
		super.showLoadingDialog();
		new Thread(){
			@Override
			public void run() {
				Message message=new Message();
				message.what=userPayWeiXinTag;
				try {
					WeiXinPayParameters payParameters=
							ApiService.comWeiXinPayOther(app, comObj.getComId(), zhekouNum+"", targetNum+"", dqjId, dyqNum+"", payDesc, vmoneyNum+"",false,userInputNum+"");
					message.arg1=1;
					message.obj=payParameters;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1=0;
				}finally{
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 开始支付宝支付
	 */
	private void startZhiFuBaoPay()
	{
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message=new Message();
				message.what=userPayZhiFuBaoTag;
				try {
					// Unlike the WeChat and balance calls, this passes the merchant's discount
					// flag from comPayInfo.
					ArrayList<String> strArrayList=ApiService.comAliPayOther(app, comObj.getComId(), 
							zhekouNum+"", targetNum+"", dqjId, dyqNum+"", payDesc, vmoneyNum+"",comPayInfo.isComUseZhekou(),userInputNum+"");
					

					message.arg1=1;
					message.obj=strArrayList;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1=0;
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * 余额支付
	 */
	private void startYuePay()
	{
		super.showLoadingDialog();//使用余额支付
		new Thread(){
			public void run() {
				Message message=new Message();
				message.what=userPayYueTag;
				try {
					// The server reply is the order id, which the userPayYueTag branch stores in
					// payOrderId.
					String orderId=ApiService.comYuePayOther(app, comObj.getComId(), zhekouNum+"", targetNum+"", dqjId, dyqNum+"", payDesc, vmoneyNum+"",false,userInputNum+"");
					message.arg1=1;
					message.obj=orderId;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1=0;
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();//启动线程
	}

	/**
	 * Assigned in initView; the balance entry at index 2 is mutated in place and redrawn via
	 * notifyDataSetChanged.
	 */
	private ArrayList<PayType> payTypeList;
}
