/*
 * Drives the account screen: it shows figures that depend on login state, order-count badges, an
 * ad banner and two menus of operations, and it sends each tap to another activity. onCreate finds
 * the views, attaches the listeners and creates the handlers first. It then starts background
 * threads for the ad and for automatic login; the referrer binding starts later from its dialog.
 * Each worker thread posts a Message whose arg1 is 1 on success or 0 after an exception to its own
 * Handler, which updates the views on the main thread. showLoginStatus draws from the User held by
 * AppContext, and it runs again from onResume and after each login or refresh.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.adapter.AccountOperAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.OperType;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.User;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;
import com.dalnorel.userview.CaiWuAccountActivity;
import com.dalnorel.userview.IntegralAccountActivity;
import com.dalnorel.userview.MoneyAccountActivity;
import com.dalnorel.userview.OrderListActivity;
import com.dalnorel.userview.PtOrderListActivity;
import com.dalnorel.userview.VMoneyAccountActivity;
import com.dalnorel.userview.VMoneyContentActivity;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * onCreate must call initHandler before loadAd and autoLogin, because the threads those methods
 * start post to the handlers when they finish.
 */
public class AccountActivity extends SmallLoadingActivity {
	/**
	 * Application-wide state: the login flags, the logged-in User, the id and token, site info and
	 * the cached account ad. Every network call and every redraw here reads from it.
	 */
	private AppContext app;

	// 广告样式
	private View adView;
	private ImageView adImage;
	private Button adCloseButton;

	/**
	 * Share-centre totals. showLoginStatus copies them from the User's share getters as they are,
	 * with no formatting.
	 */
	private TextView TodayGetMoney, allGetMoney, nowMoney, tuiJianUserCount,
			allOrderNum, allOrderMoney;

	private View allShouYiButton, allOrderButton, allPtOrderButton;

	/**
	 * Badges over the regular order buttons. showLoginStatus sets badges 1 to 4 from getOrderNum1
	 * through getOrderNum4.
	 */
	private TextView orderItemNum1, orderItemNum2, orderItemNum3, orderItemNum4,
			orderItemNum5;
	// 拼团订单
	private TextView ptOrderItemNum1, ptOrderItemNum2, ptOrderItemNum3,
			ptOrderItemNum4, ptOrderItemNum5;

	private View friendView;
	private TextView firendNumText, yongJingText;

	private View ewmView;
	private Button howToShareButton;

	/**
	 * Order-status shortcuts. initListener gives button n the value n-1, which is sent as the
	 * now_index extra.
	 */
	private View orderButton1, orderButton2, orderButton3, orderButton4,
			orderButton5;
	// 拼团订单
	private View ptOrderButton1, ptOrderButton2, ptOrderButton3,
			ptOrderButton4, ptOrderButton5;

	/**
	 * Ten grid entries. The order in which they are added, not the order in which they are built,
	 * fixes the positions that the grid click switch relies on.
	 */
	private ArrayList<OperType> operGridArrayList;
	private AccountOperAdapter operGridAdapter;
	private GridView accountGrideView;

	/**
	 * Six list entries. Their positions 0 to 5 must stay in step with both AccountListAdapter
	 * switches and the list click switch.
	 */
	private ArrayList<OperType> operListArrayList;
	private AccountListAdapter operListAdapter;
	private MyListView operListView;

	// 用户登录前后显示的视图
	private View loginAfterView, loginBeforeView;
	private TextView userLoginNameView, userYuEView, userDiYongView;
	private ImageView userImageView;

	private Button settingButton, userLoginButton;

	/**
	 * Receives the ad load result. arg1 1 shows the banner with the cached ad image; any other
	 * value hides it.
	 */
	private Handler handler;
	/**
	 * Receives the auto-login result, with the User in obj when arg1 is 1.
	 */
	private Handler autoLoginHandler;
	/**
	 * Receives the profile refresh result and redraws whatever arg1 holds.
	 */
	private Handler updateUserInfoHandler;

