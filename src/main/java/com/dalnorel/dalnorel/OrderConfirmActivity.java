/*
 * Shows one order before payment and lets the user pay it from account balance, through WeChat Pay
 * or through Alipay. onResume calls loadData, whose worker thread fetches the order and posts it
 * to handler. That handler fills the goods list and the address block, then calls setOtherInfo for
 * the amounts and needPayNum. The submit button reads isSetAddress, needPayNum and nowPayType to
 * pick a payment path; each path makes its network call on a new thread and posts the outcome to
 * payHandler on the main thread. An address chosen or added on another screen comes back through
 * onActivityResult, is saved on a thread, and setAddressHandler then refreshes the shipping fee
 * and reloads the order.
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
import com.dalnorel.adapter.OrderGoodsListAdapter;
import com.dalnorel.adapter.PayTypeListAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.model.Address;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.model.PayType;
import com.dalnorel.model.WeiXinPayParameters;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;
import com.dalnorel.userview.OrderInfoActivity;
import com.dalnorel.util.PayResult;
import com.dalnorel.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class OrderConfirmActivity extends SmallLoadingActivity {
	
	
	/**
	 * Made visible once an order loads and hidden while loadErrorView shows a load failure.
	 */
	private View mainView;
	
	private Button submitPayButton;
	/*收货地址*/
	private  Button closeButton; //关闭
	private  Button changeAddressButton; //选择收货地址
	
	private  View changeAddressLayout; //选择后的地址布局
	
	//收货地址
	private  TextView addressName;  //收货人
	private  TextView addressPhone; //收货手机号
	private  TextView addressDesc; //收货地址描述
	/*收货地址*/
	
	/*金额显示*/
	//余额
	private  TextView userYuE;
	
	//订单金额
	private  TextView orderPrice;
	//订单其他支付金额
	
	private  TextView orderPriceOther;
	
	//运费
	private TextView orderYunFei;
	
	//当前还需要支付的金额
	private  TextView orderPayNum;
	
	//抵用金额
	private  TextView orderDiYongPrice;
	
	/*金额显示*/
	
	//商品列表
	private  MyListView goodsListView;
	private  ArrayList<Goods> goodsListArrayList;
	private  OrderGoodsListAdapter goodsListAdapter;
	
	//支付方式
	
	private MyListView payListView;
	private ArrayList<PayType> payTypeList;
	private PayTypeListAdapter payTypeAdapter;

	
	/**
	 * All three are created in initHandler, and every worker thread in this class posts its result
	 * to one of them, so view changes happen on the main thread.
	 */
	private Handler handler; //初始化加载
	private Handler payHandler; //支付结果
	private Handler setAddressHandler; //选择地址
	
	/**
	 * Created and registered with app.WX_APPID in onCreate; here it is used only to send the
	 * WeChat PayReq.
	 */
	private IWXAPI mWxApi;
	
	private  AppContext app;
	
	/**
	 * Read from the "order_id" intent extra and passed to every server call and to the address
	 * screens.
	 */
	private  String orderId;
	
	/**
	 * onActivityResult accepts either request code combined with either response code, so the
	 * select and add flows are handled the same way.
	 */
	public static final int ADDRESS_SELECT_REQUEST_CODE=1;
	public static final int ADDRESS_SELECT_RESPONSE_CODE=2;
	
	public static final int ADDRESS_ADD_REQUEST_CODE=11;
	public static final int ADDRESS_ADD_RESPONSE_CODE=22;
	
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	
	//支付类型
	private final int userPayYueTag=393;
	/**
	 * These are the what values payHandler branches on, so each must differ from the others.
	 */
	private final int userPayWeiXinTag=400;
	private final int userPayZhiFuBaoTag=401;
	/**
	 * Marks the message that carries the raw Alipay result string from the pay thread back to
	 * payHandler.
	 */
	private final int alipayResTag=4736;
	
	//地址选择
	public final int SELECT_ADDRESS_MODEL=1; //选择地址
	public final int ADD_ADDRESS_MODEL=2;  //添加地址
	/**
	 * Decides which screen addressChange opens. The load handler sets ADD_ADDRESS_MODEL when the
	 * order has no address and SELECT_ADDRESS_MODEL otherwise, and a returned address also sets
	 * SELECT.
	 */
	private  int nowAddressModel=SELECT_ADDRESS_MODEL;
	
	/**
	 * Starts at 1 to match list item 0 (WeChat Pay), which initView marks as checked.
	 */
	private  int nowPayType=1;   //1 微信支付 2支付宝
	
	/**
	 * The submit button refuses to pay until this is true.
	 */
	private boolean isSetAddress=false;
	
	/**
	 * Stays null until the first successful load, and setOtherInfo, the address-edit click and
	 * setAddressHandler all read it.
	 */
	private GoodsOrder goodsOrder=null;
	
	/**
	 * Written only by setOtherInfo. Above 0 the submit button uses WeChat Pay or Alipay, and at 0
	 * or below it pays from the balance.
	 */
	private float needPayNum=0;//当前实际需要支付的金额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_comfirm);
		
		app=(AppContext)getApplication();
		
		this.mWxApi = WXAPIFactory.createWXAPI(this,app.WX_APPID,true);
		this.mWxApi.registerApp(app.WX_APPID);
		
		// finish() only schedules the close, so the setup below still runs.
		if(!app.isUserLogin()){
			this.finish();
		}
		
		orderId=this.getIntent().getStringExtra("order_id");
		
		// initView must run before initListener because the listeners attach to the views it
		// finds. The handlers exist before loadData first runs, because that happens in onResume,
		// after onCreate.
		initView();
		
		initListener();
		initHandler();
		
	}
	
	/**
	 * Fills the amount views from goodsOrder and sets needPayNum. Balance, the deduction and the
	 * goods price go straight to their views, and the shipping fee and order price are parsed from
	 * strings. The balance first covers the goods price. Whatever is left, plus the shipping fee
	 * and the other charge, minus the deduction, becomes the cash amount.
	 */
	private void setOtherInfo(){
		userYuE.setText(new StringBuilder().append(goodsOrder.getUserMoney()).toString());
		orderDiYongPrice.setText(new StringBuilder("-").append(goodsOrder.getDiyongMoney()).append("元").toString());
		
		float otherPayNum=goodsOrder.getOtherPayNum();
		
		orderPrice.setText(goodsOrder.getOrderPrice());
		if(otherPayNum>0){
			orderPriceOther.setText(new StringBuilder("+").append(otherPayNum).append("元").toString());
		}else{
			orderPriceOther.setText("");
		}
		// Float.parseFloat expects a numeric fee string and throws NumberFormatException on
		// anything else.
		float yunfei=Float.parseFloat(goodsOrder.getYunfei());
		
		// Fees under 0.1 count as free shipping. Above that the fee is shown with its fraction,
		// the same value needPayNum uses.
		if(yunfei<0.1){
			orderYunFei.setText("包邮");
		}else{
			// A fee of 8.0 shows as "8元" and 8.5 shows as "8.5元".
			orderYunFei.setText(new StringBuilder().append(yunfei == (int) yunfei ? String.valueOf((int) yunfei) : String.valueOf(yunfei)).append("元").toString());
		}
		
		//如果余额足够支付订单
		float orderPrice=Float.parseFloat(goodsOrder.getOrderPrice());
		float diyongMoney=goodsOrder.getDiyongMoney();
		// The test is strictly greater. A balance exactly equal to the price takes the else branch
		// with chaJia 0.
		if(goodsOrder.getUserMoney()>orderPrice){
			
			// Example: balance 100, price 80, fee 10, other 5, deduction 3 gives needPayNum 10+5-3
			// = 12.
			needPayNum=(yunfei+otherPayNum)-diyongMoney;
			if(yunfei>0){
				if(otherPayNum>0){
					// The text shows the extra charge after the deduction (5-3 = 2 in the example)
					// and lists the fee separately, while needPayNum includes both.
					orderPayNum.setText(new StringBuilder().append(orderPrice).append("红卡币").append("+").append(otherPayNum-diyongMoney).append("元").append("+").append(yunfei).append("元运费").toString());
				}else{
					orderPayNum.setText(new StringBuilder().append(orderPrice).append("红卡币").append("+").append(yunfei).append("元运费").toString());
				}
			}else{
				if(otherPayNum>0){
					orderPayNum.setText(new StringBuilder().append(orderPrice).append("红卡币").append("+").append(otherPayNum-diyongMoney).append("元").toString());
				}else{
					
					orderPayNum.setText(new StringBuilder().append(orderPrice).append("红卡币").toString());
				}
			}
			
		}else{
			
			//需要多少金额支付的
			float chaJia=orderPrice-goodsOrder.getUserMoney();
			if(yunfei>0){
				// Example: balance 50, price 80, fee 10, other 5, deduction 3 gives chaJia 30,
				// tempNum 40 and needPayNum 40+5-3 = 42.
				float tempNum=chaJia+yunfei;
				needPayNum=(tempNum+otherPayNum)-diyongMoney;
				orderPayNum.setText(new StringBuilder().append(goodsOrder.getUserMoney()).append("红卡币").append("+").append(needPayNum).append("元").toString());
				
			}else{
				//需支付的现金金额
				needPayNum=(chaJia+otherPayNum)-diyongMoney;
				orderPayNum.setText(new StringBuilder().append(goodsOrder.getUserMoney()).append("红卡币").append("+").append(needPayNum).append("元").toString());
				
			}
		}
		
		
	}
	
	

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the order is fetched again after returning from the address
		// screens or from WeChat.
		loadData();
		
		if(!app.isUserLogin()){
			Intent intent=new Intent(this,UserLoginActivity.class);
			startActivity(intent);
			UIHelper.showToast(this, "请先登录.");
			
		}else{
			// The WeChat result is not delivered to this activity; it is read from the shared app
			// field. Resetting it afterwards makes the toast appear only once.
			if(app.weixinPayStatus!=AppStatus.weixinPayReset){
				if(app.weixinPayStatus==AppStatus.weixinPaySuccess){  //微信支付成功
					UIHelper.showToast(this, "购买成功");
					Intent intent=new Intent(this,OrderInfoActivity.class);
					intent.putExtra("order_info", goodsOrder);
					startActivity(intent);
					this.finish();
				}else if(app.weixinPayStatus==AppStatus.weixinPayCancel){ //取消微信支付
					UIHelper.showToast(this, "您取消了支付");
				}else{
					UIHelper.showToast(this, "支付错误.");
				}
				
				app.weixinPayStatus=AppStatus.weixinPayReset;
			}
		}
		
	}
	
	
	
	/**
	 * Each Handler is built with the no-argument constructor on the main thread, so its
	 * handleMessage runs there.
	 */
	private void initHandler() {
		payHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==userPayYueTag){
					OrderConfirmActivity.super.closeLoadingDialog();
					if(msg.arg1==1){
						UIHelper.showToast(OrderConfirmActivity.this, "购买成功");
						Intent intent=new Intent(OrderConfirmActivity.this,OrderInfoActivity.class);
						intent.putExtra("order_info", goodsOrder);
						OrderConfirmActivity.this.startActivity(intent);
						OrderConfirmActivity.this.finish();
					}else{
						UIHelper.showToast(OrderConfirmActivity.this, "购买失败，请退出后重试");
					}
				}else if(msg.what==userPayZhiFuBaoTag){
					OrderConfirmActivity.super.closeLoadingDialog();
					if(msg.arg1==1){
						// On success, obj holds the Alipay order string returned by the server.
						final String payParameters=msg.obj.toString();
						
						// PayTask.pay returns only after the Alipay flow ends, so it runs on its
						// own thread and hands its result back with alipayResTag.
						new Thread() {
							public void run() {
								PayTask alipay = new PayTask(OrderConfirmActivity.this);
								String result = alipay.pay(payParameters, true);

								Message msgRes=new Message();
								msgRes.what=alipayResTag;
								msgRes.obj=result;
								payHandler.sendMessage(msgRes);
							}
						}.start();
						
						
					}else {
						UIHelper.showToast(OrderConfirmActivity.this, "支付失败");
					}
				}else if(msg.what==alipayResTag){
					PayResult payResult = new PayResult((String) msg.obj);

					// 获取交易状态码
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					
					// Status "9000" counts as success and opens the order screen, and "8000" shows
					// a pending toast. Any other status shows nothing; the loading dialog was
					// already closed when the parameters arrived.
					if (TextUtils.equals(resultStatus, "9000")) {
						UIHelper.showToast(OrderConfirmActivity.this, "购买成功");
						Intent intent=new Intent(OrderConfirmActivity.this,OrderInfoActivity.class);
						intent.putExtra("order_info", goodsOrder);
						OrderConfirmActivity.this.startActivity(intent);
						OrderConfirmActivity.this.finish();
						
					} else if(TextUtils.equals(resultStatus, "8000")){
						Toast.makeText(OrderConfirmActivity.this, "支付结果确认中...", Toast.LENGTH_SHORT).show();
					}
					
				}
				else if(msg.what==userPayWeiXinTag){
					OrderConfirmActivity.super.closeLoadingDialog();
					if(msg.arg1==1){
						
						WeiXinPayParameters payParameters=(WeiXinPayParameters)msg.obj;
						
						// The request is filled from the server's signed parameters plus the local
						// app id, with the fixed package value the WeChat SDK takes. The outcome
						// comes back later through weixinPayStatus in onResume.
						PayReq req = new PayReq();
						req.appId=app.WX_APPID;
						req.partnerId=payParameters.getPartnerId();
						req.prepayId=payParameters.getPrepayId();
						req.nonceStr=payParameters.getNoncestr();
						req.timeStamp=payParameters.getTimestamp();
						req.packageValue="Sign=WXPay";
						req.sign=payParameters.getSign();
						
						UIHelper.showToast(OrderConfirmActivity.this,"正在打开微信支付...");
						mWxApi.sendReq(req); 
						
					}else{
						UIHelper.showToast(OrderConfirmActivity.this, "支付失败");
					}
				}
			}
		};
		
		
		setAddressHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// arg1 0 means the address update failed. Then the order is reloaded, so the screen
				// shows the saved address again.
				if(msg.arg1==1){
					isSetAddress=true;
					//重新获取运费
					
					String allYunfei=msg.obj.toString();
					// On success the server's message text is used as the order's new total fee,
					// and setOtherInfo parses it right away.
					goodsOrder.setYunfei(allYunfei);
					
					setOtherInfo();
					//重新获取订单，显示已保存的地址
					loadData();
				
				
					
				}else{
					UIHelper.showToast(OrderConfirmActivity.this, "地址保存失败，请重试");
					loadData();
				}
				
			}
			
		};
		
		// The loading dialog is closed first, whatever the outcome.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				if(msg.arg1==1){
					loadErrorView.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
					goodsOrder=(GoodsOrder)msg.obj;
					// Clearing and refilling the same list object keeps the adapter, which holds
					// that list, in step with the latest order.
					goodsListArrayList.clear();
					
					goodsListArrayList.addAll(goodsOrder.getGoodsList());
					goodsListAdapter.notifyDataSetChanged();
					//检查地址
					if(goodsOrder.isHasAddress()){
						changeAddressLayout.setVisibility(View.VISIBLE);
						Address address=goodsOrder.getOrderAddress();
						
						addressName.setText(address.getAddressName());
						addressPhone.setText(address.getAddressPhone());
						addressDesc.setText(address.getAllAddress());
						changeAddressButton.setText("使用其他地址");
						
						nowAddressModel=SELECT_ADDRESS_MODEL;
						isSetAddress=true;

					}else{
						changeAddressLayout.setVisibility(View.GONE);
						
						changeAddressButton.setText("添加收货地址");
						nowAddressModel=ADD_ADDRESS_MODEL;
						isSetAddress=false;
						
					}
					setOtherInfo();
					
				}else if(msg.arg1==0){
					mainView.setVisibility(View.GONE);
					
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
				}
			}
		};
	}
	
	/**
	 * Fetches the order off the main thread. The finally block always posts the message, so
	 * handler closes the loading dialog whether the call succeeds (arg1 1, obj the order) or
	 * throws (arg1 0).
	 */
	private void loadData(){
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message=new Message();
				
				try{
					GoodsOrder order=ApiService.getUserOrderInfo(app, app.getUserId_2(), app.getUserToken(),orderId);
					message.arg1=1;
					message.obj=order;
				}catch(Exception e){
					e.printStackTrace();
					message.arg1=0;
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	private void initView(){
		
		
		loadErrorView=findViewById(R.id.simple_load_error_view);
		loadErrorClickView=findViewById(R.id.load_error_click_view);
		loadErrorLoadingView=findViewById(R.id.load_error_loading_view);
		
		mainView=super.findViewById(R.id.order_info_main_view);
		
		closeButton=(Button)super.findViewById(R.id.order_confirm_close_but);
		changeAddressButton=(Button)super.findViewById(R.id.order_confirm_change_address_but);
		
		submitPayButton=(Button)super.findViewById(R.id.order_cpnfirm_submit_but);
		
		changeAddressLayout=(View)super.findViewById(R.id.order_confirm_address_layout);
		//收货地址
		addressName=(TextView)super.findViewById(R.id.order_confirm_address_name);
		addressPhone=(TextView)super.findViewById(R.id.order_confirm_address_phone);
		addressDesc=(TextView)super.findViewById(R.id.order_confirm_address_desc);
		
		//金额显示
		userYuE=(TextView)super.findViewById(R.id.order_confirm_yue);
		orderPrice=(TextView)super.findViewById(R.id.order_confirm_order_price);
		orderPriceOther=(TextView)super.findViewById(R.id.order_confirm_order_price_other);
		orderYunFei=(TextView)super.findViewById(R.id.order_confirm_yunfei);
		
		orderPayNum=(TextView)super.findViewById(R.id.order_confirm_pay_num);
		orderDiYongPrice=(TextView)super.findViewById(R.id.order_confirm_diyong);
		
		//商品列表
		goodsListView=(MyListView)super.findViewById(R.id.order_confirm_goods_list);
		goodsListArrayList=new ArrayList<Goods>();
		goodsListAdapter=new OrderGoodsListAdapter(this,goodsListArrayList);
		goodsListView.setAdapter(goodsListAdapter);
		
		//支付方式
		payListView=(MyListView)super.findViewById(R.id.order_pay_list_view);
		payTypeList=new ArrayList<PayType>();
		// Two fixed pay types. The onItemClick listener matches on these exact names, so a rename
		// must change both places.
		PayType p=new PayType();
		PayType p2=new PayType();
		p.setPayImage("1");
		p.setPayName("微信支付");
		p.setActive(true);
		
		
		p2.setPayImage("2");
		p2.setPayName("支付宝支付");
		p2.setActive(true);
		
		payTypeList.add(p);
		payTypeList.add(p2);
		payTypeAdapter=new PayTypeListAdapter(this,payTypeList);
		payListView.setAdapter(payTypeAdapter);
		payListView.setItemChecked(0, true);
		
	}
	/**
	 * Opens the select screen or the add screen, depending on nowAddressModel. Both return through
	 * onActivityResult with the codes above.
	 */
	public void addressChange(){
		if(nowAddressModel==SELECT_ADDRESS_MODEL){
			Intent intent=new Intent(this,SelectAddressActivity.class);
			
			intent.putExtra("order_id", orderId);
			
			startActivityForResult(intent, ADDRESS_SELECT_REQUEST_CODE);
		}else{
			Intent intent=new Intent(this,SelectAddAddressActivity.class);
			
			intent.putExtra("order_id", orderId);
			
			startActivityForResult(intent, ADDRESS_ADD_REQUEST_CODE);
		}
	}
	
	private void initListener() {
		//编辑地址
		changeAddressLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(OrderConfirmActivity.this,OrderUpdateAddressActivity.class);
				intent.putExtra("order_id", orderId);
				
				intent.putExtra("address_id", goodsOrder.getOrderAddress().getAddressId());
				
				startActivity(intent);
			}
		});
		
		
		changeAddressButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				addressChange();
				
				
			}
		});
		
		
		loadErrorClickView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Swaps the retry prompt for the spinner inside the error view before reloading.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				loadData();
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View but) {
				OrderConfirmActivity.this.finish();
			}
		});
		
		submitPayButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View but) {
				if(!isSetAddress){
					UIHelper.showToast(OrderConfirmActivity.this, "请先设置地址");
				}else{
					// A needPayNum of 0 or below, such as when the balance and deduction cover
					// everything, skips the third-party payment and pays from the balance.
					if(needPayNum>0){  //需要支付金额
						if(nowPayType==1){        //微信支付
							startWeiXinPay();
						}else if(nowPayType==2){  //支付宝支付
							startZhiFuBaoPay();
						}
					}else{  //不需要支付金额，余额支付
						OrderConfirmActivity.this.showLoadingDialog();
						new Thread(){
							public void run() {
								Message message=new Message();
								message.what=userPayYueTag;
								try{
									// A false result or an exception both post arg1 0, which shows
									// the failure toast.
									BoolMessage bm=AccountServcie.goodsOrderYuEPay(OrderConfirmActivity.this,orderId);
									if(bm.isBool()){
										message.arg1=1;
									}else{
										message.arg1=0;
									}
								}catch(Exception e){
									e.printStackTrace();
									message.arg1=0;
								}finally{
									payHandler.sendMessage(message);
								}
							};
						}.start();
						
					}
				}
			}
		});
		
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				PayType payType=payTypeList.get(position);
				String payName=payType.getPayName();
				
				// nowPayType keeps its value when a name matches neither string.
				if("微信支付".equals(payName)){
					nowPayType=1;
				}else if("支付宝支付".equals(payName)){
					nowPayType=2;
				}
			}
			
		});
		
		
	}
	
	
	
	
	/**
	 * First step of Alipay: fetch the order string on a thread. payHandler then starts PayTask
	 * with it, or shows a failure toast if the call threw.
	 */
	private void startZhiFuBaoPay(){
		super.showLoadingDialog();
		
		new Thread(){
			public void run() {
				Message message=new Message();
				message.what=userPayZhiFuBaoTag;
				try{
					String payParameters=AccountServcie.goodsOrderAliPay(OrderConfirmActivity.this, orderId);
					message.arg1=1;
					message.obj=payParameters;
				}catch(Exception e){
					e.printStackTrace();
					
					message.arg1=0;
				}finally{
					payHandler.sendMessage(message);
				}
				
			};
		}.start();
	}
	
	/**
	 * First step of WeChat Pay: fetch the signed parameters on a thread. payHandler then builds
	 * and sends the PayReq.
	 */
	private void startWeiXinPay(){
		super.showLoadingDialog();
		
		new Thread(){
			public void run() {
				Message message=new Message();
				message.what=userPayWeiXinTag;
				try{
					WeiXinPayParameters payParameters=AccountServcie.goodsOrderWeiXinPay(OrderConfirmActivity.this, orderId);
					message.arg1=1;
					message.obj=payParameters;
				}catch(Exception e){
					e.printStackTrace();
					
					message.arg1=0;
				}finally{
					payHandler.sendMessage(message);
				}
			};
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The returned address is shown at once, and saving it to the order happens afterwards on
		// a thread.
		if(requestCode==ADDRESS_ADD_REQUEST_CODE||requestCode==ADDRESS_SELECT_REQUEST_CODE){
			if(resultCode==ADDRESS_SELECT_RESPONSE_CODE||resultCode==ADDRESS_ADD_RESPONSE_CODE){
				// Extras are read from data only when the result code matches one of the two
				// response codes.
				final String addressId=data.getStringExtra("address_id");
				String orderPhone=data.getStringExtra("address_phone");
				String orderName=data.getStringExtra("address_name");
				String orderAll=data.getStringExtra("address_all");
				
				changeAddressLayout.setVisibility(View.VISIBLE);
				changeAddressButton.setText("使用其他地址");
				
				nowAddressModel=SELECT_ADDRESS_MODEL;
				
				addressName.setText(orderName);
				addressPhone.setText(orderPhone);
				addressDesc.setText(orderAll);
				
				
				//重新计算运费
				new Thread(){
					public void run() {
						Message message=new Message();
						
						try{
							BoolMessage bm=AccountServcie.updateOrderAddressId(app, addressId, orderId);
							if(bm.isBool()){
								message.arg1=1;
							}else{
								message.arg1=0;
							}
							// The message is attached whatever the outcome, but setAddressHandler
							// reads it as the fee only when arg1 is 1.
							message.obj=bm.getMessage();
						}catch(Exception e){
							e.printStackTrace();
							
							message.arg1=0;
						}finally{
							// The finally block makes sure setAddressHandler always hears back, so
							// a failed save still shows its toast and reloads the order.
							setAddressHandler.sendMessage(message);
						}
						
					};
				}.start();
			}
			
		}
	}
	

}
