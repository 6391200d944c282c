/*
 * Shows the signed-in user's shopping cart and lets them select, edit, delete, favourite, re-spec
 * and order its items. Every server call runs on a new Thread and posts a Message to a Handler
 * made in initHandler; arg1 carries the outcome (1 success, 0 failure, 2 login timeout where
 * caught). Both the price list (CartAdapter) and the edit list (EditCartAdapter) read the same
 * goodsList, and selection lives in each Goods' select flag, which the select-all box and
 * updateTotal also use. A sliding panel (firstView/secondView), tied to nowOpenDialogIndex, picks
 * main and sub specifications for one item before submitBuyProAction sends them.
 */
package com.dalnorel.dalnorel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorel.adapter.SkuAdapter;
import com.dalnorel.adapter.SkuAdapter.onItemClickListener;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsBuyPro;
import com.dalnorel.model.UserCart;
import com.dalnorel.net.GoodsService;
import com.dalnorel.net.UserService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 用户购物车
 */
@SuppressLint("NewApi")
public class UserCartActivity extends SmallLoadingActivity {

	/**
	 * 普通状态 编辑状态
	 */
	private static int NORMAL_MODEL = 1, EDIT_MODEL = 2;

	/** 数据处理 Handler */
	private Handler submitHandler, changeNumHandler, removeGoodsHandler,
			moveToCollectHandler, changeBuyProHandler, checkNumHandler;

	/** 购物车列表适配器 */
	private CartAdapter adapter;

	/** 编辑购物车列表适配器 */
	private EditCartAdapter editAdapter;

	/** 购物车ListView */
	private ListView listView;

	/** 编辑购物车ListView */
	private ListView editListView;

	/** 购物车商品列表 */
	private ArrayList<Goods> goodsList;

	/** 正常模式下编辑按钮 */
	private Button toEditModelButton;

	/** 编辑模式下完成按钮 */
	private Button toNormalModelButton;

	/** 正常模式下提交订单按钮 */
	private Button submitButton;

	/** 编辑模式下删除按钮 */
	private Button delButton;

	/** 编辑模式下移动到收藏夹按钮 */
	private Button removeToFavorite;

	/** 当前模式 */
	private int nowModel = NORMAL_MODEL;

	/** 应用程序 */
	private AppContext app;

	/** 当前用户购物车信息 */
	private UserCart userCart;

	/** 购物车商品总计 */
	private TextView selectedGoodsTotalPrice;

	/** 购物车全选控件 */
	private CheckBox selectAllCheckBox;

	/** 正常模式下全选值 */
	private boolean isCheckedAllNormal = false;

	/** 编辑模式下全选值 */
	private boolean isCheckedAllEdit = false;

	/** 购物车总信息 */
	private LinearLayout cartSumInfo;

	/** 主视图 */
	private View mainView;

	/** 错误重新加载信息 */
	private View loadErrorView, loadErrorClickView, loadErrorLoadingView;

	/** 购物车为空及未登录提示页面 */
	private View emptyCart, cartNoLogin;

	/** 购物车为空时的跳转按钮 */
	private Button emptyCartGoShopping, emptyCartGoCollect;

	/** 购物车主视图 */
	private View mainCart;

	// ----------------------------------

	/** 界面高度 */
	private int fHeight, sHeight;

	/** 是否可关闭 */
	private boolean isClose = false;

	/** 当前打开Dialog对应的位置 */
	private int nowOpenDialogIndex = -1;

	/** 第一个界面 */
	private RelativeLayout firstView;

	/** 第二个界面 */
	private RelativeLayout secondView;

	/** 关闭界面按钮 */
	private Button dlalogCloseButton;

	/** 加入购物车按钮 */
	private Button addToCartButtonDialog;

	/** 立刻购买按钮 */
	private Button buyNowButtonDialog;

	EditText goodsNumber;
	ImageButton subBut, plusBut;
	/**
	 * Divider shown in the spec panel only when the open item has main spec options; see
	 * setGoodsProView.
	 */
	private ImageView skuViewSubLine;
	private ImageView tvSkuGoodsImage;
	private TextView skuMainProNameText;
	private TextView skuSubProNameText;

	/**
	 * Spec grids fed by SkuAdapter; setGoodsProView fills them for the item whose panel is open.
	 */
	GridView gvMainProGridView;
	GridView gvSubProGridView;
	/**
	 * The SkuAdapters built in initView hold these exact list objects, so they are cleared and
	 * refilled in place, never reassigned, or the grids would keep showing the old lists.
	 */
	ArrayList<GoodsBuyPro> mainProList;
	ArrayList<GoodsBuyPro> subProList;

	SkuAdapter skuMainProAdapter;
	SkuAdapter skuSubProAdapter;

	/**
	 * In the spec panel tvSkuName carries the selection prompt or the chosen spec with its stock
	 * count, and tvSkuStock carries the price line.
	 */
	private TextView tvSkuGoodsName;
	TextView tvSkuName;
	TextView tvSkuStock;

