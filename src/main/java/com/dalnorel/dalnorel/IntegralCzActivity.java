/*
 * Lets a logged-in user pick a top-up level and a payment method, then pays through WeChat or
 * Alipay. loadData and the retry click fetch level data on worker threads with
 * AccountServcie.userIntegralCzData and post tagged Messages to handler. The handler fills
 * czLevelArray, refreshes the grid and shows either mainView or the error views. The pay button
 * reads nowPayType and selectCzLevelId and fetches payment parameters off the main thread; the
 * handler then calls mWxApi.sendReq or runs PayTask. The WeChat outcome comes back later through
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
import com.dalnorel.userview.IntegralAccountActivity;
import com.dalnorel.util.PayResult;
import com.dalnorel.util.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class IntegralCzActivity extends SmallLoadingActivity
{

	private AppContext app;

	// 微信API接口实现类
	private IWXAPI mWxApi;

	private View mainView;

	// 加载错误视图和点击后的视图和加载中视图
	private View loadErrorView, loadErrorClickView, loadErrorLoadingView;

	// 充值相关信息
	private TextView czDesc1;

	private TextView czDesc2;

	// 等级的MOdel
	private ArrayList<CzLevel> czLevelArray;

	// 接口获取的Model
	private MoneyCzData moneyCzData;

	// 等级的网格视图
	private MyGridView czLevelGrideView;

	// 等级的列表适配器
	private CzLevelAdapter czLevelGridAdapter;

	// 支付方式相关的试图
	private MyListView payListView;

	// 支付类型的list
	private ArrayList<PayType> payTypeList;

	// 支付方式的列表适配器
	private PayTypeListAdapter payTypeAdapter;

	// 确认支付按钮
	private Button comPayButton;

	// 初始化数据成功的标示
	private final int initDataTag = 17;

	// 刷新数据成功的标示
	private final int refreshDataTag = 293;

	private final int getPayNumTag = 313;

	private final int userPayWeiXinTag = 400;

	private final int userPayZhiFuBaoTag = 401;

	private final int alipayResTag = 4736;

	// 现在的支付类型 1为微信 2为支付宝
	private int nowPayType = 1;

	// 选中的充值等级的ID
	private String selectCzLevelId = "0";

	// 某些操作之后的handler
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.money_cz);

		app = (AppContext) getApplication();

		// The id registered here is the same literal set as request.appId when the PayReq is built
		// in the handler, so the two must be changed together.
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		mWxApi.registerApp("YOUR_WX_APP_ID");

		getIntent();

		// initView must run before initListener, because the listeners attach to views it looks
		// up. initHandler must assign handler before loadData starts the thread that posts to it.
		initView();
		initListener();
		initHandler();
		loadData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// When no user is logged in, the login screen opens and weixinPayStatus is left untouched
		// until a later resume with a logged-in user.
		if (!app.isUserLogin())
		{
			Intent loginIntent = new Intent(this, UserLoginActivity.class);
			startActivity(loginIntent);
			UIHelper.showToast(this, "请先登录.");
		}
		else
		{
			// The WeChat result is not returned to this class directly; it is read from
			// app.weixinPayStatus when the activity resumes. It is reset afterwards so the same
			// result is not reported again on a later resume.
			if (app.weixinPayStatus != AppStatus.weixinPayReset)
			{
				if (app.weixinPayStatus == AppStatus.weixinPaySuccess)
				{
					Intent intent = new Intent(this, IntegralAccountActivity.class);
					startActivity(intent);
					finish();
				}
				else if (app.weixinPayStatus == AppStatus.weixinPayCancel)
				{
					UIHelper.showToast(this, "您取消了支付");
				}
				else
				{
					UIHelper.showToast(this, "支付错误.");
				}
				app.weixinPayStatus = AppStatus.weixinPayReset;
			}
		}
	}

	private void initView()
	{
		mainView = super.findViewById(R.id.cz_info_main_view);
		// 充值等级相关信息
		czLevelGrideView = (MyGridView) super.findViewById(R.id.cz_level_grid_view);
		// The handler later refills this same list with clear and addAll and then calls
		// notifyDataSetChanged, rather than giving the adapter a new list.
		czLevelArray = new ArrayList<CzLevel>();

		System.out.println(czLevelArray.size());
		czLevelGridAdapter = new CzLevelAdapter(this, czLevelArray);
		czLevelGrideView.setAdapter(czLevelGridAdapter);

		((TextView) super.findViewById(R.id.header_com_name)).setText("卡币充值");

		comPayButton = (Button) super.findViewById(R.id.com_pay_button_but);

		// 充值的描述
		czDesc1 = (TextView) super.findViewById(R.id.cz_desc_1);
		czDesc2 = (TextView) super.findViewById(R.id.cz_desc_2);

		loadErrorView = findViewById(R.id.vsh_info_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);

		// 支付列表相关信息
		payListView = (MyListView) super.findViewById(R.id.cz_pay_list_view);
		// The pay list click listener matches these two names to set nowPayType (WeChat gives 1,
		// Alipay gives 2), so renaming either entry breaks payment selection.
		payTypeList = new ArrayList<PayType>();
		PayType payType1 = new PayType();
		payType1.setPayImage("1");
		payType1.setActive(true);
		payType1.setPayName("微信支付");

		PayType payType2 = new PayType();
		payType2.setPayImage("2");
		payType2.setActive(true);
		payType2.setPayName("支付宝支付");

		payTypeList.add(payType1);
		payTypeList.add(payType2);

		payTypeAdapter = new PayTypeListAdapter(this, payTypeList);
		payListView.setAdapter(payTypeAdapter);

		// Row 0 is checked at start to match nowPayType's initial value of 1.
		payListView.setItemChecked(0, true);
	}

	/**
	 * 初始化handler
	 */
	private void initHandler()
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// The initial load closes the loading dialog and toasts on failure, while a
				// refresh only hides the inline loading view. Both paths end by showing either
				// mainView or the error views.
				if (msg.what == initDataTag)
				{
					IntegralCzActivity.super.closeLoadingDialog();
					if (msg.arg1 == 1)
					{
						MoneyCzData result = (MoneyCzData) msg.obj;
						moneyCzData = result;

						czLevelArray.clear();
						// The loaded levels carry their own select flags; setDescText then takes
						// the flagged level to fill the description and selectCzLevelId.
						czLevelArray.addAll(result.getCzLevelArray());
						czLevelGridAdapter.notifyDataSetChanged();
						setDescText();

						mainView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
						loadErrorClickView.setVisibility(View.GONE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
					else
					{
						UIHelper.showToast(IntegralCzActivity.this, "加载失败，请点击屏幕重试");
						mainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}
				else if (msg.what == refreshDataTag)
				{
					loadErrorLoadingView.setVisibility(View.GONE);
					if (msg.arg1 == 1)
					{
						MoneyCzData result = (MoneyCzData) msg.obj;
						moneyCzData = result;

						czLevelArray.clear();
						czLevelArray.addAll(result.getCzLevelArray());
						czLevelGridAdapter.notifyDataSetChanged();

						mainView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
						loadErrorClickView.setVisibility(View.GONE);
						loadErrorLoadingView.setVisibility(View.GONE);

						setDescText();
					}
					else
					{
						mainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}
				else if (msg.what == userPayZhiFuBaoTag)
				{
					IntegralCzActivity.super.closeLoadingDialog();
					if (msg.arg1 == 1)
					{
						final String payParameters = msg.obj.toString();
						// PayTask.pay runs on its own thread and hands its result string back to
						// the handler under alipayResTag, so the payment result is processed on
						// the main thread.
						Thread alipayThread = new Thread()
						{
							public void run()
							{
								// 构造PayTask 对象
								PayTask alipay = new PayTask(IntegralCzActivity.this);
								String result = alipay.pay(payParameters, true);

								Message msg = new Message();
								msg.what = alipayResTag;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};

						alipayThread.start();
					}
					else
					{
						UIHelper.showToast(IntegralCzActivity.this, "支付失败");
					}
				}
				else if (msg.what == alipayResTag)
				{
					PayResult payResult = new PayResult((String) msg.obj);

					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000"))
					{
						Toast.makeText(IntegralCzActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						if (TextUtils.equals(resultStatus, "8000"))
						{
							// A status other than these two ends without any message to the user.
							Toast.makeText(IntegralCzActivity.this, "支付结果确认中...",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if (msg.what == userPayWeiXinTag)
				{
					IntegralCzActivity.super.closeLoadingDialog();
					if (msg.arg1 == 1)
					{
						// 获取支付参数成功后调起微信支付
						WeiXinPayParameters wxPar = (WeiXinPayParameters) msg.obj;
						// The PayReq is built from fields the server returned, with a fixed
						// packageValue. sendReq only opens WeChat; the outcome is picked up in
						// onResume.
						PayReq request = new PayReq();
						request.appId = "YOUR_WX_APP_ID";
						request.partnerId = wxPar.getPartnerId();
						request.prepayId = wxPar.getPrepayId();
						request.nonceStr = wxPar.getNoncestr();
						request.timeStamp = wxPar.getTimestamp();
						request.packageValue = "Sign=WXPay";
						request.sign = wxPar.getSign();

						UIHelper.showToast(IntegralCzActivity.this, "正在打开微信支付...");

						mWxApi.sendReq(request);
					}
					else
					{
						UIHelper.showToast(IntegralCzActivity.this, "支付失败");
					}
				}
			}
		};
	}

	/**
	 * 设置描述文字
	 */
	private void setDescText()
	{
		// Takes the first level whose select flag is set. For example, with flags false, true,
		// false the second level's text and id are used. If no level is flagged, both texts and
		// selectCzLevelId keep their previous values, with the id starting at "0".
		CzLevel selectCzLevel = null;
		for (int i = 0; i < czLevelArray.size(); i++)
		{
			CzLevel curLevel = czLevelArray.get(i);
			if (curLevel.isSelect())
			{
				selectCzLevel = curLevel;
				break;
			}
		}

		if (selectCzLevel != null)
		{
			czDesc1.setText(moneyCzData.getCzSlogan());
			czDesc2.setText(
					"充值" + selectCzLevel.getCzNum() + "元可获得" + selectCzLevel.getIntegral() + "红卡币");

			selectCzLevelId = selectCzLevel.getId();
		}
	}

	private void initListener()
	{
		// 等级的点击事件
		czLevelGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id)
			{
				// Clicking position 1 of three levels sets the flags to false, true, false, and
				// updates czDesc2 and selectCzLevelId from the clicked level.
				for (int i = 0; i < czLevelArray.size(); i++)
				{
					if (i == position)
					{
						czDesc2.setText(
								"充值" + czLevelArray.get(i).getCzNum() + "元可获得" + czLevelArray.get(i).getIntegral() + "红卡币");
						selectCzLevelId = czLevelArray.get(i).getId();
						czLevelArray.get(i).setSelect(true);
					}
					else
					{
						czLevelArray.get(i).setSelect(false);
					}
					czLevelGridAdapter.notifyDataSetChanged();
				}
			}
		});

		// 支付按钮的点击事件
		comPayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Any nowPayType other than 1 or 2 does nothing. selectCzLevelId is sent as it is,
				// including "0" when no level has been flagged.
				if (nowPayType == 1)
				{
					startWeiXinPay();
				}
				else if (nowPayType == 2)
				{
					startZhiFuBaoPay();
				}
			}
		});

		loadErrorClickView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Retry swaps the click view for the inline loading view and refetches under
				// refreshDataTag; the handler sets every view's visibility from the result.
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				Thread loadThread = new Thread()
				{
					public void run()
					{
						Message msg = new Message();
						msg.what = refreshDataTag;
						try
						{
							MoneyCzData result = AccountServcie.userIntegralCzData(app);
							msg.arg1 = 1;
							msg.obj = result;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							msg.arg1 = 0;
						}
						finally
						{
							handler.sendMessage(msg);
						}
					}
				};
				loadThread.start();
			}
		});

		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// This local variable shadows the field, so the field is assigned through
				// IntegralCzActivity.this.
				PayType nowPayType = payTypeList.get(position);
				String name = nowPayType.getPayName();
				if ("微信支付".equals(name))
				{
					IntegralCzActivity.this.nowPayType = 1;
				}
				else if ("支付宝支付".equals(name))
				{
					IntegralCzActivity.this.nowPayType = 2;
				}
			}
		});
	}

	/**
	 * 加载初始化数据
	 */
	private void loadData()
	{
		super.showLoadingDialog();
		Thread loadThread = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				msg.what = initDataTag;
				// The finally block ensures exactly one message is sent whether the fetch succeeds
				// or throws. arg1 is 1 with the result in obj, or 0 on failure.
				try
				{
					MoneyCzData result = AccountServcie.userIntegralCzData(app);
					msg.arg1 = 1;
					msg.obj = result;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.arg1 = 0;
				}
				finally
				{
					handler.sendMessage(msg);
				}
			}
		};
		loadThread.start();
	}

	/**
	 * 点击支付
	 */
	private void startWeiXinPay()
	{
		super.showLoadingDialog();
		Thread payThread = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				msg.what = userPayWeiXinTag;
				try
				{
					// The level id is read on the worker thread when the request is made, and the
					// returned parameters reach the handler under userPayWeiXinTag.
					WeiXinPayParameters result = AccountServcie.integralCzWeiXinPay(IntegralCzActivity.this,
							selectCzLevelId);
					msg.arg1 = 1;
					msg.obj = result;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.arg1 = 0;
				}
				finally
				{
					handler.sendMessage(msg);
				}
			}
		};
		payThread.start();
	}

	private void startZhiFuBaoPay()
	{
		super.showLoadingDialog();
		Thread payThread = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				msg.what = userPayZhiFuBaoTag;
				try
				{
					// The Alipay variant gets a single String from the server, which the handler
					// passes unchanged to PayTask.pay.
					String result = AccountServcie.IntegralCzAliPay(IntegralCzActivity.this,
							selectCzLevelId);
					msg.arg1 = 1;
					msg.obj = result;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.arg1 = 0;
				}
				finally
				{
					handler.sendMessage(msg);
				}
			}
		};
		payThread.start();
	}
}