	/**
	 * Created only by initBindDialog, and only once site info is known. isSetFenHongData stops a
	 * second build of the handler and the dialog.
	 */
	private Handler bindHandler;
	private AlertDialog bindUserDialog;
	private boolean isSetFenHongData = false;

	/**
	 * Shown by userBind and dismissed by bindHandler when the bind call returns.
	 */
	ProgressDialog p_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.account);
		app = (AppContext) super.getApplication();
		// The views must be found before listeners are attached and before any handler or
		// showLoginStatus touches them.
		initView();
		initListener();
		initHandler();
		loadAd();
		autoLogin();
		// Builds the bind dialog now if site info is already loaded. Otherwise the list click at
		// position 3 calls this again.
		initBindDialog();
	}

	/**
	 * Builds the referrer-binding dialog at most once. It does nothing when the dialog was already
	 * built or when site info is still null.
	 */
	private void initBindDialog() {
		if (!isSetFenHongData && app.getSiteInfo() != null) {
			isSetFenHongData = true;
			// On success it marks the user as having a referrer locally, so a later tap on list
			// position 3 skips the dialog, and then opens FenHongMoneyCzActivity. A failed
			// StatusMessage shows its own message; an exception in the thread shows a network
			// error.
			bindHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					p_dialog.dismiss();
					if (msg.arg1 == 1) {
						StatusMessage sm = (StatusMessage) msg.obj;
						if (sm.isStatus()) {
							// 绑定成功
							app.getLoginUser().setHasTuiJianRen(true);
							Intent intent = new Intent(AccountActivity.this,
									FenHongMoneyCzActivity.class);
							startActivity(intent);
						} else {
							UIHelper.showToast(AccountActivity.this,
									sm.getMessage());
						}
					} else {
						UIHelper.showToast(AccountActivity.this, "网络连接失败，请重试..");
					}
				}
			};

			View DialogView = LayoutInflater.from(this).inflate(
					R.layout.bind_tuijian_fenhong_dialog, null);
			// Declared final so that the positive-button listener can read the typed value when it
			// is clicked.
			final EditText usernameEdit = (EditText) DialogView
					.findViewById(R.id.user_name_edit);
			bindUserDialog = new AlertDialog.Builder(this)
					.setTitle("请输入推荐人编号/手机号码")
					.setView(DialogView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String username = usernameEdit.getText().toString();
									// Empty input only shows a toast and sends nothing. The
									// standard positive button still closes the dialog, so the
									// user must tap again to retry.
									if (StringUtil.isEmpty(username)) {
										UIHelper.showToast(AccountActivity.this, "请输入推荐人编号/手机号码");
									} else {
										userBind(username);
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									bindUserDialog.dismiss();
								}
							}).create();
		}
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, then calls the bind API off the main
	 * thread with the stored user id and token.
	 */
	private void userBind(final String username) {
		p_dialog = ProgressDialog.show(this, "请等待", "正在进入...", true);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					StatusMessage sm = ApiService.bindTuiJianShareUser(app,
							app.getUserId_2(), app.getUserToken(), username);
					message.obj = sm;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// Sent from finally so that bindHandler always runs and dismisses p_dialog,
					// both after a result and after an exception.
					bindHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Runs only when auto-login is enabled and no user is logged in yet. A screen reached after a
	 * manual login therefore skips this network call.
	 */
	private void autoLogin() {
		// 用户自动登录
		if (app.isUserAutoLogin() && !app.isUserLogin()) {
			changeShowText("正在初始化登录...");
			showLoadingDialog();
			new Thread() {
				@Override
				public void run() {
					Message message = new Message();
					try {
						// Sends the saved id, name and token. The returned User carries either the
						// profile or an error type with error text.
						User user = ApiService.userAutoLogin(app,
								app.getUserId_2(), app.getUserName(),
								app.getUserToken());
						message.obj = user;
						message.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					} finally {
						autoLoginHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Refreshes the user in the background. The return value of ApiService.updateUserInfo is not
	 * read, so the handler redraws from whatever AppContext holds afterwards.
	 */
	private void updateUserInfo() {
		// 页面加载更新用户信息
		if (app.isUserLogin()) {
			changeShowText("正在更新用户数据...");
			showLoadingDialog();
			new Thread() {
				@Override
				public void run() {
					Message message = new Message();
					try {
						ApiService.updateUserInfo(app, app.getUserId_2(),
								app.getUserName(), app.getUserToken());
						message.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					} finally {
						updateUserInfoHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 is 1 only when getUserAccountAd returned without throwing and its result
				// was stored in AppContext.
				if (msg.arg1 == 1) {
					adView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							app.getUserAccountAd().getImageUrl(), adImage,
							app.getOptions());
				} else {
					adView.setVisibility(View.GONE);
				}
			}
		};
		updateUserInfoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closes the loading dialog and redraws whatever arg1 holds. It also updates the
				// cart indicator through MainActivity.
				closeLoadingDialog();
				showLoginStatus();
				MainActivity.setCartMessage();
				ImageLoader.getInstance().displayImage(
						app.getLoginUser().getUserImageUrl(), userImageView,
						app.getOptions2());
			}
		};
		autoLoginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				if (msg.arg1 == 1) {
					User user = (User) msg.obj;
					if (user.isError()) {
						// Error type -2 is handled as an expired login: AppContext is told through
						// userLoginTimeOut, and the login screen opens. Any other error only shows
						// its error text.
						if (user.getErrorType() == -2) {
							UIHelper.showToast(AccountActivity.this,
									"登录超时，请重新登录..");
							app.userLoginTimeOut();
							Intent intent = new Intent(AccountActivity.this,
									UserLoginActivity.class);
							startActivity(intent);
						} else {
							UIHelper.showToast(AccountActivity.this,
									user.getErrorInfo());
						}
					} else {
						// The user must be saved first, because showLoginStatus reads the user
						// from AppContext, not from the message.
						app.saveUserInfo(user);
						showLoginStatus();
						MainActivity.setCartMessage();
						String imagePath = user.getUserImageUrl();
						ImageLoader.getInstance().displayImage(imagePath,
								userImageView, app.getOptions2());
					}
				} else {
					UIHelper.showToast(AccountActivity.this, "网络连接失败..");
				}
			}
		};
	}

	/**
	 * Fetches the ad only while AppContext holds none. The banner stays hidden until the handler
	 * reports success, so a failed fetch leaves it hidden.
	 */
	private void loadAd() {
		// 获取广告
		if (app.getUserAccountAd() == null) {
			adView.setVisibility(View.GONE);
			new Thread() {
				@Override
				public void run() {
					Message message = new Message();
					try {
						app.setUserAccountAd(ApiService.getUserAccountAd(app));
						message.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					} finally {
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		// Redraws on every return to this screen, then refreshes from the server when a user is
		// logged in. The first redraw shows the cached values at once, and the refresh replaces
		// them when it completes.
		super.onResume();
		showLoginStatus();
		if (app.isUserLogin()) {
			updateUserInfo();
		}
	}

	/**
	 * Switches between the two header views by login state. When a User is present it copies that
	 * user's fields into the views.
	 */
	private void showLoginStatus() {
		if (app.isUserLogin()) {
			loginBeforeView.setVisibility(View.GONE);
			loginAfterView.setVisibility(View.VISIBLE);
			User temp = app.getLoginUser();
			if (temp != null) {
				TodayGetMoney.setText(temp.getShareTodayMoney());
				allGetMoney.setText(temp.getShareAllMoney());
				nowMoney.setText(temp.getShareNowMoney());
				tuiJianUserCount.setText(temp.getShareTjNum());
				allOrderNum.setText(temp.getShareOrderAllNum());
				allOrderMoney.setText(temp.getShareOrderAllPrice());

				// 登录显示
				userLoginNameView.setText(temp.getUserName());
				// Int values are turned into text with + "" because TextView.setText(int) would
				// treat the number as a string resource id.
				userYuEView.setText(temp.getUserIntegral() + "");
				userDiYongView.setText(temp.getUserTuiJianMa());

				firendNumText.setText(temp.getFxUserCount() + "");
				yongJingText.setText(temp.getFxIntegral() + "");

				String imagePath = temp.getUserImageUrl();

				// 订单状态显示数字
				orderItemNum1.setVisibility(temp.getOrderNum1() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getOrderNum1() > 0) {
					orderItemNum1.setText(temp.getOrderNum1() + "");
				}
				orderItemNum2.setVisibility(temp.getOrderNum2() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getOrderNum2() > 0) {
					orderItemNum2.setText(temp.getOrderNum2() + "");
				}
				orderItemNum3.setVisibility(temp.getOrderNum3() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getOrderNum3() > 0) {
					orderItemNum3.setText(temp.getOrderNum3() + "");
				}
				orderItemNum4.setVisibility(temp.getOrderNum4() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getOrderNum4() > 0) {
					orderItemNum4.setText(temp.getOrderNum4() + "");
				}
				ImageLoader.getInstance().displayImage(imagePath, userImageView,
						app.getOptions2());
				ptOrderItemNum1.setVisibility(temp.getPtOrderNum1() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getPtOrderNum1() > 0) {
					ptOrderItemNum1.setText(temp.getPtOrderNum1() + "");
				}
				ptOrderItemNum2.setVisibility(temp.getPtOrderNum2() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getPtOrderNum2() > 0) {
					ptOrderItemNum2.setText(temp.getPtOrderNum2() + "");
				}
				ptOrderItemNum3.setVisibility(temp.getPtOrderNum3() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getPtOrderNum3() > 0) {
					ptOrderItemNum3.setText(temp.getPtOrderNum3() + "");
				}
				ptOrderItemNum4.setVisibility(temp.getPtOrderNum4() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getPtOrderNum4() > 0) {
					ptOrderItemNum4.setText(temp.getPtOrderNum4() + "");
				}
				ptOrderItemNum5.setVisibility(temp.getPtOrderNum5() > 0 ? View.VISIBLE : View.GONE);
				if (temp.getPtOrderNum5() > 0) {
					ptOrderItemNum5.setText(temp.getPtOrderNum5() + "");
				}
				// Rebuilds the list rows, because their subtitles show the balance and points of
				// the current User.
				operListAdapter.notifyDataSetChanged();
			}
		} else {
			loginBeforeView.setVisibility(View.VISIBLE);
			loginAfterView.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// 分销中心相关显示
		TodayGetMoney = (TextView) findViewById(R.id.today_get_num);
		allGetMoney = (TextView) findViewById(R.id.all_get_money);
		nowMoney = (TextView) findViewById(R.id.now_share_money);
		tuiJianUserCount = (TextView) findViewById(R.id.tuiguang_user_num);
		allOrderNum = (TextView) findViewById(R.id.all_order_num);
		allOrderMoney = (TextView) findViewById(R.id.all_order_money);
		allShouYiButton = findViewById(R.id.share_center_but);
		howToShareButton = (Button) findViewById(R.id.how_to_share_button);
		allOrderButton = findViewById(R.id.all_order_list_but);
		orderItemNum1 = (TextView) findViewById(R.id.order_item_num_1);
		orderItemNum2 = (TextView) findViewById(R.id.order_item_num_2);
		orderItemNum3 = (TextView) findViewById(R.id.order_item_num_3);
		orderItemNum4 = (TextView) findViewById(R.id.order_item_num_4);
		orderItemNum5 = (TextView) findViewById(R.id.order_item_num_5);
		// Badges start hidden; showLoginStatus shows each only while its count is positive.
		orderItemNum1.setVisibility(View.GONE);
		orderItemNum2.setVisibility(View.GONE);
		orderItemNum3.setVisibility(View.GONE);
		orderItemNum4.setVisibility(View.GONE);
		orderItemNum5.setVisibility(View.GONE);
		orderButton1 = findViewById(R.id.account_order_but_1);
		orderButton2 = findViewById(R.id.account_order_but_2);
		orderButton3 = findViewById(R.id.account_order_but_3);
		orderButton4 = findViewById(R.id.account_order_but_4);
		orderButton5 = findViewById(R.id.account_order_but_5);

		// 拼团订单
		allPtOrderButton = findViewById(R.id.all_pt_order_list_but);
		ptOrderItemNum1 = (TextView) findViewById(R.id.pt_order_item_num_1);
		ptOrderItemNum2 = (TextView) findViewById(R.id.pt_order_item_num_2);
		ptOrderItemNum3 = (TextView) findViewById(R.id.pt_order_item_num_3);
		ptOrderItemNum4 = (TextView) findViewById(R.id.pt_order_item_num_4);
		ptOrderItemNum5 = (TextView) findViewById(R.id.pt_order_item_num_5);
		ptOrderItemNum1.setVisibility(View.GONE);
		ptOrderItemNum2.setVisibility(View.GONE);
		ptOrderItemNum3.setVisibility(View.GONE);
		ptOrderItemNum4.setVisibility(View.GONE);
		ptOrderItemNum5.setVisibility(View.GONE);
		ptOrderButton1 = findViewById(R.id.account_pt_order_but_1);
		ptOrderButton2 = findViewById(R.id.account_pt_order_but_2);
		ptOrderButton3 = findViewById(R.id.account_pt_order_but_3);
		ptOrderButton4 = findViewById(R.id.account_pt_order_but_4);
		ptOrderButton5 = findViewById(R.id.account_pt_order_but_5);

		loginBeforeView = findViewById(R.id.user_login_before_view);

		userImageView = (ImageView) findViewById(R.id.login_after_logo);
		userLoginNameView = (TextView) findViewById(R.id.login_after_name);
		userYuEView = (TextView) findViewById(R.id.login_after_yue);
		userDiYongView = (TextView) findViewById(R.id.login_after_diyong);
		loginAfterView = findViewById(R.id.user_login_after_view);

		firendNumText = (TextView) findViewById(R.id.account_my_fireend_num);
		yongJingText = (TextView) findViewById(R.id.account_my_yongjing);

		// 广告样式
		adView = findViewById(R.id.user_account_ad_view);
		adImage = (ImageView) findViewById(R.id.user_account_ad_image);
		adCloseButton = (Button) findViewById(R.id.user_account_ad_close);

		// 设置与登录按钮
		settingButton = (Button) findViewById(R.id.setting_button);
		userLoginButton = (Button) findViewById(R.id.account_user_login);

		accountGrideView = (GridView) findViewById(R.id.account_grid_view);
		operGridArrayList = new ArrayList<OperType>();
		OperType ot1 = new OperType();
		OperType ot2 = new OperType();
		OperType ot3 = new OperType();
		OperType ot4 = new OperType();
		OperType ot5 = new OperType();
		OperType ot6 = new OperType();
		OperType ot7 = new OperType();
		OperType ot8 = new OperType();
		OperType ot9 = new OperType();
		OperType ot10 = new OperType();
		ot1.setOperName("每日签到");
		ot2.setOperName("酒店订房");
		ot3.setOperName("卡券提取");
		ot4.setOperName("卡币商城");
		ot5.setOperName("我的收藏");
		ot6.setOperName("金币明细");
		ot7.setOperName("消费账单");
		ot8.setOperName("余额明细");
		ot9.setOperName("我的抵用券");
		ot10.setOperName("卡券列表");

		// Added in the order ot1, ot4, ot3, ot2, then ot5 to ot10. So ot4 sits at position 1, ot3
		// at 2 and ot2 at 3, which is the mapping the grid click switch uses.
		operGridArrayList.add(ot1);
		operGridArrayList.add(ot4);
		operGridArrayList.add(ot3);
		operGridArrayList.add(ot2);
		operGridArrayList.add(ot5);
		operGridArrayList.add(ot6);
		operGridArrayList.add(ot7);
		operGridArrayList.add(ot8);
		operGridArrayList.add(ot9);
		operGridArrayList.add(ot10);

		operGridAdapter = new AccountOperAdapter(this, operGridArrayList);
		accountGrideView.setAdapter(operGridAdapter);

		// 用户信息列表
		operListView = (MyListView) findViewById(R.id.account_oper_list);
		operListArrayList = new ArrayList<OperType>();
		OperType or1 = new OperType();
		OperType or2 = new OperType();
		OperType or3 = new OperType();
		OperType or4 = new OperType();
		OperType or5 = new OperType();
		OperType or6 = new OperType();
		or1.setOperName("基本信息");
		or1.setSubTitle("");

		or4.setOperName("线下余额充值");
		or4.setSubTitle("");
		or5.setOperName("红卡币充值");
		or5.setSubTitle("");
		or6.setOperName("商城余额充值");
		or6.setSubTitle("");

		or2.setOperName("卡币明细");
		or2.setSubTitle("");
		or3.setOperName("收货地址");
		or3.setSubTitle("");

		// Added as or1, or4, or5, or6, or2, or3. Positions 1 to 3 are therefore the three recharge
		// entries, or2 is at 4 and or3 is at 5.
		operListArrayList.add(or1);
		operListArrayList.add(or4);
		operListArrayList.add(or5);
		operListArrayList.add(or6);
		operListArrayList.add(or2);
		operListArrayList.add(or3);

		// The adapter reads operListArrayList directly, so later changes to the list show after
		// notifyDataSetChanged.
		operListAdapter = new AccountListAdapter();
		operListView.setAdapter(operListAdapter);

		// 分销中心
		ewmView = super.findViewById(R.id.user_account_ewm);
		ewmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountActivity.this,
						MyEwmActivity.class);
				startActivity(intent);
			}
		});
		friendView = super.findViewById(R.id.account_my_firend_view);
		friendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountActivity.this,
						MyFenXiaoUserActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initListener() {
		// 分销中心按钮
		allShouYiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountActivity.this,
						FenHongCenterActivity.class);
				startActivity(intent);
			}
		});
		// The all-orders button and the first status button both send index 0.
		allOrderButton.setOnClickListener(new OrderClickListener(0));
		orderButton1.setOnClickListener(new OrderClickListener(0));
		orderButton2.setOnClickListener(new OrderClickListener(1));
		orderButton3.setOnClickListener(new OrderClickListener(2));
		orderButton4.setOnClickListener(new OrderClickListener(3));
		orderButton5.setOnClickListener(new OrderClickListener(4));
		// The group-buy order buttons follow the same scheme: button n sends n-1, and the all
		// button sends 0.
		allPtOrderButton.setOnClickListener(new PtOrderClickListener(0));
		ptOrderButton1.setOnClickListener(new PtOrderClickListener(0));
		ptOrderButton2.setOnClickListener(new PtOrderClickListener(1));
		ptOrderButton3.setOnClickListener(new PtOrderClickListener(2));
		ptOrderButton4.setOnClickListener(new PtOrderClickListener(3));
		ptOrderButton5.setOnClickListener(new PtOrderClickListener(4));

		howToShareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountActivity.this,
						AdActivity.class);
				String goUrl = "http://www.shop.example/mobile/h5.php";
				intent.putExtra("url", goUrl);
				startActivity(intent);
			}
		});

		// 广告点击事件
		adImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The target type picks the destination. 1 opens GoodsInfoActivity with goods_id,
				// 2 opens ComInfoActivity with comId, 3 shows a toast, and 4 opens the ad's URL in
				// AdActivity. Any other value does nothing.
				int targetType = app.getUserAccountAd().getTargetType();
				if (targetType == 1) {
					// 商品详细
					String targetId = app.getUserAccountAd().getTargetId();
					Intent intent = new Intent(AccountActivity.this,
							GoodsInfoActivity.class);
					intent.putExtra("goods_id", targetId);
					startActivity(intent);
				} else if (targetType == 2) {
					// 商家详细
					String targetId = app.getUserAccountAd().getTargetId();
					Intent intent = new Intent(AccountActivity.this,
							ComInfoActivity.class);
					intent.putExtra("comId", targetId);
					startActivity(intent);
				} else if (targetType == 3) {
					UIHelper.showToast(AccountActivity.this, "套餐类型暂未开放");
				} else if (targetType == 4) {
					// 跳转网页
					String goUrl = app.getUserAccountAd().getGoUrl();
					Intent intent = new Intent(AccountActivity.this,
							AdActivity.class);
					intent.putExtra("url", goUrl);
					startActivity(intent);
				}
			}
		});

		adCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the banner only on this screen; the cached ad in AppContext is kept.
				adView.setVisibility(View.GONE);
			}
		});

		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		userLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
			}
		});

		// 跳转用户修改信息页面
		userImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountActivity.this,
						UserInfoActivity.class);
				startActivity(intent);
			}
		});

		accountGrideView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position,
					long id) {
				// Every grid item needs a login. A tap while logged out opens the login screen
				// instead.
				if (!app.isUserLogin()) {
					UIHelper.showToast(AccountActivity.this, "请先登录.");
					Intent intent = new Intent(AccountActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				} else {
					// Positions 3, 8 and 9 only show a toast. The other positions open their
					// activity.
					switch (position) {
					case 0:
						// 每日签到
						Intent intent = new Intent(AccountActivity.this,
								VMoneyContentActivity.class);
						startActivity(intent);
						break;
					case 1:
						// 卡币商城
						Intent intent2 = new Intent(AccountActivity.this,
								CenterGoodsListActivity.class);
						startActivity(intent2);
						break;
					case 2:
						// 卡券提取
						Intent intent3 = new Intent(AccountActivity.this,
								KaQuanTiQuActivity.class);
						startActivity(intent3);
						break;
					case 3:
						UIHelper.showToast(AccountActivity.this, "即将开放，敬请期待");
						break;
					case 4:
						// 我的收藏
						Intent intent6 = new Intent(AccountActivity.this,
								CollectionGoodsActivity.class);
						startActivity(intent6);
						break;
					case 5:
						// 金币明细
						Intent intent4 = new Intent(AccountActivity.this,
								VMoneyAccountActivity.class);
						startActivity(intent4);
						break;
					case 6:
						// 消费记录 、财务
						Intent intent8 = new Intent(AccountActivity.this,
								CaiWuAccountActivity.class);
						startActivity(intent8);
						break;
					case 7:
						// 余额记录
						Intent intent9 = new Intent(AccountActivity.this,
								MoneyAccountActivity.class);
						startActivity(intent9);
						break;
					case 8:
						UIHelper.showToast(AccountActivity.this, "即将开放，敬请期待");
						break;
					case 9:
						UIHelper.showToast(AccountActivity.this, "即将开放，敬请期待");
						break;
					}
				}
			}
		});

		operListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Every list item needs a login, as in the grid.
				if (!app.isUserLogin()) {
					UIHelper.showToast(AccountActivity.this, "请先登录.");
					Intent intent = new Intent(AccountActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				} else {
					switch (position) {
					case 0:
						// 基本信息
						Intent INTENT = new Intent(AccountActivity.this,
								UserInfoActivity.class);
						startActivity(INTENT);
						break;
					case 1:
						// 线下充值
						Intent intent = new Intent(AccountActivity.this,
								MoneyCzActivity.class);
						startActivity(intent);
						break;
					case 2:
						// 红卡币充值
						Intent intent2 = new Intent(AccountActivity.this,
								IntegralCzActivity.class);
						startActivity(intent2);
						break;
					case 3:
						// Repeats the outer login check, so this inner branch runs only while a
						// user is logged in.
						if (!app.isUserLogin()) {
							UIHelper.showToast(AccountActivity.this, "请先登录.");
							Intent intent3 = new Intent(AccountActivity.this,
									UserLoginActivity.class);
							startActivity(intent3);
						} else {
							// The referrer dialog is shown only when both referrer flags are false
							// and site info requires a referrer. In every other case the recharge
							// screen opens directly.
							if (!app.getLoginUser().isHasTuiJianRen() && !app.getLoginUser().isHasTuiJianRen2()) {
								if (app.getSiteInfo().isNeedTuiJian()) {
									// Called again here in case site info was still null during
									// onCreate, so that bindUserDialog is built before show.
									initBindDialog();
									bindUserDialog.show();
								} else {
									Intent intent5 = new Intent(AccountActivity.this,
											FenHongMoneyCzActivity.class);
									startActivity(intent5);
								}
							} else {
								Intent intent5 = new Intent(AccountActivity.this,
										FenHongMoneyCzActivity.class);
								startActivity(intent5);
							}
						}
						break;
					case 4:
						// 卡币账单
						Intent intent7 = new Intent(AccountActivity.this,
								IntegralAccountActivity.class);
						startActivity(intent7);
						break;
					case 5:
						// 收货地址
						Intent intent8 = new Intent(AccountActivity.this,
								UserAddressActivity.class);
						startActivity(intent8);
						break;
					}
				}
			}
		});
	}

	/**
	 * Draws the operation list. It inflates a new cell on each call, picks the icon by position
	 * and, while logged in, fills the subtitles for positions 1 to 3.
	 */
	private class AccountListAdapter extends BaseAdapter {
		public int getCount() {
			return operListArrayList.size();
		}

		public Object getItem(int position) {
			return operListArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View arg1, ViewGroup arg2) {
			View view = View.inflate(AccountActivity.this,
					R.layout.account_oper_cell, null);

			TextView operName = (TextView) view
					.findViewById(R.id.account_item_text);

			ImageView operImage = (ImageView) view
					.findViewById(R.id.account_oper_image);
			switch (position) {
			case 0:
				operImage.setBackgroundResource(R.drawable.account_oper_info);
				break;
			case 1:
				operImage.setBackgroundResource(R.drawable.com_account_oper_3);
				break;
			case 2:
				operImage.setBackgroundResource(R.drawable.money_gray);
				break;
			case 3:
				operImage.setBackgroundResource(R.drawable.com_account_oper_3);
				break;
			case 4:
				operImage.setBackgroundResource(R.drawable.account_oper_caiwu);
				break;
			case 5:
				operImage.setBackgroundResource(R.drawable.center_address);
				break;
			}

			OperType ot = operListArrayList.get(position);
			operName.setText(ot.getOperName());
			TextView operSubName = (TextView) view
					.findViewById(R.id.account_item_sub_text);

			// While logged out every subtitle is left as the layout gives it. With user money 50,
			// for example, position 1 shows the amount 50 followed by its label.
			if (app.isUserLogin()) {
				if (position == 1) {
					operSubName.setText("￥"
							+ app.getLoginUser().getUserMoney() + "元，(到店消费)");
				} else if (position == 2) {
					operSubName.setText(app.getLoginUser().getUserIntegral() + "红卡币，(卡币商城)");
				}
				else if (position == 3) {
					operSubName.setText("(分红会场)");
				}
			}
			return view;
		}
	}

	/**
	 * Holds the order index given at construction and sends it to OrderListActivity as now_index.
	 * A logged-out user is sent to the login screen instead.
	 */
	private class OrderClickListener implements OnClickListener {
		private int nowIndex = 0;

		public OrderClickListener(int nowIndex) {
			this.nowIndex = nowIndex;
		}

		@Override
		public void onClick(View arg0) {
			if (!app.isUserLogin()) {
				UIHelper.showToast(AccountActivity.this, "请先登录.");
				Intent intent = new Intent(AccountActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
			} else {
				// 用户订单
				Intent intent = new Intent(AccountActivity.this,
						OrderListActivity.class);
				intent.putExtra("now_index", nowIndex);
				startActivity(intent);
			}
		}
	}

	/**
	 * Works like OrderClickListener but opens PtOrderListActivity with the same now_index extra.
	 */
	private class PtOrderClickListener implements OnClickListener {
		private int nowIndex = 0;

		public PtOrderClickListener(int nowIndex) {
			this.nowIndex = nowIndex;
		}

		@Override
		public void onClick(View arg0) {
			if (!app.isUserLogin()) {
				UIHelper.showToast(AccountActivity.this, "请先登录.");
				Intent intent = new Intent(AccountActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
			} else {
				// 拼团订单
				Intent intent = new Intent(AccountActivity.this,
						PtOrderListActivity.class);
				intent.putExtra("now_index", nowIndex);
				startActivity(intent);
			}
		}
	}
}