	/**
	 * initView must run before initListener, because initListener attaches listeners to the views
	 * initView looks up. The Handlers are built here on the main thread, so their handleMessage
	 * calls run where views may be touched.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		super.setContentView(R.layout.cart);
		initView();
		initHandler();
		initListener();
	}

	/**
	 * Runs on every return to this screen, so the cart is reloaded each time, not only after
	 * onCreate. For a signed-in user, checkNumHandler later decides whether the empty view or the
	 * cart list is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (app.isUserLogin() == false) {// 用户未登录
			cartNoLogin.setVisibility(View.VISIBLE);
			emptyCart.setVisibility(View.GONE);
			mainCart.setVisibility(View.GONE);
		} else {// 用户已经登录
			cartNoLogin.setVisibility(View.GONE);
			initData(true);
		}
	}

	/**
	 * Handlers created without a Looper bind to the calling thread's Looper, here the main thread.
	 * Worker threads only build a Message and send it, and all view updates happen in these
	 * handleMessage methods.
	 */
	private void initHandler() {
		// 提交订单Handler
		submitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 提交成功
				if (msg.arg1 == 1) {
					// The BoolMessage's text from submitCartOrder is passed to
					// OrderConfirmActivity as the order id.
					BoolMessage bm = (BoolMessage) msg.obj;
					String orderId = bm.getMessage();
					Intent intent = new Intent(UserCartActivity.this,
							OrderConfirmActivity.class);
					intent.putExtra("order_id", orderId);
					startActivity(intent);
				} else if (msg.arg1 == 0) {
					// 提交失败,服务器错误
					UserCartActivity.super.showToast("生成订单失败，请稍后重试");
				} else {
					// 登陆超时
					UserCartActivity.super.showToast("登录超时,请重新登陆后重试");
				}
			}
		};

		// 改变购物车商品数量handler
		changeNumHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only success refreshes the cart badge through MainActivity. Any other code does
				// nothing, so the number already written into the Goods and shown in the lists
				// stays as the user set it.
				if (1 == msg.arg1) {// 修改成功
					MainActivity.setCartMessage();
				} else if (msg.arg1 == 0) {// 修改失败,服务器错误

				} else {// 返回码错误

				}
			}
		};

		// 将商品移动到收藏夹
		moveToCollectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closes the loading dialog that the favourites click opened, before the outcome
				// is handled. On success the cart reloads so moved items drop out of both lists.
				UserCartActivity.super.closeLoadingDialog();
				if (1 == msg.arg1) {
					UserCartActivity.super.showToast("移植到收藏夹成功");
					initData(false);
				} else if (msg.arg1 == 0) {
					UserCartActivity.super.loadErrorDialog();
				} else if (2 == msg.arg1) {
					UserCartActivity.super.showToast("登录超时");
				}
			}
		};

		// 改变购物车商品的规格数据
		changeBuyProHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// obj is set only when the service call returned, so with arg1 2 bm is null; it is
				// read only in the arg1 0 branch, where it holds the server's message.
				BoolMessage bm = (BoolMessage) msg.obj;
				if (msg.arg1 == 1) {
					// A full reload fetches the item's new spec, description and price from the
					// server instead of patching the local Goods.
					initData(true);
				} else if (msg.arg1 == 0) {
					showToast(bm.getMessage());
				} else {
					showToast("登录超时,请重新登陆后重试");
				}
			}
		};

		// 删除购物车中的商品
		removeGoodsHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Mirrors moveToCollectHandler: the dialog opened by the delete click is closed
				// first, and success reloads the cart.
				UserCartActivity.super.closeLoadingDialog();
				if (1 == msg.arg1) {
					UserCartActivity.super.showToast("删除成功");
					// 重新加载购物车数据,刷新列表
					initData(false);
				} else if (msg.arg1 == 0) {
					UserCartActivity.super.loadErrorDialog();
				} else if (2 == msg.arg1) {
					UserCartActivity.super.showToast("登录超时");
				}
			}
		};

		// 购物车数据加载处理
		this.checkNumHandler = new Handler() {
			// Handles the result of initData. Success stores the cart, updates the app-wide count
			// and refills goodsList. Failure hides the cart and shows the error view with its
			// retry area.
			public void handleMessage(Message msg) {
				UserCartActivity.super.closeLoadingDialog();
				if (msg.arg1 == 1) {
					loadErrorView.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
					UserCart userCart = (UserCart) msg.obj;
					UserCartActivity.this.userCart = userCart;
					// The count is stored in AppContext before MainActivity.setCartMessage is
					// called.
					app.setCartGoodsNumber(userCart.getCartNum());
					MainActivity.setCartMessage();
					// Refilled in place because both adapters and getSelectedGoodsList read this
					// same list object. The Goods are new objects from the server, so selection
					// flags are whatever those objects carry.
					goodsList.clear();
					goodsList.addAll(userCart.getGoodsList());
					// A successful load with no items shows the empty-cart view instead of the
					// list.
					if (goodsList.size() == 0) {
						emptyCart.setVisibility(View.VISIBLE);
						mainCart.setVisibility(View.GONE);
					} else {
						mainCart.setVisibility(View.VISIBLE);
						emptyCart.setVisibility(View.GONE);
					}
					// 刷新列表
					adapter.notifyDataSetChanged();
					editAdapter.notifyDataSetChanged();
					// 下部统计数据处理
					updateTotal();

				} else {// 服务器错误
					// Shows the click-to-retry view, not the progress bar; the retry listener in
					// initListener swaps them.
					mainView.setVisibility(View.GONE);
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
				}
			};
		};
	}

	/**
	 * Looks up every view and creates the backing lists and adapters. goodsList, mainProList and
	 * subProList are created before the adapters that read them, so getCount never sees a null
	 * list.
	 */
	private void initView() {
		goodsNumber = ((EditText) super
				.findViewById(R.id.buy_view_goods_number));
		subBut = ((ImageButton) super.findViewById(R.id.buy_view_num_sub));
		plusBut = ((ImageButton) super.findViewById(R.id.buy_view_num_plus));

		this.skuViewSubLine = ((ImageView) findViewById(R.id.sku_view_sub_line));
		this.tvSkuGoodsImage = ((ImageView) findViewById(R.id.iv_pic));
		this.skuMainProNameText = ((TextView) findViewById(R.id.main_buy_pro_name));
		this.skuSubProNameText = ((TextView) findViewById(R.id.sub_buy_pro_name));

		this.firstView = ((RelativeLayout) findViewById(R.id.first_view));
		this.secondView = ((RelativeLayout) findViewById(R.id.second_view));
		this.dlalogCloseButton = ((Button) findViewById(R.id.dialog_close_button));
		this.addToCartButtonDialog = ((Button) findViewById(R.id.add_cart_button));
		this.buyNowButtonDialog = ((Button) findViewById(R.id.buy_now_button));

		// Measures firstView's height once after its first layout, then removes the listener so
		// later layouts don't overwrite it. fHeight stays 0 until that first layout.
		this.firstView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						fHeight = firstView.getHeight();
						firstView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
		// Setting any click listener makes firstView clickable, so taps on its empty area are
		// consumed by it.
		this.firstView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		// sHeight is the distance secondView slides in the show and hide animations.
		this.secondView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						sHeight = secondView.getHeight();
						secondView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
		// Closing only plays the hide animation; choices already made in the panel stay on the
		// Goods but are not sent.
		this.dlalogCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initHiddenAnim();
			}
		});
		// 确认规格按钮,属性没有选择完整时提示选择规格
		this.addToCartButtonDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks apply only while a panel is open. If the item has sub options and no
				// main id is chosen ("0"), or the chosen main option has sub options but no sub id
				// is chosen, the user is prompted and nothing is sent. Otherwise the panel hides
				// and the change is submitted.
				if (nowOpenDialogIndex != -1) {
					Goods goods = goodsList.get(nowOpenDialogIndex);
					if (goods.getSubProList().size() > 0) {
						if (goods.mainBuyProId.equals("0")) {
							showToast("请选择商品规格");
							return;
						} else {
							// mainProList holds the open item's main options, so nowBuyMainIndex
							// indexes into it.
							GoodsBuyPro buyPro = mainProList
									.get(goods.nowBuyMainIndex);
							if (buyPro.getSubProArray().size() > 0
									&& goods.subBuyProId.equals("0")) {
								showToast("请选择商品规格");
								return;
							}
						}
					}
					initHiddenAnim();
					submitBuyProAction();// 购物车修改商品规格
				}
			}
		});
		this.buyNowButtonDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the goods detail page for the open item instead of ordering from here.
				if (nowOpenDialogIndex != -1) {
					Goods goods = goodsList.get(nowOpenDialogIndex);
					initHiddenAnim();
					// 打开商品信息
					Intent intent = new Intent(UserCartActivity.this,
							GoodsInfoActivity.class);
					intent.putExtra("goods_id", goods.getId());
					startActivity(intent);
				}
			}
		});
		this.gvMainProGridView = ((GridView) findViewById(R.id.gv_main_pro));
		this.gvSubProGridView = ((GridView) findViewById(R.id.gv_sub_pro));

		this.tvSkuGoodsName = ((TextView) findViewById(R.id.tv_name));
		this.tvSkuName = ((TextView) findViewById(R.id.tv_sku));
		this.tvSkuStock = ((TextView) findViewById(R.id.tv_sku_stock));

		this.mainProList = new ArrayList<GoodsBuyPro>();
		this.subProList = new ArrayList<GoodsBuyPro>();

		this.skuMainProAdapter = new SkuAdapter(mainProList, UserCartActivity.this);
		this.gvMainProGridView.setAdapter(skuMainProAdapter);

		this.skuSubProAdapter = new SkuAdapter(subProList, UserCartActivity.this);
		this.gvSubProGridView.setAdapter(skuSubProAdapter);

		// ---------------------------------

		// 主视图
		this.mainView = super.findViewById(R.id.cart_main_view);
		// 加载失败视图
		this.loadErrorView = findViewById(R.id.simple_load_error_view);
		// 加载失败时点击视图
		this.loadErrorClickView = findViewById(R.id.load_error_click_view);
		// 加载失败进度条
		this.loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		// 购物车为空视图
		this.emptyCart = super.findViewById(R.id.empty_cart);
		// 用户未登录视图
		this.cartNoLogin = super.findViewById(R.id.cart_no_login);
		// Hidden until onResume checks the login state.
		this.cartNoLogin.setVisibility(View.GONE);
		// 购物车主视图
		this.mainCart = super.findViewById(R.id.cart_main);
		// 购物车为空跳转视图
		this.emptyCartGoShopping = (Button) super
				.findViewById(R.id.empty_cart_go_shopping);
		this.emptyCartGoCollect = (Button) super
				.findViewById(R.id.empty_cart_go_collect);
		// 购物车视图
		this.listView = (ListView) super.findViewById(R.id.cart_list_view);
		// 购物车编辑列表视图
		this.editListView = (ListView) super.findViewById(R.id.cart_edit_list_view);
		this.goodsList = new ArrayList<Goods>();
		// 编辑按钮
		this.toEditModelButton = (Button) super.findViewById(R.id.change_to_edit_model);
		// 完成按钮
		this.toNormalModelButton = (Button) super.findViewById(R.id.change_to_normal_model);
		// 提交按钮
		this.submitButton = (Button) super.findViewById(R.id.cart_submit);
		// 删除按钮
		this.delButton = (Button) super.findViewById(R.id.cart_del);
		// 移动到收藏夹按钮
		this.removeToFavorite = (Button) super.findViewById(R.id.remove_to_favorite);
		// 总计视图
		this.cartSumInfo = (LinearLayout) super.findViewById(R.id.cart_sum_info);
		// 适配器
		this.adapter = new CartAdapter();
		// Both lists are attached now and stay attached. modelChange only toggles which one is
		// visible.
		this.listView.setAdapter(this.adapter);
		// 编辑适配器
		this.editAdapter = new EditCartAdapter();
		this.editListView.setAdapter(this.editAdapter);
		// 全选
		this.selectAllCheckBox = (CheckBox) super.findViewById(R.id.select_all);
		// 商品总额
		this.selectedGoodsTotalPrice = (TextView) super
				.findViewById(R.id.cart_goods_total_price);
	}

	/**
	 * sku定制处理
	 */
	private void submitBuyProAction() {
		// Sends the open item's chosen main and sub spec ids for its cart entry. The Goods is
		// taken on the UI thread before the worker starts, so the thread works on that item even
		// if the panel later opens another.
		if (this.nowOpenDialogIndex == -1)
			return;
		final Goods goods = this.goodsList.get(this.nowOpenDialogIndex);

		new Thread() {// 提交规格修改

			@Override
			public void run() {
				Message message = new Message();
				try {
					BoolMessage bm = UserService.changeGoodsBuyPro(
							UserCartActivity.this, goods.getCartId(),
							goods.getMainBuyProId(), goods.getSubBuyProId());
					// bool true maps to 1 and false to 0, and any exception maps to 2, which
					// changeBuyProHandler reports as a login timeout.
					if (bm.isBool()) {
						message.arg1 = 1;
					} else {
						message.arg1 = 0;
					}
					message.obj = bm;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 2;
				} finally {
					// 发送消息
					changeBuyProHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 加载网络数据
	 * 
	 * @param isChangeModel
	 */
	private void initData(final boolean isChangeModel) {
		// Shows the loading dialog. checkNumHandler closes it on every path, and the send in
		// finally makes sure a message always arrives, even after an exception.
		super.showLoadingDialog();
		new Thread() {
			public void run() {
				Message message = new Message();
				UserCart userCart;
				try {
					userCart = GoodsService
							.getUserCartData(UserCartActivity.this);
					message.arg1 = 1;
					message.obj = userCart;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					checkNumHandler.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * 更新购物车数据统计
	 */
	public void updateTotal() {
		// 红卡币总价
		float totalPrice = 0;
		// 人民币总价
		float totalRmbPrice = 0;
		// Sums only selected goods by pay type: type 0 adds shop price times number, type 2 adds
		// the cash price times number, and type 1 adds both. Other types add nothing. Example: A
		// type 0 at 12.5 × 2 and B type 1 at 3 plus 4.25 cash × 1 give 28 and 4.25.
		ArrayList<Goods> list = getSelectedGoodsList();
		for (int i = 0; i < list.size(); i++) {
			Goods goods = list.get(i);
			int payType = goods.getPayType(); // 支付类型
			int number = goods.getNumber();
			if (goods.isSelect() == true) {
				// 纯红卡币
				if (payType == 0) {
					totalPrice += goods.getShopPrice() * number;
				} else if (payType == 1) {// 混合类型
					totalPrice += goods.getShopPrice() * number;
					totalRmbPrice += goods.getNeedPayNum() * number;
				} else if (payType == 2) {// 纯现金
					totalRmbPrice += goods.getNeedPayNum() * number;
				}
			}
		}
		// Each total is rounded to one decimal, half up, for display. The cash part appears only
		// when above zero, so the example above shows 28.0 then the cash part 4.3, and a cart with
		// no cash part shows only the first figure.
		BigDecimal totalPriceFormat = new BigDecimal(totalPrice);
		BigDecimal totalRmbPriceFormat = new BigDecimal(totalRmbPrice);
		if (totalRmbPrice > 0) {
			selectedGoodsTotalPrice.setText(""
					+ totalPriceFormat.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue() + "红卡币+"
					+ totalRmbPriceFormat.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue() + "元");
		} else {
			selectedGoodsTotalPrice.setText(""
					+ totalPriceFormat.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue() + "红卡币");
		}
	}

	/**
	 * 获取已经选择的商品
	 * 
	 * @return 返回已经选择的商品的商品列表
	 */
	public ArrayList<Goods> getSelectedGoodsList() {
		// Builds a new list each call, in goodsList order. It is empty when nothing is selected,
		// which the delete, favourite and submit clicks check through its size.
		ArrayList<Goods> list = new ArrayList<Goods>();
		for (int i = 0; i < this.goodsList.size(); i++) {
			Goods tempGoods = this.goodsList.get(i);
			if (tempGoods.isSelect() == true) {
				list.add(tempGoods);
			}
		}
		return list;
	}

	/**
	 * 模式转化处理
	 * 
	 * @param targetModel
	 * @param isRefreshData
	 */
	private void modelChange(int targetModel, boolean isRefreshData) {
		// Swaps the visible list and buttons between modes. Both modes read the same Goods select
		// flags, so a selection made in one mode carries over to the other.
		if (targetModel == NORMAL_MODEL) {
			this.nowModel = NORMAL_MODEL;
			this.toEditModelButton.setVisibility(View.VISIBLE);
			this.toNormalModelButton.setVisibility(View.GONE);
			this.submitButton.setVisibility(View.VISIBLE);
			this.delButton.setVisibility(View.GONE);
			this.cartSumInfo.setVisibility(View.VISIBLE);
			this.removeToFavorite.setVisibility(View.GONE);
			this.editListView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		} else if (targetModel == EDIT_MODEL) {
			this.nowModel = EDIT_MODEL;
			this.toEditModelButton.setVisibility(View.GONE);
			this.toNormalModelButton.setVisibility(View.VISIBLE);
			this.submitButton.setVisibility(View.GONE);
			this.delButton.setVisibility(View.VISIBLE);
			this.cartSumInfo.setVisibility(View.GONE);
			this.removeToFavorite.setVisibility(View.VISIBLE);
			this.editListView.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		}
		// Both adapters are notified so whichever list is now visible redraws with current numbers
		// and selection.
		this.adapter.notifyDataSetChanged();
		this.editAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 重新加载数据
		this.loadErrorClickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The error container stays visible, with the click area swapped for the progress
				// view, until checkNumHandler shows the result.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData(false);
			}
		});
		this.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent = new Intent(UserCartActivity.this,
						GoodsInfoActivity.class);
				// position indexes goodsList directly, because CartAdapter is backed by that list.
				intent.putExtra("goods_id", goodsList.get(position).getId());
				startActivity(intent);
			}
		});

		// 购物车为空,前往选购
		this.emptyCartGoShopping.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to shopping by clicking MainActivity's goods tab button.
				MainActivity.goodsBut.performClick();
			}
		});

		// 购物车为空，前往收藏
		this.emptyCartGoCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext app = (AppContext) getApplication();
				Intent intent = new Intent();
				if (app.isUserLogin() == true) {
					intent.setClass(UserCartActivity.this, CollectionGoodsActivity.class);
				} else {
					intent.setClass(UserCartActivity.this, UserLoginActivity.class);
				}
				startActivity(intent);
			}
		});

		// 切换进入编辑模式
		this.toEditModelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modelChange(EDIT_MODEL, false);
			}
		});
		// 切换正常模式
		this.toNormalModelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modelChange(NORMAL_MODEL, false);
			}
		});
		// 删除
		this.delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a signed-in user and at least one selected item. The loading dialog is
				// closed by removeGoodsHandler.
				if (app.isUserLogin() == false) {
					UserCartActivity.super.showToast("请先登录");
				} else {
					final ArrayList<Goods> list = getSelectedGoodsList();
					final int size = list.size();
					if (size > 0) {
						// 显示正在加载
						UserCartActivity.super.showLoadingDialog();
						new Thread() {
							@Override
							public void run() {
								Message message = new Message();
								// Sends goods ids (getId), not cart ids. Quantity and spec changes
								// use getCartId instead.
								String[] ids = new String[size];
								for (int i = 0; i < size; i++) {
									Goods goods = list.get(i);
									ids[i] = goods.getId();
								}
								try {
									boolean result = UserService.delGoods(
											UserCartActivity.this, ids);
									if (result == true) {
										message.arg1 = 1;
									} else {
										message.arg1 = 0;
									}
								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = 2;
								} catch (Exception e) {
									message.arg1 = 0;
									e.printStackTrace();
								} finally {
									removeGoodsHandler.sendMessage(message);
								}
							}
						}.start();
					} else {
						UserCartActivity.super.showToast("你没有选中任何的商品");
					}
				}
			}
		});

		// 收藏
		this.removeToFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as delete, reported through moveToCollectHandler.
				if (app.isUserLogin() == false) {
					UserCartActivity.super.showToast("请先登录");
				} else {
					final ArrayList<Goods> list = getSelectedGoodsList();
					final int size = list.size();
					if (size > 0) {
						// 显示正在加载
						UserCartActivity.super.showLoadingDialog();
						new Thread() {
							@Override
							public void run() {
								Message message = new Message();
								String[] ids = new String[size];
								for (int i = 0; i < size; i++) {
									Goods goods = list.get(i);
									ids[i] = goods.getId();
								}
								try {
									boolean result = UserService.moveToCollection(
											UserCartActivity.this, ids);
									if (result == true) {
										message.arg1 = 1;
									} else {
										message.arg1 = 0;
									}
								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = 2;
								} catch (Exception e) {
									message.arg1 = 0;
									e.printStackTrace();
								} finally {
									moveToCollectHandler.sendMessage(message);
								}
							}
						}.start();
					} else {
						UserCartActivity.super.showToast("你没有选中任何的商品");
					}
				}
			}
		});

		// 提交订单
		this.submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike delete and favourite, no loading dialog is shown; submitHandler opens the
				// confirm screen on success.
				if (app.isUserLogin() == false) {
					UserCartActivity.super.showToast("请先登录");
				} else {
					final ArrayList<Goods> list = getSelectedGoodsList();
					final int size = list.size();
					if (size > 0) {
						new Thread() {
							@Override
							public void run() {
								Message message = new Message();
								String[] ids = new String[size];
								for (int i = 0; i < size; i++) {
									Goods goods = list.get(i);
									ids[i] = goods.getId();
								}
								try {
									BoolMessage bm = UserService
											.submitCartOrder(
													UserCartActivity.this, ids);
									if (bm.isBool() == true) {
										message.arg1 = 1;
									} else {
										message.arg1 = 0;
									}
									message.obj = bm;
								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = 2;
								} catch (Exception e) {
									message.arg1 = 0;
									e.printStackTrace();
								} finally {
									submitHandler.sendMessage(message);
								}
							}
						}.start();
					} else {
						UserCartActivity.super.showToast("你没有选中任何的商品");
					}
				}
			}
		});
		// 全选/取消全选
		this.selectAllCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets or clears every item's flag, then redraws only the adapter for the current
				// mode and recomputes the total.
				if (selectAllCheckBox.isChecked() == true) {// 全选
					if (nowModel == NORMAL_MODEL) {
						isCheckedAllNormal = true;
						for (int i = 0; i < goodsList.size(); i++) {
							Goods goods = goodsList.get(i);
							goods.setSelect(true);
						}
						adapter.notifyDataSetChanged();
						updateTotal();
					} else if (nowModel == EDIT_MODEL) {
						isCheckedAllEdit = true;
						for (int i = 0; i < goodsList.size(); i++) {
							Goods goods = goodsList.get(i);
							goods.setSelect(true);
						}
						editAdapter.notifyDataSetChanged();
						updateTotal();
					}

				} else {// 全部取反
					isCheckedAllNormal = false;
					if (nowModel == NORMAL_MODEL) {
						for (int i = 0; i < goodsList.size(); i++) {
							Goods goods = goodsList.get(i);
							goods.setSelect(false);
						}
						adapter.notifyDataSetChanged();
						updateTotal();
					} else if (nowModel == EDIT_MODEL) {
						isCheckedAllEdit = false;
						for (int i = 0; i < goodsList.size(); i++) {
							Goods goods = goodsList.get(i);
							goods.setSelect(false);
						}
						editAdapter.notifyDataSetChanged();
						updateTotal();
					}
				}
			}
		});
	}

	/**
	 * Read-only rows with image, name, count, description, price and a selection box, all taken
	 * from goodsList.
	 */
	private class CartAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so a row's
			// checkbox listener never belongs to another position.
			convertView = View.inflate(UserCartActivity.this,
					R.layout.cart_item, null);
			// 商品图片
			ImageView goodsImage = (ImageView) convertView
					.findViewById(R.id.normal_cart_item_goods_image);
			// 商品名称
			TextView goodsName = (TextView) convertView
					.findViewById(R.id.normal_cart_item_goods_name);
			// 商品数量
			TextView goodsNumber = (TextView) convertView
					.findViewById(R.id.normal_cart_item_goods_number);
			// 商品价格
			TextView goodsShopPrice = (TextView) convertView
					.findViewById(R.id.normal_cart_item_shop_price);
			Goods goods = goodsList.get(position);
			// 显示商品图片
			ImageLoader.getInstance().displayImage(goods.getImagePath(),
					goodsImage,
					((AppContext) getApplicationContext()).getOptions());
			// 商品名称
			goodsName.setText(goods.getName());
			int number = goods.getNumber();
			// 设置商品数量
			goodsNumber.setText("x" + number);
			TextView goodsDesc = (TextView) convertView
					.findViewById(R.id.cart_item_goods_desc);
			// The cart-specific description is shown first, and the general one is used when it is
			// null or empty.
			String tempDesc = goods.getCartDesc();
			if (tempDesc == null || "".equals(tempDesc)) {
				goodsDesc.setText(goods.getDesc());
			} else {
				goodsDesc.setText(tempDesc);
			}

			// Price text per pay type, rounded half up to one decimal. Any other pay type leaves
			// the layout's own text.
			int payType = goods.getPayType();
			if (payType == 0) {
				goodsShopPrice.setText(""
						+ (new BigDecimal(goods.getShopPrice()).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue())
						+ "红卡币");
			} else if (payType == 1) {
				goodsShopPrice.setText(""
						+ (new BigDecimal(goods.getShopPrice()).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue())
						+ "红卡币+"
						+ (new BigDecimal(goods.getNeedPayNum()).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue()) + "元");
			} else if (payType == 2) {
				goodsShopPrice.setText(""
						+ (new BigDecimal(goods.getNeedPayNum()).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue()) + "元");
			}
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.cart_item_normal_checkbox);
			// The state is set before the listener is attached, so binding the row never fires
			// onCheckedChanged.
			checkBox.setChecked(goods.isSelect());
			checkBox.setOnCheckedChangeListener(new ItemCheckBoxListener(
					position));
			return convertView;
		}

		/**
		 * Keeps the item's flag, the total and the select-all box in step. setChecked on
		 * selectAllCheckBox does not fire its OnClickListener, so syncing the box never selects or
		 * clears the other items.
		 */
		private class ItemCheckBoxListener implements
				android.widget.CompoundButton.OnCheckedChangeListener {

			/**
			 * 当前商品所在位置
			 */
			private int position;

			public ItemCheckBoxListener(int position) {
				this.position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					Goods goods = goodsList.get(position);
					goods.setSelect(true);
					updateTotal();
					// Example: with three items and two selected, checking the third makes
					// isAllSelect true and ticks the box. Unchecking any item always clears it.
					if (isAllSelect()) {// 已经全部选中
						isCheckedAllEdit = true;
						selectAllCheckBox.setChecked(true);
					} else {
						isCheckedAllEdit = false;
						selectAllCheckBox.setChecked(false);
					}
				} else {// 取消当前选择
					Goods goods = goodsList.get(position);
					goods.setSelect(false);
					updateTotal();
					isCheckedAllEdit = false;
					selectAllCheckBox.setChecked(false);
				}
			}
		}
	}

	/**
	 * 编辑状态下购物车适配器
	 */
	private class EditCartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Like CartAdapter, each call inflates a new row, so its number field and listeners
			// are built from scratch.
			convertView = View.inflate(UserCartActivity.this,
					R.layout.cart_edit_item, null);
			// 商品图片
			ImageView goodsImage = (ImageView) convertView
					.findViewById(R.id.edit_cart_item_goods_image);
			// 商品数量
			EditText goodsNumber = (EditText) convertView
					.findViewById(R.id.edit_cart_item_goods_number);
			// 单选
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.cart_item_edit_checkbox);
			// 设置为是否需要选中
			checkBox.setChecked(goodsList.get(position).isSelect());
			checkBox.setOnCheckedChangeListener(new ItemCheckBoxListener(
					position));
			// 商品信息
			Goods goods = goodsList.get(position);

			TextView goodsDesc = (TextView) convertView
					.findViewById(R.id.cart_item_goods_desc);
			String tempDesc = goods.getCartDesc();
			if (tempDesc == null || "".equals(tempDesc)) {
				goodsDesc.setText(goods.getDesc());
			} else {
				goodsDesc.setText(tempDesc);
			}

			// 显示商品图片
			ImageLoader.getInstance().displayImage(goods.getImagePath(),
					goodsImage,
					((AppContext) getApplicationContext()).getOptions());
			// 商品减少按钮
			ImageButton subBut = (ImageButton) convertView
					.findViewById(R.id.cart_item_num_sub);
			// 商品增加按钮
			ImageButton plusBut = (ImageButton) convertView
					.findViewById(R.id.cart_item_num_plus);
			// The quantity listeners hold the Goods object itself rather than a position.
			subBut.setOnClickListener(new SubButtonClickListener(goods, subBut));
			plusBut.setOnClickListener(new AddButtonClickListener(goods));
			// 定制属性,没有属性的商品隐藏策略
			RelativeLayout changeProButton = (RelativeLayout) convertView
					.findViewById(R.id.cart_item_change_pro_but);
			ImageView rightImage = (ImageView) convertView
					.findViewById(R.id.cart_edit_right_image);
			// The spec row gets a click listener and arrow only when the item has main spec
			// options. Otherwise tapping the row does nothing, which also keeps setGoodsProView
			// from indexing an empty array.
			if (goods.getMainBuyProArray().size() > 0) {

				changeProButton
						.setOnClickListener(new ChangeProButtonClickListener(
								goods, position));
				rightImage.setVisibility(View.VISIBLE);
			} else {
				rightImage.setVisibility(View.GONE);
			}
			int number = goods.getNumber();
			// 设置商品数量,在添加监听之前设置,避免初始化时触发数量修改
			goodsNumber.setText(number + "");
			// An edit is accepted only when it parses and is from 1 to getAllNumber(). With allNum
			// 5, typing 5 stores it and sends it to the server, while typing 6 is ignored with no
			// message. Each accepted edit refreshes the normal list and the total and starts one server
			// update.
			goodsNumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence,
						int arg1, int arg2, int arg3) {
					String inputNum = charSequence.toString().trim();
					// StringUtil.isNumberInt decides; text it rejects only shows a toast and
					// changes nothing.
					if (StringUtil.isNumberInt(inputNum) == false) {
						UIHelper.showToast(UserCartActivity.this, "请输入一个数字");
					} else {
						long allNum = goods.getAllNumber();
						int nowNum = Integer.parseInt(inputNum);
						if (nowNum >= 1 && nowNum < 1 + allNum) {
							goods.setNumber(nowNum);
							// Only the normal list is refreshed here. Refreshing editAdapter would
							// inflate a new row and replace the field being typed in.
							adapter.notifyDataSetChanged();
							updateTotal();
							changeCartGoodsNum(goods.getCartId(), nowNum);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
			return convertView;
		}

		/**
		 * 商品数量减少时响应事件
		 * 
		 */
		private class SubButtonClickListener implements OnClickListener {

			/** 商品信息 */
			private Goods targetGoods;

			/** 商品按钮视图 */
			ImageButton but;

			public SubButtonClickListener(Goods goods, ImageButton but) {
				this.targetGoods = goods;
				this.but = but;
			}

			@Override
			public void onClick(View v) {
				// The count never goes below 1: at 1 nothing changes and no request is sent. Both
				// adapters redraw either way, and because the new row's text is set before its
				// watcher is attached, the redraw does not send a second update.
				int number = targetGoods.getNumber();
				if (number > 1) {// 可以减少
					number--;
					targetGoods.setNumber(number);
					updateTotal();
					// 将修改后的值更改到服务器
					changeCartGoodsNum(this.targetGoods.getCartId(), number);
				}
				editAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * 增加商品数量
		 * 
		 */
		private class AddButtonClickListener implements OnClickListener {

			/** 商品信息 */
			private Goods targetGoods;

			public AddButtonClickListener(Goods goods) {
				this.targetGoods = goods;
			}

			@Override
			public void onClick(View v) {
				// Items flagged as out of stock are refused with a toast. Otherwise the count
				// rises only while it is below getAllNumber: with allNum 5, 4 becomes 5 and is
				// sent, while 5 stays 5 with no message.
				if (targetGoods.isHasGoods() == false) {
					UserCartActivity.super.showToast("库存不足,无法添加");
				} else {
					int number = targetGoods.getNumber();
					long allNum = targetGoods.getAllNumber();
					if (number < allNum) {
						number++;
						targetGoods.setNumber(number);
						editAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
						updateTotal();
						changeCartGoodsNum(targetGoods.getCartId(), number);
					}
				}
			}
		}

		/**
		 * 改变定制属性
		 * 
		 */
		private class ChangeProButtonClickListener implements OnClickListener {

			/** 商品信息 */
			private Goods targetGoods;
			private int position;

			public ChangeProButtonClickListener(Goods goods, int position) {
				this.targetGoods = goods;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Opens the spec panel for this row's position in goodsList.
				initShowAnim(position);
			}
		}

		private class ItemCheckBoxListener implements
				android.widget.CompoundButton.OnCheckedChangeListener {

			/**
			 * 当前商品所在位置
			 */
			private int position;

			public ItemCheckBoxListener(int position) {
				this.position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					Goods goods = goodsList.get(position);
					goods.setSelect(true);
					updateTotal();
					if (isAllSelect()) {// 已经全部选中
						isCheckedAllEdit = true;
						selectAllCheckBox.setChecked(true);
					} else {
						isCheckedAllEdit = false;
						selectAllCheckBox.setChecked(false);
					}
				} else {// 取消当前选择
					Goods goods = goodsList.get(position);
					goods.setSelect(false);
					updateTotal();
					isCheckedAllEdit = false;
					selectAllCheckBox.setChecked(false);
				}
			}
		}
	}

	/**
	 * 判断是否已经全选
	 * 
	 * @return 全部商品都已选中时返回 true
	 */
	private boolean isAllSelect() {
		// Stops at the first unselected item. An empty cart counts as all selected.
		boolean isAllSelect = true;
		for (int i = 0; i < goodsList.size(); i++) {
			Goods tempGoods = goodsList.get(i);
			if (tempGoods.isSelect() == false) {
				isAllSelect = false;
				break;
			}
		}
		return isAllSelect;
	}

	/**
	 * 更改数量
	 * 
	 * @param cartId
	 * @param nowNum
	 */
	private void changeCartGoodsNum(final String cartId, final int nowNum) {
		// Sends the new count for one cart entry. Each call starts its own thread, and the result
		// is 1, or 2 on any exception, handled by changeNumHandler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					UserService.chengCartNum(UserCartActivity.this, cartId,
							nowNum);
					msg.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 2;
				} finally {
					changeNumHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Fills the spec panel for the item at nowOpenDialogIndex with its image, spec names, base
	 * price, main options, and sub options of the currently chosen main option. It then installs
	 * grid click listeners that write choices into that Goods, replacing the listeners from the
	 * previous open.
	 */
	private void setGoodsProView() {
		if (nowOpenDialogIndex == -1)
			return;

		Goods goods = goodsList.get(nowOpenDialogIndex);
		// 设置商品主图片
		ImageLoader.getInstance().displayImage(goods.getImagePath(), tvSkuGoodsImage,
				app.getOptions());
		skuMainProNameText.setText(goods.getMainProName());
		skuSubProNameText.setText(goods.getSubProName());

		// 处理商品价格显示
		int payType = goods.getPayType(); // 支付类型
		if (payType == 0) {
			tvSkuStock.setText("价格：" + goods.getShopPrice() + "红卡币");
		} else if (payType == 1) {
			tvSkuStock.setText("价格：" + goods.getShopPrice() + "红卡币+"
					+ goods.getNeedPayNum() + "元");
		} else if (payType == 2) {
			tvSkuStock.setText("价格：" + goods.getNeedPayNum() + "元");
		}

		tvSkuGoodsName.setText(goods.getName());
		this.mainProList.clear();
		// mainProList receives the same GoodsBuyPro objects as the item's array, so the setStates
		// calls below change what the grid draws.
		this.mainProList.addAll(goods.getMainBuyProArray());
		this.skuMainProAdapter.notifyDataSetChanged();

		if (goods.getMainBuyProArray().size() > 0) {
			skuViewSubLine.setVisibility(View.VISIBLE);
			tvSkuName.setText("请选择商品规格");
		} else {
			skuViewSubLine.setVisibility(View.GONE);
			tvSkuName.setText("");
		}
		this.subProList.clear();

		ArrayList<GoodsBuyPro> tempMainArray = goods.getMainBuyProArray();
		// Reached only through the spec row, which is clickable only when the main array is
		// non-empty, so nowBuyMainIndex has an element to index.
		ArrayList<GoodsBuyPro> tempSubArray = tempMainArray.get(
				goods.nowBuyMainIndex).getSubProArray();
		subProList.addAll(tempSubArray);
		// 标记当前选中的规格: 1 选中, 2 未选中
		for (int i = 0; i < tempMainArray.size(); i++) {
			GoodsBuyPro mainProTemp = tempMainArray.get(i);
			if (i == goods.nowBuyMainIndex) {
				mainProTemp.setStates(GoodsBuyPro.PRO_SELECTED);
			} else {
				mainProTemp.setStates(GoodsBuyPro.PRO_NO_SELECTED);
			}
		}
		for (int i = 0; i < tempSubArray.size(); i++) {
			GoodsBuyPro subProTemp = tempSubArray.get(i);
			if (i == goods.nowBuySubIndex) {
				subProTemp.setStates(GoodsBuyPro.PRO_SELECTED);
			} else {
				subProTemp.setStates(GoodsBuyPro.PRO_NO_SELECTED);
			}
		}
		this.skuSubProAdapter.notifyDataSetChanged();
		// Tapping a main option records its name, index and id on the Goods and shows that
		// option's stock and price. It resets the sub choice to index 0 and id "0", so the confirm
		// check asks for a sub choice again.
		this.skuMainProAdapter
				.setItemClickListener(new onItemClickListener() {
					@Override
					public void onItemClick(final GoodsBuyPro buyPro,
							final int position) {
						String mainValue = buyPro.getProValue();
						goods.mainBuyProName = mainValue;
						tvSkuName.setText("已选择：" + mainValue + "（库存："
								+ buyPro.getGoodsNum() + "件）");
						goods.nowBuyMainIndex = position;
						goods.mainBuyProId = buyPro.getProId();
						goods.nowBuySubIndex = 0;
						goods.subBuyProId = "0";

						int payType = goods.getPayType(); // 支付类型
						if (payType == 0) {
							tvSkuStock.setText("价格：" + buyPro.getProPrice()
									+ "红卡币");
						} else if (payType == 1) {
							tvSkuStock.setText("价格：" + buyPro.getProPrice()
									+ "红卡币+" + buyPro.getProOtherPrice() + "元");
						} else if (payType == 2) {
							tvSkuStock.setText("价格：" + buyPro.getProOtherPrice()
									+ "元");
						}

						// The sub grid is refilled and the highlight moved only when the tapped
						// option was not already selected. Example: with A selected, tapping B
						// loads B's sub options and highlights B; tapping A again only updates the
						// text and ids.
						switch (buyPro.getStates()) {
						case GoodsBuyPro.PRO_NO_SELECTED:// 未选中
							subProList.clear();
							subProList.addAll(buyPro.getSubProArray());
							skuSubProAdapter.notifyDataSetChanged();
							// 标记当前选中的主规格
							for (int i = 0; i < mainProList.size(); i++) {
								GoodsBuyPro mainProTemp = mainProList.get(i);
								if (i == position) {
									mainProTemp.setStates(GoodsBuyPro.PRO_SELECTED);
								} else {
									mainProTemp.setStates(GoodsBuyPro.PRO_NO_SELECTED);
								}
							}
							skuMainProAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}

					}
				});
		this.skuSubProAdapter
				.setItemClickListener(new onItemClickListener() {
					@Override
					public void onItemClick(final GoodsBuyPro buyPro,
							final int position) {
						// Records the sub choice. The text joins it with mainBuyProName, which the
						// last main click set on this Goods.
						goods.nowBuySubIndex = position;
						goods.subBuyProId = buyPro.getProId();
						String subValue = buyPro.getProValue();
						tvSkuName.setText("已选择：" + goods.mainBuyProName + "、"
								+ subValue + "（库存：" + buyPro.getGoodsNum() + "件）");

						int payType = goods.getPayType(); // 支付类型
						if (payType == 0) {
							tvSkuStock.setText("价格：" + buyPro.getProPrice()
									+ "红卡币");
						} else if (payType == 1) {
							tvSkuStock.setText("价格：" + buyPro.getProPrice()
									+ "红卡币+" + buyPro.getProOtherPrice() + "元");
						} else if (payType == 2) {
							tvSkuStock.setText("价格：" + buyPro.getProOtherPrice()
									+ "元");
						}
						// Highlights the tapped sub option unless it is already the selected one.
						switch (buyPro.getStates()) {
						case GoodsBuyPro.PRO_NO_SELECTED:// 未选中
							for (int i = 0; i < subProList.size(); i++) {
								GoodsBuyPro mainProTemp = subProList.get(i);
								if (i == position) {
									mainProTemp.setStates(GoodsBuyPro.PRO_SELECTED);
								} else {
									mainProTemp.setStates(GoodsBuyPro.PRO_NO_SELECTED);
								}
							}
							skuSubProAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * 打开隐藏界面
	 */
	private void initShowAnim(int position) {
		// The panel is filled before animating so it slides in with this item's data. firstView
		// shrinks to 0.8, fades to half and rises by a tenth of fHeight (100 px when fHeight is
		// 1000), while secondView slides up from sHeight to 0.
		isClose = true;
		nowOpenDialogIndex = position;
		setGoodsProView();
		ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView,
				"scaleX", new float[] { 1, 0.8f }).setDuration(350);
		ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView,
				"scaleY", new float[] { 1, 0.8f }).setDuration(350);
		ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView,
				"alpha", new float[] { 1, 0.5f }).setDuration(350);
		ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView,
				"rotationX", new float[] { 0, 10 }).setDuration(200);
		// Starts at 200 ms and lasts 150 ms, so the tilt from the 200 ms animation returns to 0
		// exactly when the 350 ms animations end.
		ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView,
				"rotationX", new float[] { 10, 0 }).setDuration(150);
		fViewResumeAnim.setStartDelay(200);
		ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView,
				"translationY", new float[] { 0, -0.1f * fHeight })
				.setDuration(350);
		ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView,
				"translationY", new float[] { sHeight, 0 }).setDuration(350);
		sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// secondView is made visible and the two views get 0.6 and 0.4 weights only when
				// the slide starts, inside the listener.
				secondView.setVisibility(View.VISIBLE);
				firstView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f));
				secondView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f));
			}
		});
		AnimatorSet showAnim = new AnimatorSet();
		showAnim.playTogether(fViewScaleXAnim, fViewRotationXAnim,
				fViewResumeAnim, fViewTransYAnim, fViewAlphaAnim,
				fViewScaleYAnim, sViewTransYAnim);
		showAnim.start();
	}

	/**
	 * Plays the show animation in reverse. firstView's full-size layout is set both before
	 * starting and again in onAnimationEnd, and secondView becomes INVISIBLE only after it has
	 * slid back down by sHeight.
	 */
	private void initHiddenAnim() {
		isClose = false;
		firstView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView,
				"scaleX", new float[] { 0.8f, 1 }).setDuration(350);
		ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView,
				"scaleY", new float[] { 0.8f, 1 }).setDuration(350);
		ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView,
				"alpha", new float[] { 0.5f, 1 }).setDuration(350);
		// The same tilt-and-return pair as in initShowAnim: out to 10 degrees in 200 ms, then back
		// from 200 to 350 ms.
		ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView,
				"rotationX", new float[] { 0, 10 }).setDuration(200);
		ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView,
				"rotationX", new float[] { 10, 0 }).setDuration(150);
		fViewResumeAnim.setStartDelay(200);
		ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView,
				"translationY", new float[] { -0.1f * fHeight, 0 })
				.setDuration(350);
		ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView,
				"translationY", new float[] { 0, sHeight }).setDuration(350);
		sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				secondView.setVisibility(View.INVISIBLE);
				firstView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		});
		AnimatorSet showAnim = new AnimatorSet();
		showAnim.playTogether(fViewScaleXAnim, fViewRotationXAnim,
				fViewResumeAnim, fViewTransYAnim, fViewAlphaAnim,
				fViewScaleYAnim, sViewTransYAnim);
		showAnim.start();
	}

}
