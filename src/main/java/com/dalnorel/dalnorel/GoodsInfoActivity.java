/*
 * Shows one product's detail screen for the goods id passed in the launching intent, and lets a
 * logged-in user pick a spec, set a quantity, add to cart, buy at once, bookmark the product or
 * share it to WeChat. The product loads on a plain worker thread on every onResume, and the result
 * comes back through a Handler on the main thread, where one message rebuilds the image pager, the
 * prices and the spec lists. The cart, buy and bookmark actions follow the same
 * worker-thread-then-Handler path and carry an integer result code in arg1. The spec panel
 * (secondView) slides over the main view (firstView) with paired show and hide animations. Its
 * buttons check the chosen spec ids, where "0" means nothing chosen, before sending a request. A
 * scheduled executor started in onStart and shut down in onStop advances the image pager every
 * four seconds, and it shares currentItem with the page listener under a lock on the pager.
 */
package com.dalnorel.dalnorel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.adapter.GoodsInfoBannerAdapter;
import com.dalnorel.adapter.SkuAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.im.TalkingRoom;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsBuyPro;
import com.dalnorel.net.GoodsService;
import com.dalnorel.net.UserService;
import com.dalnorel.util.BitmapUtil;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 商品详情
 */
@SuppressLint("NewApi")
public class GoodsInfoActivity extends SmallLoadingActivity {

	private AppContext app;
	private Button buyNowButton; //立即抢购
	private ImageButton shareButton; //分享按钮
	private RelativeLayout firstView; //第一层布局
	private RelativeLayout secondView; //第二层布局
	/**
	 * Measured once by the global layout listener in initView and 0 until that first layout pass;
	 * the show and hide animations move firstView up by a tenth of this value.
	 */
	private int fHeight; //第一层布局高度
	/**
	 * Measured once like fHeight; the spec panel slides in from, and back out to, this distance
	 * below its place.
	 */
	private int sHeight; //第二层布局高度
	private Button dlalogCloseButton; //关闭
	private TextView cartNumText; //购物车商品数量提醒
	private Button addToCartButtonDialog; //加入购物车
	private WebView goodsContent; //商品详情
	private TextView goodsYunfei; //运费
	private TextView goodsSaleNum; //卖出多少件
	private TextView shopPrice; //商品价格
	private ImageView shopPriceImage; //价格图标
	private TextView shopPriceOther; //商品其他价格... 纯积分价格或积分+现金价格
	private TextView marketPrice; //商品市场价
	private Button toCartButton; //到购物车
	private Button toAccountButton; //到个人账户
	private Button keFuButton; //客服
	private Button addToCartButton; //加入购物车
	private ImageButton collGoodsButton; //收藏商品
	private TextView goodsName; //商品名称
	private TextView goodsDesc; //商品描述
	private int displayNumber = 1; //可视图片
	private View footerView; //尾部

	private Dialog shareDialog; //分享小dialog窗口
	private ViewPager imageViewPager;
	private ViewGroup imageViewGroup;
	private View loadErrorView; //错误信息
	private View loadErrorClickView; //点击重试
	private View loadErrorLoadingView; //正在加载
	private View goodsInfoMainView; //主显示层
	/**
	 * Set only at the end of a successful load; the add-to-cart button ignores clicks while it is
	 * false.
	 */
	private boolean isLoadOver = false; //是否加载完毕
	/**
	 * Quantity sent with cart and buy requests; the minus button keeps it at 1 or more and the
	 * plus button keeps it within the stock from getNowAllNow. A reload does not reset it.
	 */
	long buyGoodsNum = 1; //购买商品数量
	private GoodsInfoBannerAdapter imageAdapter; //图片适配器
	private Goods goods; //商品信息
	private ArrayList<String> imageList;
	private ImageView[] images; //图片列表
	/**
	 * Message code that ScrollTask posts to adImageHandler to ask for a page change.
	 */
	private static int big_banner_tag = 0x111; //轮播切换消息标识
	/**
	 * Banner page index shared by the ScrollTask thread and the page listener; both write it
	 * inside synchronized (imageViewPager).
	 */
	private int currentItem = 0; //当前item
	/**
	 * Created anew in every onStart, because onStop shuts the previous executor down and a
	 * shut-down executor takes no new tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService; //滑动

	private Handler adImageHandler;
	private Handler bitmapHandler;
	private Handler handler;
	private Handler goodsCollHandler; //收藏商品
	private Handler addToCartHandler; //加入购物车
	private Handler payNowHandler; //直接購買
	private TextView skuMainProNameText; //主屬性名稱
	private TextView skuSubProNameText; //次屬性名稱
	EditText goodsNumber; //購買多少件
	ImageButton subBut; //購買商品時的減件
	ImageButton plusBut; //購買商品時的加件
	//屬性列表操作相關
	private ImageView skuViewSubLine; //sub
	private ImageView tvSkuGoodsImage; //商品預覽圖
	ArrayList<GoodsBuyPro> mainProList; //主屬性存放列表
	ArrayList<GoodsBuyPro> subProList; //次屬性存放列表
	GridView gvMainProGridView; //l主屬性列表
	GridView gvSubProGridView; //次屬性列表
	private TextView tvSkuGoodsName; //名稱
	TextView tvSkuName; //已選定
	TextView tvSkuStock; //庫存
	SkuAdapter skuMainProAdapter; //主屬性列表
	SkuAdapter skuSubProAdapter; //次屬性列表
	/**
	 * Positions in mainProList and in the chosen main entry's sub list; they only matter while the
	 * matching id below is not "0".
	 */
	private int nowBuyMainIndex = 0; //當前選擇的屬性
	private int nowBuySubIndex = 0; //次屬性
	private String mainBuyProName = ""; //主屬性名
	/**
	 * The string "0" marks that no spec is chosen; the panel's cart and buy checks and
	 * getNowAllNow test for it, and the ids go as they are into cart and buy requests.
	 */
	private String mainBuyProId = "0"; //主屬性ID
	private String subBuyProId = "0"; //次屬性ID

