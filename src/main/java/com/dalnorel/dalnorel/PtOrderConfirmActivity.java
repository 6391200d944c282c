/*
 * Shows one order, fetched by the id passed in, and lets the user set or change its delivery
 * address, pick WeChat Pay or Alipay and start paying. Each network call runs on its own
 * background thread and posts a Message to one of three Handlers: handler for loading the order,
 * setAddressHandler for saving an address and payHandler for both payment flows. Those handlers
 * update the views on the main thread and share state through goodsOrder, isSetAddress,
 * nowAddressModel and nowPayType. onResume reloads the order every time and reports a WeChat pay
 * result kept on the application object. Alipay takes two steps: the server returns the order
 * string, then PayTask runs on another thread and posts its result back to payHandler.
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
import com.dalnorel.adapter.PayTypeListAdapter;
import com.dalnorel.adapter.PtOrderGoodsListAdapter;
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
import com.dalnorel.userview.PtOrderItemInfoActivity;
import com.dalnorel.util.PayResult;
import com.dalnorel.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * Extends SmallLoadingActivity, whose showLoadingDialog and closeLoadingDialog bracket each
 * background request here; every reply handler closes the dialog before it looks at the result.
 */
public class PtOrderConfirmActivity extends SmallLoadingActivity {

	private AppContext app;
	private Handler handler;
	/**
	 * Read once from the "order_id" extra and passed to every server call and to each address
	 * screen opened from here.
	 */
	private String orderId;
	/**
	 * Receives both the server replies that carry payment parameters and the raw Alipay SDK
	 * result; msg.what picks the branch and arg1 of 1 means the request succeeded.
	 */
	private Handler payHandler;
	// 未登录或无网络时候的布局
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private View mainView;

	private Button closeButton;
	private Button changeAddressButton;
	private Button submitPayButton;

	// 地址栏视图
	private View changeAddressLayout;
	// 地址栏文本视图
	private TextView addressName;
	private TextView addressPhone;
	private TextView addressDesc;
	// 其他信息项
	private TextView orderPayNum;

	private MyListView goodsListView; // 商品列表
	private ArrayList<Goods> goodsListArrayList; // 商品数据
	private PtOrderGoodsListAdapter goodsListAdapter; // 适配器

	// 支付列表信息
	private MyListView payListView;
	private ArrayList<PayType> payTypeList;
	private PayTypeListAdapter payTypeAdapter;

	// 用于调用微信支付的API
	private IWXAPI mWxApi;

	private Handler setAddressHandler;

	// 用户付款方式
	private final int userPayYueTag = 393;
	private final int userPayWeiXinTag = 400;
	private final int userPayZhiFuBaoTag = 401;
	private final int alipayResTag = 0x1280;

	/**
	 * onActivityResult accepts either request code paired with either response code, so these four
	 * values must stay in step with the address screens.
	 */
	public static final int ADDRESS_SELECT_RESPONSE_CODE = 2;
	public static final int ADDRESS_SELECT_REQUEST_CODE = 1;
	public static final int ADDRESS_ADD_REQUEST_CODE = 11;
	public static final int ADDRESS_ADD_RESPONSE_CODE = 22;
	/**
	 * Decides whether addressChange opens the address picker or the add-address screen.
	 */
	public final int SELECT_ADDRESS_MODEL = 1; // 可选择地址模式
	public final int ADD_ADDRESS_MODEL = 2; // 仅可添加地址模式

	private int nowAddressModel = SELECT_ADDRESS_MODEL; // 当前地址模式为选择
	/**
	 * 1 means WeChat and 2 means Alipay; only the pay list click listener changes it, by comparing
	 * display names.
	 */
	private int nowPayType = 1; // 当前支付方式为1，微信
	/**
	 * Gate for the submit button; set from the server's isHasAddress on each load and set again
	 * after a successful address save.
	 */
	private boolean isSetAddress = false; // 是否设置了邮寄地址