	@Override
	protected void onStart() {
		// 当Activity显示出来后，每四秒钟切换一次图片显示
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// The first switch comes after 1 second and then every 4 seconds, on the executor's own
		// thread, not the main thread.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * Stops the banner timer; shutdown lets a run already in progress finish but starts no more.
	 */
	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext)getApplication();
		super.setContentView(R.layout.goods_info);
		// goods starts out holding only the id; initData passes this same object to
		// GoodsService.getGoodsInfo, and the load handler later reads every displayed field from
		// it.
		String goodsId = super.getIntent().getStringExtra("goods_id");
		goods = new Goods();
		goods.setId(goodsId);
		// initListener sets click listeners on views that initView looks up, so initView has to
		// run first.
		initView();
		initHandler();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart badge is refreshed on every resume, and then the whole product is loaded again,
		// which also clears any spec choice.
		cartNumText.setText(app.getCartGoodsNumber() + "");
		initData();
	}

	/**
	 * 点击分享按钮弹出的分享dialog小窗口..
	 * 
	 */
	public void showShareDialog(){
		// The dialog is built once and reused; later calls only show it again.
		if(shareDialog == null){
			shareDialog = new Dialog(this, R.style.custom_dialog);
			shareDialog.setCanceledOnTouchOutside(true);//设置点击外围解散
			Window win = shareDialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.FILL_PARENT; //设置宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
			lp.x = 120;//新位置X坐标
			lp.y = 100; //新位置Y坐标
			win.setAttributes(lp);
			shareDialog.setContentView(R.layout.share_custom_dialog);
			// Each of the three buttons gets its own ShareOnClickListener, which dispatches by
			// view id.
			shareDialog.findViewById(R.id.login_by_weixin).setOnClickListener(new ShareOnClickListener());
			shareDialog.findViewById(R.id.login_by_pengyouquan).setOnClickListener(new ShareOnClickListener());
			shareDialog.findViewById(R.id.share_cancel_but).setOnClickListener(new ShareOnClickListener());
		}
		shareDialog.show();
	}

	/**
	 * 点击分享按钮弹出的分享dialog小窗口..按钮点击
	 *
	 */
	class ShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// login_by_weixin sends to a WeChat chat session and login_by_pengyouquan to the
			// timeline; the dialog is dismissed after every handled choice.
			switch (v.getId()) {
			case R.id.dialog_layout:
				dismissShareDialog();
				break;
			case R.id.login_by_weixin:
				shareUrl2Circle(true);
				dismissShareDialog();
				break;
			case R.id.login_by_pengyouquan:
				shareUrl2Circle(false);
				dismissShareDialog();
				break;
			case R.id.share_cancel_but:
				dismissShareDialog();
				break;
			}
		}

	}

	/**
	 * Holds the target of the last share, set on each shareUrl2Circle call.
	 */
	private boolean isWXSceneSession; //是否分享到微信会话
	/**
	 * 分享功能
	 * @param isWXSceneSession
	 */
	private void shareUrl2Circle(boolean isWXSceneSession){
		// If any of these four values is null the share stops with a toast and nothing is sent to
		// WeChat.
		if(goods.getName() == null || goods.getDesc() == null || goods.getId() == null || goods.getHeigestImagePath() == null){
			Toast.makeText(this, "分享组件初始化失败", Toast.LENGTH_SHORT).show();
			return ;
		}

		this.isWXSceneSession = isWXSceneSession;
		WXWebpageObject shareWebpageObject = new WXWebpageObject(); //webpageUrl为分享后点击所打开的网页url
		// The link points to this product's page by id; a logged-in user with a bound WeChat id
		// gets that id appended, e.g. id 15 and WeChat id abc end the link with
		// id=15&share_wx_id=abc.
		shareWebpageObject.webpageUrl = "http://www.shop.example/mobile/info.php?id="
				+ goods.getId();
		
		if(app.isUserLogin() && app.getLoginUser().getWxId() != null) { //如果用户已经绑定微信，则加上
			shareWebpageObject.webpageUrl += "&share_wx_id=" + app.getLoginUser().getWxId();
		}
		
		WXMediaMessage msg = new WXMediaMessage(shareWebpageObject);//然后创建WXMediaMessage,其中title表示发送出去信息的标题，description表示信息的描述
		msg.title = goods.getName();
		msg.description = goods.getDesc();
		// When no thumbnail can be made from the image path, the bundled logo is used instead.
		Bitmap bitmap = BitmapUtil.getBitmapThumb(goods.getHeigestImagePath());
		if(bitmap==null)
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.aiweigo_bus_logo);
		msg.setThumbImage(bitmap);
		bitmap.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The label is "webpage" followed by the current millisecond count, so requests sent at
		// different milliseconds get different labels.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true sends to a chat session and false to the timeline.
		if(isWXSceneSession){// 表示发送到微信会话
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{// 表示发送到朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// The request goes through the WeChat API object held by AppContext.
		app.getiWxApi().sendReq(req);// 调用api接口发送数据到微信
	}

	/**
	 * Appends System.currentTimeMillis() to the type, or returns the millisecond count alone when
	 * type is null; two calls in the same millisecond give the same string.
	 */
	private String buildTransaction(final String type) {//构造一个唯一的标识
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}



	/**
	 * 隐藏dialog窗口
	 */
	public void dismissShareDialog() {
		// Does nothing when the dialog was never built or is already hidden.
		if(shareDialog != null && shareDialog.isShowing())
			shareDialog.dismiss();
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		shareButton = (ImageButton) super.findViewById(R.id.goods_info_share_but);
		goodsNumber = (EditText) super.findViewById(R.id.buy_view_goods_number); //購買件數
		subBut = (ImageButton) super.findViewById(R.id.buy_view_num_sub);
		plusBut = (ImageButton) super.findViewById(R.id.buy_view_num_plus);
		//屬性列表操作
		skuViewSubLine = (ImageView) findViewById(R.id.sku_view_sub_line);
		tvSkuGoodsImage = (ImageView) findViewById(R.id.iv_pic);
		skuMainProNameText = (TextView) findViewById(R.id.main_buy_pro_name);
		skuSubProNameText = (TextView) findViewById(R.id.sub_buy_pro_name);
		firstView = (RelativeLayout) findViewById(R.id.first_view);
		secondView = (RelativeLayout) findViewById(R.id.second_view);
		dlalogCloseButton = (Button) findViewById(R.id.dialog_close_button);
		//加入购物车
		addToCartButtonDialog = (Button) findViewById(R.id.add_cart_button);
		// buyNowButtonDialog is the buy button inside the spec panel and is declared further down
		// beside initListener; buyNowButton is the one on the main page.
		buyNowButtonDialog = (Button) findViewById(R.id.buy_now_button);
		// The height is read in the first layout pass, when getHeight is no longer 0, and the
		// listener removes itself so later layouts do not change fHeight.
		firstView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				fHeight = firstView.getHeight();
				firstView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		// Same one-shot measurement for the spec panel, giving sHeight.
		secondView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				sHeight = secondView.getHeight();
				secondView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		// Closing only plays the hide animation; the chosen spec and the quantity stay as they
		// are.
		dlalogCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initHiddenAnim();
			}
		});
		addToCartButtonDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //加入购物车
				// When the product has main specs, one must be chosen, and when the chosen main
				// spec has sub specs, one of those must be chosen too. For example, a main spec
				// with two sub options and subBuyProId still "0" gives the toast. Products without
				// specs skip the check.
				if(mainProList.size() > 0){
					if(mainBuyProId.equals("0")){
						GoodsInfoActivity.super.showToast("请选择商品规格");
						return ;
					}
					GoodsBuyPro buyPro = mainProList.get(nowBuyMainIndex);
					if(buyPro.getSubProArray().size() > 0 && subBuyProId.equals("0") ){
						GoodsInfoActivity.super.showToast("请选择商品规格");
						return ;
					}
				}
				// The panel starts hiding before the request thread starts; the result arrives
				// later through addToCartHandler.
				initHiddenAnim();
				addToCartAction();
			}
		});
		buyNowButtonDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same spec rule as the panel's add-to-cart button.
				if(mainProList.size() > 0){
					if(mainBuyProId.equals("0")){
						GoodsInfoActivity.super.showToast("请选择商品规格");
						return ;
					}
					GoodsBuyPro buyPro = mainProList.get(nowBuyMainIndex);
					if(buyPro.getSubProArray().size() > 0 && subBuyProId.equals("0") ){
						GoodsInfoActivity.super.showToast("请选择商品规格");
						return ;
					}
				}
				initHiddenAnim();
				buyNowAction(); //直接购买
			}
		});
		//结束
		gvMainProGridView = (GridView) findViewById(R.id.gv_main_pro); //主屬性
		gvSubProGridView = (GridView) findViewById(R.id.gv_sub_pro); //次屬性
		tvSkuGoodsName = (TextView) findViewById(R.id.tv_name);
		tvSkuName = (TextView) findViewById(R.id.tv_sku);
		tvSkuStock = (TextView) findViewById(R.id.tv_sku_stock);
		// The lists are created once here and later only cleared and refilled; the adapters built
		// on each load wrap these same list objects.
		mainProList = new ArrayList<GoodsBuyPro>();
		subProList = new ArrayList<GoodsBuyPro>();
		//屬性列表操作結束
		loadErrorView = findViewById(R.id.simple_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		cartNumText = (TextView) super.findViewById(R.id.goods_info_cart_message);
		//商品相关图片列表
		imageViewPager = (ViewPager) super.findViewById(R.id.goods_info_viewpager);
		imageViewGroup = (ViewGroup) super.findViewById(R.id.goods_info_viewgroup);
		goodsInfoMainView = super.findViewById(R.id.goods_info_main_view);
		buyNowButton = (Button) super.findViewById(R.id.goods_info_buy_now);
		goodsName = (TextView) super.findViewById(R.id.goods_info_name);
		footerView = super.findViewById(R.id.goods_info_footer);
		goodsDesc = (TextView) super.findViewById(R.id.goods_info_desc);
		goodsContent = (WebView) super.findViewById(R.id.goods_info_content);
		goodsYunfei = (TextView) super.findViewById(R.id.goods_info_yunfei);
		goodsSaleNum = (TextView) super.findViewById(R.id.goods_info_sale_num);
		shopPrice = (TextView) super.findViewById(R.id.goods_info_shop_price);
		shopPriceOther = (TextView) super.findViewById(R.id.goods_info_shop_price_other);
		marketPrice = (TextView) super.findViewById(R.id.goods_info_market_price);
		shopPriceImage = (ImageView) super.findViewById(R.id.goods_info_shop_price_image);
		// ORs in the strike-through flag so the paint flags already set are kept.
		marketPrice.getPaint().setFlags(marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		toCartButton = (Button) super.findViewById(R.id.goods_info_cart_but);
		toAccountButton = (Button) super.findViewById(R.id.goods_info_account_but);
		keFuButton = (Button) super.findViewById(R.id.goods_info_kefu_but);
		//隐藏在线客服按钮
		keFuButton.setVisibility(View.GONE);
		addToCartButton = (Button) super.findViewById(R.id.goods_info_add_to_cart);
		collGoodsButton = (ImageButton) super.findViewById(R.id.goods_info_coll_but);
		//商品相关图片列列表
		imageList = new ArrayList<String>();
		imageAdapter = new GoodsInfoBannerAdapter(this, imageList);
		imageViewPager.setAdapter(imageAdapter);
		// PagerListener keeps the dots and currentItem in step with manual swipes.
		imageViewPager.setOnPageChangeListener(new PagerListener(1));
	}

	/**
	 * 購買商品時候的加減件動作
	 */
	private void initBuyNumView(){
		// Called on every successful load, so these listeners are replaced each time rather than
		// stacked.
		subBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity never goes below 1; at 1 a click only rewrites the text.
				if(buyGoodsNum > 1){
					buyGoodsNum--;
				}
				goodsNumber.setText(buyGoodsNum + "");
			}
		});

		plusBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit comes from the current selection; e.g. with stock 3 and buyGoodsNum 3,
				// the click shows the stock toast and the quantity stays 3.
				int nowGoodsAllNum = getNowAllNow(); //獲取當前所有商品件數
				if(buyGoodsNum < nowGoodsAllNum){
					buyGoodsNum++;
				}
				else
				{
					UIHelper.showToast(GoodsInfoActivity.this, "超出商品库存");
				}
				goodsNumber.setText(buyGoodsNum + "");
			}
		});
	}

	/**
	 * 当前商品共有多少件
	 * @return
	 */
	private int getNowAllNow(){
		// Starts from the product's total stock cast to int. It narrows to the chosen main spec's
		// stock and then, if a sub spec is chosen, to that sub spec's stock. E.g. total 50, main
		// 20 and sub 5 give 5, and with no sub chosen the result is 20.
		int nowGoodsAllNum = (int) goods.getAllNumber();
		//第一种情况 : 传统商品
		if(!mainBuyProId.equals("0")){
			GoodsBuyPro pro = mainProList.get(nowBuyMainIndex);
			nowGoodsAllNum = pro.getGoodsNum();
		}
		//第二种情况 : 二级商品
		if(!subBuyProId.equals("0")){
			GoodsBuyPro pro = mainProList.get(nowBuyMainIndex);
			GoodsBuyPro subPro = pro.getSubProArray().get(nowBuySubIndex);
			nowGoodsAllNum = subPro.getGoodsNum();
		}
		return nowGoodsAllNum;
	}

	/**
	 * Every Handler is created here on the main thread, so handleMessage runs there even though
	 * worker threads and the executor send the messages.
	 */
	private void initHandler(){
		bitmapHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what = msg.arg1;
			}
		};
		adImageHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Runs on the main thread, so only the main thread moves the pager; ScrollTask has
				// already advanced currentItem.
				if(msg.what == big_banner_tag){
					imageViewPager.setCurrentItem(currentItem);
				}
			};
		};
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog closes for both outcomes; arg1 is 1 when the load returned
				// and 0 when it threw.
				GoodsInfoActivity.super.closeLoadingDialog();
				if(msg.arg1 == 1){
					loadErrorView.setVisibility(View.GONE);
					goodsInfoMainView.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
					addToCartButton.setEnabled(true);
					// Clearing before addAll keeps images from piling up, since this runs after
					// every resume.
					imageList.clear();
					imageList.addAll(goods.getImageList());
					// The dots are rebuilt before the adapter is notified, so PagerListener finds
					// one dot per image.
					initListNavigation();
					imageAdapter.notifyDataSetChanged();
					//规格面板预览图
					ImageLoader.getInstance().displayImage(goods.getHeigestImagePath(), tvSkuGoodsImage, app.getOptions());
					skuMainProNameText.setText(goods.getMainProName());
					skuSubProNameText.setText(goods.getSubProName());
					// payType 0 shows only the shop price, 1 shows the shop price plus the
					// need-pay amount in 元, and 2 shows only the need-pay amount; any other value
					// leaves the previous text.
					int payType = goods.getPayType();
					if(payType==0){//纯积分商品
						tvSkuStock.setText("价格：" + goods.getShopPrice() + "红卡币");
					}else if(payType==1){//积分+现金商品
						tvSkuStock.setText("价格：" + goods.getShopPrice() + "红卡币+" + goods.getNeedPayNum() + "元");
					}else if(payType==2){//现金商品
						tvSkuStock.setText("价格：" + goods.getNeedPayNum() + "元");
					}
					tvSkuGoodsName.setText(goods.getName());
					//屬性列表
					mainProList.clear();
					nowBuyMainIndex = 0;
					nowBuySubIndex = 0;
					mainBuyProName = "";
					mainBuyProId = "0";
					subBuyProId = "0";
					mainProList.addAll(goods.getMainBuyProArray());
					initBuyNumView();
					// The sub-line and the choose-a-spec prompt appear only when the product has
					// main specs.
					if(mainProList.size() > 0){
						skuViewSubLine.setVisibility(View.VISIBLE);
						tvSkuName.setText("请选择商品规格");
					}else{
						skuViewSubLine.setVisibility(View.GONE);
						tvSkuName.setText("");
					}
					subProList.clear();
					// New adapters wrap the same two lists on each load; the sub list starts empty
					// until a main spec is picked.
					skuMainProAdapter = new SkuAdapter(mainProList, GoodsInfoActivity.this);
					gvMainProGridView.setAdapter(skuMainProAdapter);
					skuSubProAdapter = new SkuAdapter(subProList, GoodsInfoActivity.this);
					gvSubProGridView.setAdapter(skuSubProAdapter);
					skuMainProAdapter.setItemClickListener(new SkuAdapter.onItemClickListener() {
						@Override
						public void onItemClick(GoodsBuyPro buyPro, int position) {
							// The name, ids, stock text and price change before the state check,
							// so they update for a click on an option in any state; the sub list
							// and the highlight change only for an option in PRO_NO_SELECTED.
							String mainValue = buyPro.getProValue();
							mainBuyProName = mainValue;
							tvSkuName.setText("已选择：" + mainValue + "（" + "库存：" + buyPro.getGoodsNum() + "件）");
							nowBuyMainIndex = position;
							mainBuyProId = buyPro.getProId();
							// A new main choice drops any sub choice, so the sub spec has to be
							// picked again.
							nowBuySubIndex = 0;
							subBuyProId = "0";
							int payType = goods.getPayType();
							if(payType==0){//纯积分商品
								tvSkuStock.setText("价格：" + buyPro.getProPrice() + "红卡币");
							}else if(payType==1){//积分+现金商品
								tvSkuStock.setText("价格：" + buyPro.getProPrice() + "红卡币+" + buyPro.getProOtherPrice() + "元");
							}else if(payType==2){//现金商品
								tvSkuStock.setText("价格：" + buyPro.getProOtherPrice() + "元");
							}
							// A click on the option already marked PRO_SELECTED, or in any other
							// state, leaves both lists as they are.
							switch (buyPro.getStates()) {
							case GoodsBuyPro.PRO_NO_SELECTED: //可用
								subProList.clear();
								subProList.addAll(buyPro.getSubProArray());
								skuSubProAdapter.notifyDataSetChanged();
								// Afterwards exactly one main option, the clicked one, is
								// PRO_SELECTED, and every other option is set to PRO_NO_SELECTED,
								// whatever state it held before.
								for(int i  = 0; i < mainProList.size(); i++){
									GoodsBuyPro mainProTemp = mainProList.get(i);
									if(i == position)
										mainProTemp.setStates(GoodsBuyPro.PRO_SELECTED); //选中
									else
										mainProTemp.setStates(GoodsBuyPro.PRO_NO_SELECTED);
								}
								skuMainProAdapter.notifyDataSetChanged();
								break;
							}
						}
					}); //end onItemClick(...)
					skuSubProAdapter.setItemClickListener(new SkuAdapter.onItemClickListener() {
						@Override
						public void onItemClick(GoodsBuyPro buyPro, int position) {
							// The sub option's price replaces the main price in the panel, and the
							// summary joins the stored main name with this sub value.
							nowBuySubIndex = position;
							subBuyProId = buyPro.getProId();
							String subValue = buyPro.getProValue();
							tvSkuName.setText("已选择：" + mainBuyProName + "、" + subValue + "（" + "库存：" + buyPro.getGoodsNum() + "件）");
							int payType = goods.getPayType();
							if(payType==0){//纯积分商品
								tvSkuStock.setText("价格：" + buyPro.getProPrice() + "红卡币");
							}else if(payType==1){//积分+现金商品
								tvSkuStock.setText("价格：" + buyPro.getProPrice() + "红卡币+" + buyPro.getProOtherPrice() + "元");
							}else if(payType==2){//现金商品
								tvSkuStock.setText("价格：" + buyPro.getProOtherPrice() + "元");
							}
							switch (buyPro.getStates()) {
							case GoodsBuyPro.PRO_NO_SELECTED:
								// Same single-selection pass as the main list, over the sub list.
								for(int i = 0; i < subProList.size(); i++){
									GoodsBuyPro mainProTemp = subProList.get(i);
									if(i == position)
										mainProTemp.setStates(GoodsBuyPro.PRO_SELECTED); //选中
									else
										mainProTemp.setStates(GoodsBuyPro.PRO_NO_SELECTED);
								}
								skuSubProAdapter.notifyDataSetChanged();
								break;
							}
						}
					});

					//屬性列表結束
					isLoadOver = true;
					//更改商品價格數據
					if(payType==0){//纯积分商品
						// Main price area: payType 0 shows only the shop price, 1 adds the
						// need-pay amount after a plus sign, and 2 clears shopPrice, shows only
						// the cash figure and hides the price icon.
						shopPrice.setText(goods.getShopPrice() + "");
						shopPriceOther.setText("");
					}else if(payType==1){//积分+现金商品
						shopPrice.setText(goods.getShopPrice() + "");
						String nowPrice = "+" + goods.getNeedPayNum() + "元";
						shopPriceOther.setText(nowPrice);
					}else if(payType==2){//现金商品
						shopPrice.setText("");
						String nowPrice = goods.getNeedPayNum() + "元";
						shopPriceOther.setText(nowPrice);
						shopPriceImage.setVisibility(View.GONE);
					}
					// The product content is HTML, rendered in the WebView with no base URL.
					goodsContent.loadDataWithBaseURL(null, goods.getGoodsContent(), "text/html",	"utf-8", null); //商品描述信息
					marketPrice.setText(goods.getMarketPrice() + "元");
					goodsYunfei.setText(goods.getYunfeiStr()); //邮费如何
					// The shown sales figure adds the base count to the real count, e.g. 12 sold
					// plus a base of 100 shows 销量112件.
					int xiaoliang = goods.getSaleNum() + goods.getSaleBaseNum();
					goodsSaleNum.setText("销量" + xiaoliang + "件");
					goodsName.setText(goods.getName());
					goodsDesc.setText(goods.getDesc());		
					//处理加入购物车与购买字样
					if(goods.getAllNumber() <= 0){
						addToCartButton.setEnabled(false);
						addToCartButton.setText("已售罄");
						addToCartButton.setBackgroundResource(R.drawable.red_btn_bg3);
					}

					if(goods.isColl()){ //是否收藏商品
						collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_y);
					}else{
						collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_n);
					}

				}else if(msg.arg1 == 0){
					// A failed load hides the page and footer and shows the error view with its
					// retry target.
					GoodsInfoActivity.super.loadErrorDialog();
					footerView.setVisibility(View.GONE);
					goodsInfoMainView.setVisibility(View.GONE);
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
					addToCartButton.setEnabled(false);
				}
			}
		};
		//收藏商品
		goodsCollHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Result codes from the bookmark threads: 1 add ok, 2 add failed, 3 remove ok, 4
				// remove failed, 5 login timed out. The failure codes put the flag back to its
				// value before the click, and code 5 changes neither the flag nor the icon.
				if(msg.arg1 == 1){
					GoodsInfoActivity.super.showToast("收藏成功");
					collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_y);
					goods.setColl(true); //已经收藏
				}else if(msg.arg1 == 2){
					GoodsInfoActivity.super.showToast("收藏失败");
					goods.setColl(false); //未收藏
				}else if(msg.arg1 == 3){
					GoodsInfoActivity.super.showToast("取消收藏成功");
					collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_n);
					goods.setColl(false); //未收藏
				}else if(msg.arg1 == 4){
					GoodsInfoActivity.super.showToast("取消收藏失败");
					goods.setColl(true); //已经收藏
				}else if(msg.arg1 == 5){
					GoodsInfoActivity.super.showToast("登录超时");
				}
			}
		};
		//加入购物车
		addToCartHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// arg1 1 means the server accepted the item and the BoolMessage text holds the new
				// cart count; 0 means it refused; 2 comes from any exception in the worker and is
				// shown as a login timeout.
				if(msg.arg1 == 1){
					GoodsInfoActivity.super.showToast("加入购物车成功");
					BoolMessage bm = (BoolMessage)msg.obj;
					String cartNum = bm.getMessage();
					cartNumText.setText(cartNum + "");
				}else if(msg.arg1 == 0){
					GoodsInfoActivity.super.showToast("加入购物车失败");
				}else {
					GoodsInfoActivity.super.showToast("登录超时,请重新登陆后重试");
				}
			}
		};
		//立即购买
		payNowHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// On success the BoolMessage text is taken as the order id and passed to the
				// confirm screen as order_id; the failure and exception codes match the cart
				// handler.
				if(msg.arg1 == 1){
					BoolMessage bm = (BoolMessage)msg.obj;
					String orderId = bm.getMessage();
					Intent intent = new Intent(GoodsInfoActivity.this, OrderConfirmActivity.class);
					intent.putExtra("order_id", orderId);
					startActivity(intent);					
				}else if(msg.arg1 == 0){
					GoodsInfoActivity.super.showToast("生成订单失败，请稍后重试");
				}else {
					GoodsInfoActivity.super.showToast("登录超时,请重新登陆后重试");
				}
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// The loading dialog is shown on the main thread and the fetch runs on a new thread; the
		// finally block sends the message even when the call throws, and the handler closes the
		// dialog in both cases.
		super.showLoadingDialog();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					GoodsService.getGoodsInfo(GoodsInfoActivity.this, goods);
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * 立即购买
	 */
	private void buyNowAction(){
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					// The worker reads the spec ids and the quantity when it runs; "0" ids are
					// sent for products without specs.
					BoolMessage bm = UserService.goodsBuyNow(GoodsInfoActivity.this, goods.getId(), mainBuyProId, subBuyProId, buyGoodsNum);
					if(bm.isBool()){
						message.arg1 = 1;
					}else {
						message.arg1 = 0;
					}
					message.obj = bm;
				}catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 2;
				} finally{
					payNowHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 加入购物车：addToCartAction();
	 */
	private void addToCartAction(){
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					// Same request shape as buyNowAction: product id, both spec ids and the
					// quantity, with codes 1, 0 or 2 going to addToCartHandler.
					BoolMessage bm = UserService.addToCart(GoodsInfoActivity.this, goods.getId(), mainBuyProId, subBuyProId, buyGoodsNum);
					if(bm.isBool()){
						message.arg1 = 1;
					}else {
						message.arg1 = 0;
					}
					message.obj = bm;
				}catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 2;
				} finally{
					addToCartHandler.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * Buy button inside the spec panel, looked up and wired in initView.
	 */
	private Button buyNowButtonDialog; //立即抢购	
	private void initListener(){
		// Retry swaps the retry target for the loading indicator and reloads; the load handler
		// then hides the error view or shows it again.
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData();
			}
		});

		toAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen closes first, and then the account tab of MainActivity is clicked
				// through its static button.
				GoodsInfoActivity.this.finish();
				MainActivity.accountBut.performClick();
			}
		});

		keFuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsInfoActivity.this,TalkingRoom.class);
				startActivity(intent);
			}
		});

		toCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsInfoActivity.this.finish();
				MainActivity.cartBut.performClick();
			}
		});

		buyNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //抢购
				// Login is required before the spec panel opens; the purchase itself is started
				// from the panel's own buy button.
				if(!app.isUserLogin()){
					Intent intent = new Intent(GoodsInfoActivity.this, UserLoginActivity.class);
					startActivity(intent);					
				}else{
					//购买
					initShowAnim();
				}
			}
		});

		addToCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //加入购物车
				// Clicks do nothing until the first successful load.
				if(!isLoadOver) return ;
				if(!app.isUserLogin()){
					Intent intent = new Intent(GoodsInfoActivity.this, UserLoginActivity.class);
					startActivity(intent);					
				}else{
					initShowAnim();
				}
			}
		});

		collGoodsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.isUserLogin()){
					Intent intent = new Intent(GoodsInfoActivity.this, UserLoginActivity.class);
					startActivity(intent);					
				}else{
					// The current flag chooses between removing and adding; the result code lets
					// goodsCollHandler set the flag and the icon.
					if(goods.isColl()){ //如果已经收藏
						new Thread(){
							@Override
							public void run() {
								Message message = new Message();
								try {
									boolean res = UserService.removeCollectGoods(GoodsInfoActivity.this, goods.getId());
									if(res){
										message.arg1 = 3;
									}else{
										message.arg1 = 4;
									}
								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = 5;
								} catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 4;
								}finally{
									goodsCollHandler.sendMessage(message);
								}
							}
						}.start();
					}else{ //还没收藏商品时
						new Thread(){
							@Override
							public void run() {
								Message message = new Message();
								try {
									boolean res = UserService.addCollectGoods(GoodsInfoActivity.this, goods.getId());
									if(res){
										message.arg1 = 1;
									}else{
										message.arg1 = 2;
									}
								}catch (LoginTimeOutException e) {
									message.arg1 = 5;
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 2;
								}finally{
									goodsCollHandler.sendMessage(message);
								}
							}
						}.start();
					}
				}
			}
		});

	}


	/*
	 * 以下方法与广告Banner有关
	 */

	//设置轮播图片列表指示器
	private void initListNavigation() {
		// Rebuilt on every load; removeAllViews drops the previous dots first.
		int num = imageList.size();
		images = new ImageView[num];
		//清除上次加载留下的小圆点
		imageViewGroup.removeAllViews();
		//为小圆点设置图像
		for (int i = 0; i < num; i++) {
			images[i] = new ImageView(this);
			//设置图片大小
			LinearLayout.LayoutParams lp = new	LinearLayout.LayoutParams(10, 10);
			//设置控件距离
			lp.setMargins(6, 0, 6, 0);
			images[i].setLayoutParams(lp);

			if (i == 0) {
				images[i].setBackgroundResource(R.drawable.dotchecked);
			} else {
				images[i].setBackgroundResource(R.drawable.dotdefault);
			}
			imageViewGroup.addView(images[i]);
		}
		// With one image or none, the indicator row is hidden.
		if(num < 2){
			imageViewGroup.setVisibility(View.GONE);
		}else{
			imageViewGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * oldPosition holds the index of the last selected page. Every dot is reset when the page
	 * changes, so dots rebuilt after a reload stay in step.
	 */
	private class PagerListener implements ViewPager.OnPageChangeListener{
		private int oldPosition = 0;
		private int whichOne;
		public PagerListener(int which){
			this.whichOne = which;
		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {
			// currentItem is written under the same pager lock that ScrollTask takes, so a swipe
			// and the timer do not update it at the same moment.
			synchronized (imageViewPager) {
				currentItem = position;
			}
			// Every dot is reset, not only the previous and new ones.
			for (int i = 0; i < images.length; i++) {
				images[i].setBackgroundResource(i == position ? R.drawable.dotchecked : R.drawable.dotdefault);
			}
			oldPosition = position;
		}
	}

	/**
	 * Timer task run by scheduledExecutorService; it only computes the next index and leaves the
	 * pager call to adImageHandler on the main thread.
	 */
	private class ScrollTask implements Runnable{

		@Override
		public void run() {
			// Runs on the executor thread and skips its turn until dots exist; images is only set
			// by initListNavigation after a load.
			synchronized (imageViewPager) {
				//图片尚未加载时跳过本次切换
				if(images == null || images.length == 0){
					return;
				}
				// Wraps to the first image after the last, e.g. with 3 images index 2 becomes 0;
				// the page change itself is posted to the main thread.
				currentItem = (currentItem + 1) % images.length;
				adImageHandler.obtainMessage(big_banner_tag).sendToTarget();
			}
		}

	}

	/**
	 * 商品属性显示动画
	 */
	private void initShowAnim(){
		//以下是视图动画
		ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView, "scaleX", 1f, 0.8f);
		// Show animation: firstView shrinks to 80%, fades to half opacity, tilts 10 degrees and
		// back, and moves up by a tenth of its height; e.g. fHeight 1000 gives -100 pixels.
		fViewScaleXAnim.setDuration(350); //缩放时间
		ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView, "scaleY", 1f, 0.8f);
		fViewScaleYAnim.setDuration(350); //缩放时间
		ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView, "alpha", 1f, 0.5f); //alpha透明值
		fViewAlphaAnim.setDuration(350);
		ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 0f, 10f);
		fViewRotationXAnim.setDuration(200);
		ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 10f, 0f);
		fViewResumeAnim.setDuration(150);
		// The tilt back starts at 200 ms, when the tilt ends, so it finishes at 350 ms together
		// with the other parts.
		fViewResumeAnim.setStartDelay(200);
		ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView, "translationY", 0f,
				-0.1f * fHeight); //0到-0.1f * fHeight上移
		fViewTransYAnim.setDuration(350);
		// The panel starts one full panel height below its place and slides to 0.
		ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView, "translationY", sHeight,
				0); //从底部移入
		sViewTransYAnim.setDuration(350);
		sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				//动画开始时候改变布局参数
				super.onAnimationStart(animation);
				// The panel becomes visible as the slide starts, and the two views share the
				// height 0.6 to 0.4 by layout weight.
				secondView.setVisibility(View.VISIBLE);
				firstView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								0.6f));
				secondView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								0.4f));
			}
		});
		AnimatorSet showAnim = new AnimatorSet(); //动画结合
		showAnim.playTogether(fViewScaleXAnim, fViewRotationXAnim, fViewResumeAnim,
				fViewTransYAnim, fViewAlphaAnim, fViewScaleYAnim, sViewTransYAnim); //动画同时执行
		showAnim.start();
	}

	/**
	 * 商品属性隐藏动画
	 */
	private void initHiddenAnim(){
		// firstView is set back to full size before the reverse animation starts.
		firstView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		//以下是视图动画
		ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView, "scaleX", 0.8f, 1f);
		fViewScaleXAnim.setDuration(350); //缩放时间
		ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView, "scaleY", 0.8f, 1f);
		fViewScaleYAnim.setDuration(350); //缩放时间
		ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView, "alpha", 0.5f, 1f); //alpha透明值
		fViewAlphaAnim.setDuration(350);
		ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 0f, 10f);
		fViewRotationXAnim.setDuration(200);
		ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 10f, 0f);
		fViewResumeAnim.setDuration(150);
		fViewResumeAnim.setStartDelay(200);
		// Reverse of the show animation: firstView goes from its raised position back to 0 while
		// the panel slides down by its own height.
		ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView, "translationY", -0.1f * fHeight,
				0f); //-0.1f * fHeight回到0
		fViewTransYAnim.setDuration(350);
		ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView, "translationY", 0f, sHeight); //移出到底部
		sViewTransYAnim.setDuration(350);
		sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				//动画结束后隐藏第二层并还原第一层布局
				super.onAnimationEnd(animation);
				// After the slide the panel is made INVISIBLE, which keeps its layout space, and
				// firstView is set to full size again.
				secondView.setVisibility(View.INVISIBLE);
				firstView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
			}
		});
		AnimatorSet buyShowAnim = new AnimatorSet(); //动画结合
		buyShowAnim.playTogether(fViewScaleXAnim, fViewRotationXAnim, fViewResumeAnim,
				fViewTransYAnim, fViewAlphaAnim, fViewScaleYAnim, sViewTransYAnim); //动画同时执行
		buyShowAnim.start();
	}

}