	/**
	 * Null until the first successful load, so the click and success paths that call
	 * goodsOrder.getOrderId or getOrderAddress depend on that load having finished.
	 */
	private GoodsOrder goodsOrder = null;
	private float needPayNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pt_order_comfirm);
		app = (AppContext) this.getApplication();
		// 初始化微信api
		mWxApi = WXAPIFactory.createWXAPI(this, app.WX_APPID, true);
		mWxApi.registerApp(app.WX_APPID);
		// finish() does not return from onCreate, so the setup below still runs before the
		// activity closes.
		if (!app.isUserLogin()) {
			finish();
		}
		Intent intent1 = this.getIntent();
		orderId = intent1.getStringExtra("order_id");
		// initView must come before initListener, because the listeners attach to views found
		// there; initHandler runs before onResume, whose loadData posts to handler.
		initView();
		initListener();
		initHandler();
	}

	/**
	 * 首先设置订单内的其他信息
	 */
	private void setOtherInfo() {
		// 得到最初支付金额
		float payNum = Float.parseFloat(this.goodsOrder.getOrderPrice());
		orderPayNum.setText(payNum + "元");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 首先刷新页面数据
		this.loadData();
		if (!app.isUserLogin()) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);

			UIHelper.showToast(this, "请先登录.");
		} else {
			// The status is read from the shared AppContext and put back to weixinPayReset after
			// one toast, so each WeChat result is shown only once.
			if (app.weixinPayStatus != AppStatus.weixinPayReset) {
				// 0成功展示支付成功的界面
				// -1错误可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。
				// -2用户取消无需处理。发生场景：用户不支付了，点击取消，返回APP。
				if (app.weixinPayStatus == AppStatus.weixinPaySuccess) {
					UIHelper.showToast(this, "购买成功");
					Intent intent = new Intent(this,
							PtOrderItemInfoActivity.class);
					intent.putExtra("order_id", goodsOrder.getOrderId());
					startActivity(intent);
					finish();
				} else if (app.weixinPayStatus == AppStatus.weixinPayCancel) {
					UIHelper.showToast(this, "您取消了支付");
				} else {
					UIHelper.showToast(this, "支付错误.");
				}
				app.weixinPayStatus = AppStatus.weixinPayReset;
			}
		}
	}

	private void initHandler() {
		// Created without a Looper inside onCreate, so this and the other two handlers run on the
		// main thread and may touch views.
		payHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == userPayYueTag) {
					// 关闭Loading动画
					PtOrderConfirmActivity.super.closeLoadingDialog();
					if (msg.arg1 == 1) {
						UIHelper.showToast(PtOrderConfirmActivity.this, "购买成功");
						Intent intent = new Intent(PtOrderConfirmActivity.this,
								PtOrderItemInfoActivity.class);
						intent.putExtra("order_id", goodsOrder.getOrderId());
						startActivity(intent);
						finish();
					} else {
						UIHelper.showToast(PtOrderConfirmActivity.this,
								"购买失败，请退出后重试");
					}
				} else if (msg.what == userPayZhiFuBaoTag) {
					// PayTask.pay blocks until Alipay returns, so it runs on a new thread; the raw
					// result string comes back to this handler under alipayResTag.
					PtOrderConfirmActivity.super.closeLoadingDialog();
					if (msg.arg1 == 1) {
						final String payParameters = msg.obj.toString();
						Thread t = new Thread() {
							public void run() {
								PayTask alipay = new PayTask(
										PtOrderConfirmActivity.this);
								String result = alipay.pay(payParameters, true);
								Message msgRes = new Message();
								msgRes.what = alipayResTag;
								msgRes.obj = result;
								payHandler.sendMessage(msgRes);
							}
						};
						t.start();
					} else {
						UIHelper.showToast(PtOrderConfirmActivity.this, "支付失败");
					}
				} else if (msg.what == alipayResTag) {
					// PayResult parses the raw SDK string, and only its result status decides the
					// branch below.
					PayResult payResult = new PayResult((String) msg.obj);

					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						// 进入前台
						UIHelper.showToast(PtOrderConfirmActivity.this, "购买成功");
						Intent intent = new Intent(PtOrderConfirmActivity.this,
								PtOrderItemInfoActivity.class);
						intent.putExtra("order_id", goodsOrder.getOrderId());
						startActivity(intent);
						finish();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(PtOrderConfirmActivity.this,
									"支付结果确认中...", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

						}
					}
				} else if (msg.what == userPayWeiXinTag) {
					// 关闭Loading动画
					PtOrderConfirmActivity.super.closeLoadingDialog();
					// Builds the PayReq from the server's parameters, with packageValue fixed to
					// "Sign=WXPay". sendReq only hands off to WeChat, and the outcome is picked up
					// later in onResume.
					if (msg.arg1 == 1) {
						WeiXinPayParameters payParameters = (WeiXinPayParameters) msg.obj;
						PayReq req = new PayReq();
						req.appId = app.WX_APPID;
						req.partnerId = payParameters.getPartnerId();
						req.prepayId = payParameters.getPrepayId();
						req.nonceStr = payParameters.getNoncestr();
						req.timeStamp = payParameters.getTimestamp();
						req.packageValue = "Sign=WXPay";
						req.sign = payParameters.getSign();

						UIHelper.showToast(PtOrderConfirmActivity.this,
								"正在打开微信支付...");
						mWxApi.sendReq(req);
					} else {
						UIHelper.showToast(PtOrderConfirmActivity.this, "支付失败");
					}
				}
			}
		};
		// On success, arg1 is 1 and obj holds the freight text that the server returned for the
		// new address.
		setAddressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On failure the order is reloaded, so the screen shows the saved address again.
				if (msg.arg1 == 1) {
					// 标记为已经设置了地址
					isSetAddress = true;
					// 运费信息
					String allYunfei = msg.obj.toString();
					// The freight is stored only on the in-memory order; the loadData call below
					// then replaces goodsOrder with a fresh copy from the server.
					goodsOrder.setYunfei(allYunfei);
					setOtherInfo();
					// 重新获取订单，显示已保存的地址
					loadData();
				} else {
					UIHelper.showToast(PtOrderConfirmActivity.this, "地址保存失败，请重试");
					// 重新获取订单，显示已保存的地址
					loadData();
				}
			}
		};
		// arg1 of 1 carries the loaded GoodsOrder; arg1 of 0 swaps in the error view with its
		// retry link showing.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				PtOrderConfirmActivity.this.closeLoadingDialog();
				if (msg.arg1 == 1) {
					loadErrorView.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
					// 得到数据并设置
					goodsOrder = (GoodsOrder) msg.obj;
					// 填充列表
					goodsListArrayList.clear();
					goodsListArrayList.addAll(goodsOrder.getGoodsList());
					goodsListAdapter.notifyDataSetChanged();
					// 判断能否选择地址
					if (goodsOrder.isHasAddress()) {
						// 显示地址框
						changeAddressLayout.setVisibility(View.VISIBLE);
						// 设置地址框中信息
						Address address = goodsOrder.getOrderAddress();
						addressName.setText(address.getAddressName());
						addressPhone.setText(address.getAddressPhone());
						addressDesc.setText(address.getAllAddress());
						changeAddressButton.setText("使用其他地址");
						// 设置当前地址操作模式
						nowAddressModel = SELECT_ADDRESS_MODEL;
						isSetAddress = true;
					} else {
						changeAddressLayout.setVisibility(View.GONE);
						changeAddressButton.setText("添加收货地址");
						nowAddressModel = ADD_ADDRESS_MODEL;
						isSetAddress = false;
					}
					setOtherInfo();
				} else if (msg.arg1 == 0) {
					mainView.setVisibility(View.GONE);
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * The finally block always posts a message, even when the request throws, so the loading
	 * dialog always closes; on failure obj stays null and arg1 is 0.
	 */
	private void loadData() {
		// 显示Loading动画
		PtOrderConfirmActivity.super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					GoodsOrder goodsOrderRes = ApiService
							.getUserPtOrderInfo(app, app.getUserId_2(),
									app.getUserToken(), orderId);
					msg.arg1 = 1;
					msg.obj = goodsOrderRes;
				} catch (Exception e) {
					msg.arg1 = 0;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 初始化界面内容
	 */
	private void initView() {
		loadErrorView = (View) findViewById(R.id.simple_load_error_view);
		loadErrorClickView = (View) findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = (View) findViewById(R.id.load_error_loading_view);

		mainView = (View) super.findViewById(R.id.order_info_main_view);

		closeButton = (Button) super.findViewById(R.id.order_confirm_close_but);
		changeAddressButton = (Button) super
				.findViewById(R.id.order_confirm_change_address_but);
		submitPayButton = (Button) super
				.findViewById(R.id.order_cpnfirm_submit_but);

		changeAddressLayout = (View) super
				.findViewById(R.id.order_confirm_address_layout);
		addressName = (TextView) super
				.findViewById(R.id.order_confirm_address_name);
		addressPhone = (TextView) super
				.findViewById(R.id.order_confirm_address_phone);
		addressDesc = (TextView) super
				.findViewById(R.id.order_confirm_address_desc);

		orderPayNum = (TextView) super.findViewById(R.id.order_confirm_pay_num);

		// 初始化商品列表
		goodsListView = (MyListView) super
				.findViewById(R.id.order_confirm_goods_list);
		goodsListArrayList = new ArrayList<Goods>();
		goodsListAdapter = new PtOrderGoodsListAdapter(this, goodsListArrayList);
		goodsListView.setAdapter(goodsListAdapter);

		// 初始化支付列表信息
		payListView = (MyListView) super.findViewById(R.id.order_pay_list_view);
		payTypeList = new ArrayList<PayType>();
		// 添加微信支付
		PayType payType = new PayType();
		payType.setPayImage("1");
		payType.setPayName("微信支付");
		payType.setActive(true);
		PayType payType2 = new PayType();
		payType2.setPayImage("2");
		payType2.setPayName("支付宝支付");
		payType2.setActive(true);
		payTypeList.add(payType);
		payTypeList.add(payType2);
		payTypeAdapter = new PayTypeListAdapter(this, payTypeList);
		payListView.setAdapter(payTypeAdapter);

		payListView.setItemChecked(0, true);
	}

	/**
	 * 地址修改事件
	 */
	public void addressChange() {
		// The mode comes from the last order load or the last address result, so the first click
		// before any load uses the default SELECT_ADDRESS_MODEL.
		if (nowAddressModel == SELECT_ADDRESS_MODEL) {
			Intent intent101 = new Intent(this, PtSelectAddressActivity.class);
			intent101.putExtra("order_id", orderId);
			startActivityForResult(intent101, ADDRESS_SELECT_REQUEST_CODE);
		} else {
			Intent intent102 = new Intent(this,
					PtSelectAddAddressActivity.class);
			intent102.putExtra("order_id", orderId);
			startActivityForResult(intent102, ADDRESS_ADD_REQUEST_CODE);
		}
	}

	private void initListener() {

		// Opens the screen that edits the current address without waiting for a result; the reload
		// in onResume shows any change made there.
		changeAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PtOrderConfirmActivity.this,
						PtOrderUpdateAddressActivity.class);
				intent.putExtra("order_id", orderId);
				intent.putExtra("address_id", goodsOrder.getOrderAddress()
						.getAddressId());
				startActivity(intent);
			}
		});
		// 修改地址
		changeAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addressChange();
			}
		});

		// 重新加载数据
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shows the spinner and hides the retry link while the reload runs; handler
				// switches the views again when the reply arrives.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				loadData();
			}
		});

		// 退出
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 提交
		submitPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 首先看是否设置了邮寄地址
				if (!isSetAddress) {
					UIHelper.showToast(PtOrderConfirmActivity.this, "请先设置地址");
				} else {
					// 微信支付
					if (nowPayType == 1) {
						startWeiXinPay();
					} else if (nowPayType == 2) {
						startZhiFuBaoPay();
					}
				}
			}
		});

		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The choice is mapped by display name, so renaming a PayType in initView
						// needs the same change here.
						PayType payType = payTypeList.get(arg2);
						String payName = payType.getPayName();
						if ("微信支付".equals(payName)) {
							nowPayType = 1;
						} else if ("支付宝支付".equals(payName)) {
							nowPayType = 2;
						}
					}
				});
	}

	/**
	 * 进行支付宝支付
	 */
	private void startZhiFuBaoPay() {
		// 显示Loading动画
		PtOrderConfirmActivity.super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = userPayZhiFuBaoTag;
				try {
					String res = AccountServcie.goodsPtOrderAliPay(
							PtOrderConfirmActivity.this, orderId);
					msg.arg1 = 1;
					msg.obj = res;
				} catch (Exception e) {
					msg.arg1 = 0;
					e.printStackTrace();
				} finally {
					payHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * First WeChat step: the server returns the prepay parameters, and payHandler builds the
	 * PayReq from them.
	 */
	private void startWeiXinPay() {
		// 显示Loading动画
		PtOrderConfirmActivity.super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = userPayWeiXinTag;
				try {
					WeiXinPayParameters payParameters = AccountServcie
							.goodsPtOrderWeiXinPay(PtOrderConfirmActivity.this,
									orderId);
					msg.arg1 = 1;
					msg.obj = payParameters;
				} catch (Exception e) {
					msg.arg1 = 0;
					e.printStackTrace();
				} finally {
					payHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any pairing of the two request codes with the two response codes is handled; for
		// example, an add request that returns ADDRESS_SELECT_RESPONSE_CODE still updates the
		// address. data is read without a null check.
		if ((requestCode == ADDRESS_ADD_REQUEST_CODE || requestCode == ADDRESS_SELECT_REQUEST_CODE)
				&& (resultCode == ADDRESS_ADD_RESPONSE_CODE || resultCode == ADDRESS_SELECT_RESPONSE_CODE)) {

			// Declared final so the background thread below can read it.
			final String addressId = data.getStringExtra("address_id");
			String addressPhone = data.getStringExtra("address_phone");
			String addressName = data.getStringExtra("address_name");
			String addressAll = data.getStringExtra("address_all");

			// 显示地址框
			changeAddressLayout.setVisibility(View.VISIBLE);
			changeAddressButton.setText("使用其他地址");
			// 设置当前地址操作模式
			nowAddressModel = SELECT_ADDRESS_MODEL;
			// 设置地址框中信息
			this.addressName.setText(addressName);
			this.addressPhone.setText(addressPhone);
			this.addressDesc.setText(addressAll);
			// 已经选择了地址，现在传送到服务器并得到运费信息
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {

						BoolMessage boolMessage = AccountServcie
								.updatePtOrderAddressId(app, addressId, orderId);
						// BoolMessage's message is passed on in both cases, but setAddressHandler
						// reads it as freight only when arg1 is 1.
						msg.arg1 = boolMessage.isBool() ? 1 : 0;
						msg.obj = boolMessage.getMessage();
					} catch (Exception e) {
						msg.arg1 = 0;
						e.printStackTrace();
					} finally {
						setAddressHandler.sendMessage(msg);
					}
				}
			}.start();

		}

	}

}
