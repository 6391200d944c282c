/*
 * Shows one group-buy product: it loads the product on a background thread, fills the page, and
 * lets the user buy it alone or in a group, join another user's group, bookmark it, or share it to
 * WeChat. initData fills the shared goods object off the main thread, then posts to handler, which
 * fills the views and resets the spec selection. Both buy buttons and each join-group row set
 * nowModel and targetTeamId, then slide up the spec panel. Its confirm button calls buyNowAction,
 * which picks the order API from nowModel and reports back through a mode-specific Handler.
 * ScrollTask advances the banner every four seconds between onStart and onStop.
 */
package com.dalnorel.dalnorel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.dalnorel.model.PtOrderInfo;
import com.dalnorel.net.GoodsService;
import com.dalnorel.net.UserService;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class PtGoodsInfoActivity extends SmallLoadingActivity{
	/**
	 * what field of the Message that adImageHandler checks, so that ScrollTask's auto-scroll posts
	 * can be told apart from other messages.
	 */
	private static int big_banner_tag = 0x0111;
    private AppContext app;
    
    /**
     * Created fresh in each onStart and shut down in each onStop, so the banner only auto-scrolls
     * while the screen is visible.
     */
    private ScheduledExecutorService scheduledExecutorService;
	private ImageButton shareButton;
	private Dialog shareDialog;
	private boolean isWXSceneSession;
	/**
	 * Heights of the page view and the spec panel, read once on the first layout pass; until then
	 * they stay 0, and the panel animations then move by 0 pixels.
	 */
	private int fHeight;
	private int sHeight;
	private RelativeLayout firstView;
	private RelativeLayout secondView;
	private Button dlalogCloseButton;
	private Button buyNowButtonDialog;
	
	
	GridView gvMainProGridView;
	GridView gvSubProGridView;
	private ImageView skuViewSubLine;
	
	
	/**
	 * Quantity sent with a single purchase; a group order always sends 1 instead.
	 */
	long buyGoodsNum = 1;
	/**
	 * Indexes into mainProList and into the chosen main entry's sub list; they are only meaningful
	 * while the matching id below is not "0".
	 */
	private int nowBuyMainIndex = 0;
	private int nowBuySubIndex = 0;
	private String mainBuyProName = "";
	/**
	 * "0" marks that no main or sub spec is chosen; the confirm button, getNowAllNow and both
	 * order calls all rely on this sentinel.
	 */
	private String mainBuyProId = "0";
	private String subBuyProId = "0";
	SkuAdapter skuMainProAdapter;
	ArrayList<GoodsBuyPro> mainProList;
	SkuAdapter skuSubProAdapter;
	ArrayList<GoodsBuyPro> subProList;
	private ImageView tvSkuGoodsImage;
	private TextView skuMainProNameText;
	private TextView skuSubProNameText;
	private TextView tvSkuGoodsName;
	TextView tvSkuName;
	TextView tvSkuStock;
    
    private ViewPager imageViewPager;
    private ViewGroup imageViewGroup;
    private ArrayList<String> imageList;
    private GoodsInfoBannerAdapter imageAdapter;
    /**
     * Page-indicator dots, one per banner image, rebuilt by initListNavigation; null until the
     * first load, which ScrollTask checks for.
     */
    private ImageView [] images;
	private TextView goodsName;
	private TextView goodsDesc;
	private TextView goodsYunfei;
	
	private View goodsInfoMainView;
	private Button buyNowButton;
	
	private MyListView otherPtListView;
	private GoodsInfoOtherPtAdapter otherPtAdapter;
	private ArrayList<PtOrderInfo> otherPtArray;
	private TextView noOtherPtTextView;
	private View footerView;
	private Button toCartButton;
	private Button toAccountButton;
	private Button keFuButton;
	private Button addToCartButton;
	private ImageButton collGoodsButton;
	private WebView goodsContent;
	private TextView shopPrice;
	private TextView shopPriceOther;
	private TextView marketPrice;
	private ImageView shopPriceImage;
	private TextView goodsSaleNum;
	private Handler handler;
	private Handler goodsCollHandler;
	private Handler addToCartHandler;
	private Handler payNowHandler;
	private Goods goods;
	private Handler bitmapHandler;
	private Handler adImageHandler;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	
	/**
	 * ptTeamId comes from the launching intent; targetTeamId is the team actually sent with a
	 * group order, reset to ptTeamId by the two bottom buttons and replaced by a row's order id
	 * when the user joins another group.
	 */
	private String ptTeamId;
	private String targetTeamId;
	
	private int displayNumber = 1;
	/**
	 * Set once the first successful load has filled the page; the group-buy button ignores taps
	 * until then.
	 */
	private boolean isLoadOver = false;
	private int currentItem = 0;
	/**
	 * Chooses which purchase path buyNowAction takes and which price the spec panel shows.
	 */
	private int nowModel = SINGLE_MODEL;
	private static final int SINGLE_MODEL = 1;
	private static final int PT_MODEL = 2;
	
	@Override
    protected void onStart() {
        // First scroll comes 1 second after start, then every 4 seconds; a new executor is needed
        // because a shut-down one cannot be reused.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
                TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // shutdown stops further runs of ScrollTask, so no scroll messages are posted while the
        // screen is stopped.
        scheduledExecutorService.shutdown();
        super.onStop();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext)getApplication();
		super.setContentView(R.layout.pt_goods_info);
		
		String goodsId = super.getIntent().getStringExtra("goods_id");
		
		ptTeamId = "";
		targetTeamId = "";
		// targetTeamId starts equal to the team id from the intent, so a group order without a
		// chosen row goes to that team.
		ptTeamId = super.getIntent().getStringExtra("pt_team_id");
		targetTeamId = ptTeamId;
		goods = new Goods();
		goods.setId(goodsId);
		
		initView();
		initHandler();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	/**
	 * Builds the share dialog once and keeps it for later calls; each option inside routes through
	 * ShareOnClickListener.
	 */
	public void showShareDialog(){
		if(shareDialog == null){
			shareDialog = new Dialog(this, R.style.custom_dialog);
			shareDialog.setCanceledOnTouchOutside(true);
			Window win = shareDialog.getWindow();
			LayoutParams params = new LayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.x = 120;
			params.y = 100;
			win.setAttributes(params);
			shareDialog.setContentView(R.layout.share_custom_dialog);
			shareDialog.findViewById(R.id.login_by_weixin).setOnClickListener(new ShareOnClickListener());
			shareDialog.findViewById(R.id.login_by_pengyouquan).setOnClickListener(new ShareOnClickListener());
			shareDialog.findViewById(R.id.share_cancel_but).setOnClickListener(new ShareOnClickListener());
		}
		shareDialog.show();
	}
	
	/**
	 * Maps each share-dialog button to a WeChat scene: the first option shares to a chat
	 * (session), the second to the timeline, and every path closes the dialog.
	 */
	class ShareOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.dialog_layout:
					PtGoodsInfoActivity.this.dismissShareDialog();
					break;
				case R.id.login_by_weixin:
					shareUrl2Circle(true);
					PtGoodsInfoActivity.this.dismissShareDialog();
					break;
				case R.id.login_by_pengyouquan:
					shareUrl2Circle(false);
					PtGoodsInfoActivity.this.dismissShareDialog();
					break;
				case R.id.share_cancel_but:
					PtGoodsInfoActivity.this.dismissShareDialog();
					break;
			}
		}
	}
	
	/**
	 * Gives each WeChat request a unique transaction label; for "webpage" it is the word followed
	 * by the current epoch milliseconds, and a null type yields just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
	
	private void shareUrl2Circle(boolean isWXSceneSession){
		// All four fields come from the loaded product, so sharing before a successful load shows
		// the init-failed toast and sends nothing.
		if(goods.getName() == null ||
				goods.getDesc() == null || 
				goods.getId() == null ||
				goods.getHeigestImagePath() == null){
			Toast.makeText(this, "分享组件初始化失败", Toast.LENGTH_SHORT).show();
			return;
		}
		this.isWXSceneSession = isWXSceneSession;
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared page carries the product id and the intent's team id; a logged-in user with a
		// WeChat id is added as the sharer.
		webpage.webpageUrl = "http://www.shop.example/mobile/ptshop/info.php?id=" + goods.getId()+ "&tid=" + ptTeamId;
		if(app.isUserLogin() && app.getLoginUser().getWxId() != null){
			webpage.webpageUrl = webpage.webpageUrl + "&share_wx_id=" + app.getLoginUser().getWxId();
		}
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = goods.getName();
		msg.description = goods.getDesc();
		// Falls back to a bundled logo when no thumbnail can be made from the product image.
		Bitmap thumbBmp = BitmapUtil.getBitmapThumb(goods.getHeigestImagePath());
		if(thumbBmp == null){
			thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.aiweigo_bus_logo);
		}
		msg.setThumbImage(thumbBmp);
		thumbBmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true sends to a single chat, false to the timeline, as chosen in ShareOnClickListener.
		if(isWXSceneSession){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		app.getiWxApi().sendReq(req);
	}
	
	public void dismissShareDialog(){
		if(shareDialog != null && shareDialog.isShowing()){
			shareDialog.dismiss();
		}
	}
	
	/**
	 * Finds every view and wires the view-level listeners; the spec-list adapters and their click
	 * handlers are made later, on each successful load.
	 */
	private void initView(){
		shareButton = (ImageButton)super.findViewById(R.id.goods_info_share_but);
		
		skuViewSubLine = (ImageView)findViewById(R.id.sku_view_sub_line);
		tvSkuGoodsImage = (ImageView)findViewById(R.id.iv_pic);
		skuMainProNameText = (TextView)findViewById(R.id.main_buy_pro_name);
		skuSubProNameText = (TextView)findViewById(R.id.sub_buy_pro_name);
		
		firstView = (RelativeLayout)findViewById(R.id.first_view);
		secondView = (RelativeLayout)findViewById(R.id.second_view);
		dlalogCloseButton = (Button)findViewById(R.id.dialog_close_button);
		buyNowButtonDialog = (Button)findViewById(R.id.buy_now_button);
		// Measures the page once its layout settles, then removes the listener so later relayouts
		// (such as the weight change during the show animation) do not overwrite the height.
		firstView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				fHeight = firstView.getHeight();
				firstView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		secondView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				sHeight = secondView.getHeight();
				secondView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		dlalogCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initHiddenAnim();
			}
		});
		// Confirms the spec panel: a main spec must be picked when the product has any, and a sub
		// spec must be picked when the chosen main spec has sub entries; only then is the panel
		// closed and the order started.
		buyNowButtonDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mainProList.size() > 0){
					if(mainBuyProId.equals("0")){
						PtGoodsInfoActivity.super.showToast("请选择商品规格");
						return;
					}
					GoodsBuyPro buyPro = mainProList.get(nowBuyMainIndex);
					if(buyPro.getSubProArray().size() > 0){
						if(subBuyProId.equals("0")){
							PtGoodsInfoActivity.super.showToast("请选择商品规格");
							return;
						}
					}
				}
				
				initHiddenAnim();
				//直接进入购买流程
				buyNowAction();
			}
		});
		
		
		gvMainProGridView = (GridView)findViewById(R.id.gv_main_pro);
		gvSubProGridView = (GridView)findViewById(R.id.gv_sub_pro);
		tvSkuGoodsName = (TextView)findViewById(R.id.tv_name);
		tvSkuName = (TextView)findViewById(R.id.tv_sku);
		tvSkuStock = (TextView)findViewById(R.id.tv_sku_stock);
		mainProList = new ArrayList<GoodsBuyPro>();
		subProList = new ArrayList<GoodsBuyPro>();
		
		loadErrorView = findViewById(R.id.simple_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		imageViewPager = (ViewPager)super.findViewById(R.id.goods_info_viewpager);
		imageViewGroup = (ViewGroup)super.findViewById(R.id.goods_info_viewgroup);
		goodsInfoMainView = super.findViewById(R.id.goods_info_main_view);
		buyNowButton = (Button)super.findViewById(R.id.goods_info_buy_now);
		goodsName = (TextView)super.findViewById(R.id.goods_info_name);
		footerView = super.findViewById(R.id.goods_info_footer);
		goodsDesc = (TextView)super.findViewById(R.id.goods_info_desc);
		goodsContent = (WebView)super.findViewById(R.id.goods_info_content);
		goodsYunfei = (TextView)super.findViewById(R.id.goods_info_yunfei);
		goodsSaleNum = (TextView)super.findViewById(R.id.goods_info_sale_num);
		shopPrice = (TextView)super.findViewById(R.id.goods_info_shop_price);
		shopPriceOther = (TextView)super.findViewById(R.id.goods_info_shop_price_other);
		marketPrice = (TextView)super.findViewById(R.id.goods_info_market_price);
		shopPriceImage = (ImageView)super.findViewById(R.id.goods_info_shop_price_image);
		// ORs in the strike-through flag so the market price is shown crossed out while keeping
		// the paint's other flags.
		marketPrice.getPaint().setFlags(marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		toCartButton = (Button)super.findViewById(R.id.goods_info_cart_but);
		toAccountButton = (Button)super.findViewById(R.id.goods_info_account_but);
		keFuButton = (Button)super.findViewById(R.id.goods_info_kefu_but);
		// The customer-service button is hidden, so its listener in initListener is never reached
		// by a tap.
		keFuButton.setVisibility(View.GONE);
		addToCartButton = (Button)super.findViewById(R.id.goods_info_add_to_cart);
		collGoodsButton = (ImageButton)super.findViewById(R.id.goods_info_coll_but);
		imageList = new ArrayList<String>();
		// The adapter holds imageList itself, so the load handler refreshes the banner by
		// refilling this list and calling notifyDataSetChanged.
		imageAdapter = new GoodsInfoBannerAdapter(this,imageList);
		imageViewPager.setAdapter(imageAdapter);
	    imageViewPager.setOnPageChangeListener(new PagerListener(1));
	    
		
		
		noOtherPtTextView = (TextView)super.findViewById(R.id.empty_other_pt_view);
		otherPtListView = (MyListView)super.findViewById(R.id.goods_info_pt_list);
		otherPtArray = new ArrayList<PtOrderInfo>();
		// otherPtArray is shared with the adapter in the same way; the load handler clears and
		// refills it in place.
		otherPtAdapter = new GoodsInfoOtherPtAdapter(this,otherPtArray,app);
		otherPtListView.setAdapter(otherPtAdapter);
	}
	
	private void initBuyNumView(){
	}
	
	/**
	 * Returns the stock for the current choice, most specific first: the product total, replaced
	 * by the main spec's stock when one is chosen, then by the sub spec's stock when one is
	 * chosen.
	 */
	private int getNowAllNow(){
		int nowGoodsAllNum = (int)goods.getAllNumber();
		if(!mainBuyProId.equals("0")){
			GoodsBuyPro pro = mainProList.get(nowBuyMainIndex);
			nowGoodsAllNum = pro.getGoodsNum();
		}
		if(!subBuyProId.equals("0")){
			GoodsBuyPro pro = mainProList.get(nowBuyMainIndex);
			GoodsBuyPro subPro = pro.getSubProArray().get(nowBuySubIndex);
			nowGoodsAllNum = subPro.getGoodsNum();
		}
		return nowGoodsAllNum;
	}
	
	private void initHandler(){
		bitmapHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int tag = msg.arg1;
			}
		};
		
		// Runs on the main thread and applies the page index ScrollTask computed on the executor
		// thread, since ViewPager may only be touched from the UI thread.
		adImageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == big_banner_tag) {
					imageViewPager.setCurrentItem(currentItem);
	            }
			}
		};
		
		// Receives the result of initData: arg1 1 means the goods object was filled, 0 means the
		// load threw; the loading dialog is closed in both cases.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				PtGoodsInfoActivity.super.closeLoadingDialog();
				if(msg.arg1 == 1) {
					loadErrorView.setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
					goodsInfoMainView.setVisibility(View.VISIBLE);
					addToCartButton.setEnabled(true);
					
	    			// A null list leaves the previous rows and empty-state view untouched; an
	    			// empty list shows the no-groups text.
	    			ArrayList<PtOrderInfo> otherPtOrderListT = goods.getOtherPtOrderList();
	    			if(otherPtOrderListT != null){
	    				otherPtArray.clear();
	    				otherPtArray.addAll(otherPtOrderListT);
	    				otherPtAdapter.notifyDataSetChanged();
	    				if(otherPtOrderListT.size() == 0){
	    					noOtherPtTextView.setVisibility(View.VISIBLE);
	    				}else{
	    					noOtherPtTextView.setVisibility(View.GONE);
	    				}
	    			}
					
					imageList.clear();
					imageList.addAll(goods.getImageList());
					// Dots are rebuilt before notifying the adapter so the pager listener and dot
					// array match the new image count when page 0 is selected.
					initListNavigation();
					imageAdapter.notifyDataSetChanged();
					imageViewPager.setCurrentItem(0, false);
					
					ImageLoader.getInstance().displayImage(goods.getHeigestImagePath(), tvSkuGoodsImage, app.getOptions());
					skuMainProNameText.setText(goods.getMainProName());
					skuSubProNameText.setText(goods.getSubProName());
					goods.getPayType();
					
					
					tvSkuStock.setText("价格："+goods.getNeedPayNum()+"元，拼团价："+goods.getPtPrice());
					tvSkuGoodsName.setText(goods.getName());
					// Every load clears the spec choice back to nothing picked, since the spec
					// lists and their states come from the newly loaded goods.
					mainProList.clear();
					mainBuyProName = "";
					mainBuyProId = "0";
					subBuyProId = "0";
					nowBuyMainIndex = 0;
					nowBuySubIndex = 0;
					mainProList.addAll(goods.getMainBuyProArray());
					initBuyNumView();
					if(mainProList.size() > 0){
						skuViewSubLine.setVisibility(View.VISIBLE);
						tvSkuName.setText("请选择商品规格");
					}else{
						skuViewSubLine.setVisibility(View.GONE);
						tvSkuName.setText("");
					}
					subProList.clear();
					skuMainProAdapter = new SkuAdapter(mainProList ,PtGoodsInfoActivity.this);
					gvMainProGridView.setAdapter(skuMainProAdapter);
					skuSubProAdapter = new SkuAdapter(subProList ,PtGoodsInfoActivity.this);
					gvSubProGridView.setAdapter(skuSubProAdapter);
					// Choosing a main spec records it, clears any sub choice, and shows that
					// spec's price: in single mode by pay type (0 coin only, 1 coin plus cash, 2
					// cash only), otherwise the group price.
					skuMainProAdapter.setItemClickListener(new SkuAdapter.onItemClickListener() {
						@Override
						public void onItemClick(GoodsBuyPro buyPro,int position) {
							String mainValue = buyPro.getProValue();
							mainBuyProName = mainValue;
							tvSkuName.setText("已选择："+mainValue+"（库存："+buyPro.getGoodsNum()+"件）");
							nowBuyMainIndex = position;
							mainBuyProId = buyPro.getProId();
							
							nowBuySubIndex = 0;
							subBuyProId = "0";
							
							int payType = goods.getPayType();
							if(nowModel == SINGLE_MODEL){
								if(payType == 0){
									tvSkuStock.setText("价格："+buyPro.getProPrice()+"红卡币");
								}else if(payType == 1){
									tvSkuStock.setText("价格："+buyPro.getProPrice()+"红卡币+"+buyPro.getProOtherPrice()+"元");
								}else if(payType == 2){
									tvSkuStock.setText("价格："+buyPro.getProOtherPrice()+"元");
								}
							}else{
								tvSkuStock.setText("价格："+buyPro.getProPtPrice()+"元");
							}
							
							// Only a tap on an unselected entry refills the sub list and moves the
							// selected state to it; a tap on the already selected entry keeps the
							// sub list but still clears subBuyProId above.
							switch(buyPro.getStates()){
		    					case GoodsBuyPro.PRO_NO_SELECTED:
		    						subProList.clear();
		    						subProList.addAll(buyPro.getSubProArray());
		    						skuSubProAdapter.notifyDataSetChanged();
		    						for(int i=0;i<mainProList.size();i++){
		    							GoodsBuyPro mainProTemp = mainProList.get(i);
		    							if(i == position){
		    								mainProTemp.setStates(GoodsBuyPro.PRO_SELECTED);
		    							}else{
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
					// Choosing a sub spec shows both chosen values and the sub entry's stock and
					// price with the same pay-type rules, and marks only the tapped entry as
					// selected.
					skuSubProAdapter.setItemClickListener(new SkuAdapter.onItemClickListener() {
						@Override
						public void onItemClick(GoodsBuyPro buyPro,int position) {
							nowBuySubIndex = position;
							subBuyProId = buyPro.getProId();
							String subValue = buyPro.getProValue();
							tvSkuName.setText("已选择：" + mainBuyProName + "、" + subValue+"（库存："+buyPro.getGoodsNum()+"件）");
							
							int payType = goods.getPayType();
							if(nowModel == SINGLE_MODEL){
								if(payType == 0){
									tvSkuStock.setText("价格："+buyPro.getProPrice()+"红卡币");
								}else if(payType == 1){
									tvSkuStock.setText("价格："+buyPro.getProPrice()+"红卡币+"+buyPro.getProOtherPrice()+"元");
								}else if(payType == 2){
									tvSkuStock.setText("价格："+buyPro.getProOtherPrice()+"元");
								}
							}else{
								tvSkuStock.setText("价格："+buyPro.getProPtPrice()+"元");
							}
							switch(buyPro.getStates()){
		    					case GoodsBuyPro.PRO_NO_SELECTED:
		    						for(int i=0;i<subProList.size();i++){
		    							GoodsBuyPro mainProTemp = subProList.get(i);
		    							if(i == position){
		    								mainProTemp.setStates(GoodsBuyPro.PRO_SELECTED);
		    							}else{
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
					
					isLoadOver = true;
					shopPriceImage.setVisibility(View.GONE);
					shopPrice.setText(goods.getPtPrice()+"元");
					
					buyNowButton.setText("￥"+goods.getNeedPayNum() + "\n单独购买");
					addToCartButton.setText("￥"+goods.getPtPrice() + "\n" + goods.getPtUserNum()+"人团");
					
					// The HTML body is rendered as a string with no base URL, so only absolute
					// links and images in it can load.
					goodsContent.loadDataWithBaseURL(null, goods.getGoodsContent(), "text/html", "utf-8", null);
					marketPrice.setText(goods.getMarketPrice()+"元");
					goodsYunfei.setText(goods.getYunfeiStr());
					
					// Shown sales add the real count to a base count; for example 120 sold plus a
					// base of 30 shows 150.
					int xiaoliang = goods.getSaleNum()+goods.getSaleBaseNum();
					goodsSaleNum.setText("销量"+xiaoliang+"件");
					
					goodsName.setText(goods.getName());
					goodsDesc.setText(goods.getDesc());
					
					// When total stock is 0 or less the group-buy button is disabled and
					// relabelled sold out; the single-buy button stays active.
					if(goods.getAllNumber() <= 0){
						addToCartButton.setEnabled(false);
						addToCartButton.setText("已售罄");
						addToCartButton.setBackgroundResource(R.drawable.red_btn_bg3);
					}
					if(goods.isColl()){
						collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_y);
					}else{
						collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_n);
					}
	    		}else if(msg.arg1 == 0){
					PtGoodsInfoActivity.super.loadErrorDialog();
					footerView.setVisibility(View.GONE);
					goodsInfoMainView.setVisibility(View.GONE);
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
					addToCartButton.setEnabled(false);
				}
			}
		};
		
		// Result codes from the bookmark threads: 1 added, 2 add failed, 3 removed, 4 remove
		// failed, 5 login timeout; on failure the flag is set back to the state before the tap.
		goodsCollHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					PtGoodsInfoActivity.super.showToast("收藏成功");
					collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_y);
					goods.setColl(true);
				}else if(msg.arg1 == 2){
					PtGoodsInfoActivity.super.showToast("收藏失败");
					goods.setColl(false);
				}else if(msg.arg1 == 3){
					PtGoodsInfoActivity.super.showToast("取消收藏成功");
					collGoodsButton.setBackgroundResource(R.drawable.add_goods_to_coll_bg_n);
					goods.setColl(false);
				}else if(msg.arg1 == 4){
					PtGoodsInfoActivity.super.showToast("取消收藏失败");
					goods.setColl(true);
				}else if(msg.arg1 == 5){
					PtGoodsInfoActivity.super.showToast("登录超时");
				}
			}
		};
		
			
		// Handles group orders: 1 opens the group order confirmation with the returned order id, 0
		// reports a failed order, and 2, set on any exception, shows the login-timeout text.
		addToCartHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					BoolMessage bm = (BoolMessage)msg.obj;
					String orderId = bm.getMessage();
					Intent intent = new Intent(PtGoodsInfoActivity.this,PtOrderConfirmActivity.class);
    				intent.putExtra("order_id", orderId);
    				startActivity(intent);
				}else if(msg.arg1 == 0){
					PtGoodsInfoActivity.super.showToast("生成订单失败，请稍后重试");
				}else{
					PtGoodsInfoActivity.super.showToast("登录超时,请重新登陆后重试");
				}
			}
		};
		
		
		// Same codes for single purchases, but success opens the regular order confirmation
		// screen.
		payNowHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					BoolMessage bm = (BoolMessage)msg.obj;
					String orderId = bm.getMessage();
					Intent intent = new Intent(PtGoodsInfoActivity.this,OrderConfirmActivity.class);
    				intent.putExtra("order_id", orderId);
    				startActivity(intent);
				}else if(msg.arg1 == 0){
					PtGoodsInfoActivity.super.showToast("生成订单失败，请稍后重试");
				}else{
					PtGoodsInfoActivity.super.showToast("登录超时,请重新登陆后重试");
				}
			}
		};
	}
	
	/**
	 * The network call fills the shared goods object in place on a worker thread; the finally
	 * block always posts a message, so the loading dialog is closed whether the call returns or
	 * throws.
	 */
	private void initData(){
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					GoodsService.getPtGoodsInfo(
						PtGoodsInfoActivity.this,goods);
					message.arg1 = 1;
				}catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	
	/**
	 * Single mode orders buyGoodsNum units with no team; group mode orders one unit for
	 * targetTeamId; both pass the chosen spec ids, with "0" for none.
	 */
	private void buyNowAction(){
		if(nowModel == SINGLE_MODEL){
			new Thread(){
	    		public void run() {
	    			Message message = new Message();
		        	try {
						BoolMessage bm = UserService.goodsBuyNow(PtGoodsInfoActivity.this,goods.getId(),mainBuyProId,subBuyProId,buyGoodsNum);
						if(bm.isBool()){
							message.arg1 = 1;
						}else{
							message.arg1 = 0;
						}
						message.obj = bm;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 2;
					}finally{
						payNowHandler.sendMessage(message);
					}
		    	};
		    }.start();
		}else{
			new Thread(){
	    		public void run() {
	    			Message message = new Message();
		        	try {
						BoolMessage bm = UserService.ptBuyNow(PtGoodsInfoActivity.this,goods.getId(),mainBuyProId,subBuyProId,1L,targetTeamId);
						if(bm.isBool()){
							message.arg1 = 1;
						}else{
							message.arg1 = 0;
						}
						message.obj = bm;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 2;
					}finally{
						addToCartHandler.sendMessage(message);
					}
		    	};
		    }.start();
		}
	}
	
	private void initListener(){
		// Retry switches the error view to its loading state, then reloads; the load handler
		// decides which view is shown afterwards.
		loadErrorClickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				
				initData();
			}
		});
		// Both tab buttons finish this screen and then click the matching tab button held by
		// MainActivity, so the user lands on that tab.
		toAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MainActivity.accountBut.performClick();
			}
		});
		keFuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PtGoodsInfoActivity.this,TalkingRoom.class);
				startActivity(intent);
			}
		});
		toCartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MainActivity.cartBut.performClick();
			}
		});
		
		// Logged-out users go to login; otherwise the spec panel opens in single mode with the
		// team reset to the one from the intent.
		buyNowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!app.isUserLogin()){
					Intent intent = new Intent(PtGoodsInfoActivity.this,UserLoginActivity.class);
	    			startActivity(intent);
				}else{
					nowModel = SINGLE_MODEL;
					targetTeamId = ptTeamId;
					initShowAnim();
				}
			}
		});
		// Same as single buy but in group mode, and ignored until the first load has finished.
		addToCartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoadOver){
					return;
				}
				if(!app.isUserLogin()){
					Intent intent = new Intent(PtGoodsInfoActivity.this,UserLoginActivity.class);
	    			startActivity(intent);
				}else{
					nowModel = PT_MODEL;
					targetTeamId = ptTeamId;
					initShowAnim();
				}
			}
		});
		collGoodsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.isUserLogin()){
					Intent intent = new Intent(PtGoodsInfoActivity.this,UserLoginActivity.class);
	    			startActivity(intent);
				}else{
					// The bookmark flag decides whether this tap removes or adds; a login timeout
					// is caught before the general case so it gets its own code.
					if(goods.isColl()){
						new Thread(){
				    		public void run() {
				    			Message message = new Message();
					        	try {
					        		boolean res = UserService.removeCollectGoods(PtGoodsInfoActivity.this,goods.getId());
					        		if(res){
					        			message.arg1 = 3;
					        		}else{
					        			message.arg1 = 4;
					        		}
								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									message.arg1 = 5;
								}catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 4;
								}finally{
									goodsCollHandler.sendMessage(message);
								}
					    	};
					    }.start();
					}else{
						new Thread(){
				    		public void run() {
				    			Message message = new Message();
					        	try {
					        		boolean res = UserService.addCollectGoods(PtGoodsInfoActivity.this,goods.getId());
					        		if(res){
					        			message.arg1 = 1;
					        		}else{
					        			message.arg1 = 2;
					        		}
								} catch (LoginTimeOutException e){
									message.arg1 = 5;
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 2;
								}finally{
									goodsCollHandler.sendMessage(message);
								}
					    	};
					    }.start();
					}
				}
			}
		});
	}
	
	/**
	 * Keeps the dots in step with the pager: on each selection the old dot is cleared, the new one
	 * checked, and currentItem updated so ScrollTask continues from the page the user swiped to.
	 */
	private class PagerListener implements OnPageChangeListener{
		private int whichOne;
		private int oldPosition = 0;
		public PagerListener(int whichOne) {
			super();
			this.whichOne = whichOne;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			images[oldPosition].setBackgroundResource(R.drawable.dotdefault);
			images[position].setBackgroundResource(R.drawable.dotchecked);
			oldPosition = position;
		}
	}
	
	/**
	 * Creates one 10 by 10 pixel dot per image with the first checked, and hides the dot row when
	 * there are fewer than two images.
	 */
	private void initListNavigation(){
		int num = imageList.size();
		images = new ImageView[num];
		currentItem = 0;
		// A new listener is set so its oldPosition starts at 0, matching the dot checked below.
		imageViewPager.setOnPageChangeListener(new PagerListener(1));
		// drop the dots of an earlier load before adding the new ones
		imageViewGroup.removeAllViews();
		for(int i=0;i<num;i++){
			images[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.setMargins(6, 0, 6, 0);
			images[i].setLayoutParams(lp);
			if(i==0){
				images[i].setBackgroundResource(R.drawable.dotchecked);
			}else{
				images[i].setBackgroundResource(R.drawable.dotdefault);
			}
			imageViewGroup.addView(images[i]);
		}
		if(num < 2){
			imageViewGroup.setVisibility(View.GONE);
		}else{
			imageViewGroup.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens the spec panel: the page shrinks to 0.8, fades to half, tilts 10 degrees and back (200
	 * ms then 150 ms after a 200 ms delay, ending with the other 350 ms animations) and moves up
	 * by a tenth of its height, for example 100 pixels when fHeight is 1000, while the panel
	 * slides up from sHeight below to its place.
	 */
	private void initShowAnim(){
		ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView,"scaleX", new float[]{1.0f,0.8f});
		fViewScaleXAnim.setDuration(350);
		ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView,"scaleY", new float[]{1.0f,0.8f});
		fViewScaleYAnim.setDuration(350);
		ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView,"alpha", new float[]{1.0f,0.5f});
		fViewAlphaAnim.setDuration(350);
		ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView,"rotationX", new float[]{0.0f,10.0f});
		fViewRotationXAnim.setDuration(200);
		ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView,"rotationX", new float[]{10.0f,0.0f});
		fViewResumeAnim.setDuration(150);
		fViewResumeAnim.setStartDelay(200);
		ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView,"translationY", new float[]{0.0f,-0.1f * fHeight});
		fViewTransYAnim.setDuration(350);
		ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView,"translationY", new float[]{sHeight,0.0f});
		sViewTransYAnim.setDuration(350);
		// At start the panel is made visible and the two views share the space 0.6 to 0.4 by
		// layout weight.
		sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				secondView.setVisibility(View.VISIBLE);
				firstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT,0.6f));
				secondView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT,0.4f));
			}
		});
		AnimatorSet showAnim = new AnimatorSet();
		showAnim.playTogether(fViewScaleXAnim,fViewRotationXAnim,fViewResumeAnim,fViewTransYAnim,fViewAlphaAnim,fViewScaleYAnim,sViewTransYAnim);
		showAnim.start();
	}
	
	/**
	 * Reverses initShowAnim; the page gets full-size layout first, and when the slide ends the
	 * panel is hidden again and the page's full-size layout is set once more.
	 */
	private void initHiddenAnim(){
		firstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView,"scaleX", new float[]{0.8f,1.0f});
		fViewScaleXAnim.setDuration(350);
		ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView,"scaleY", new float[]{0.8f,1.0f});
		fViewScaleYAnim.setDuration(350);
		ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView,"alpha", new float[]{0.5f,1.0f});
		fViewAlphaAnim.setDuration(350);
		ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView,"rotationX", new float[]{0.0f,10.0f});
		fViewRotationXAnim.setDuration(200);
		ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView,"rotationX", new float[]{10.0f,0.0f});
		fViewResumeAnim.setDuration(150);
		fViewResumeAnim.setStartDelay(200);
		ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView,"translationY", new float[]{-0.1f * fHeight,0.0f});
		fViewTransYAnim.setDuration(350);
		ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView,"translationY", new float[]{0.0f,sHeight});
		sViewTransYAnim.setDuration(350);
		sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				secondView.setVisibility(View.INVISIBLE);
				firstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		});
		AnimatorSet showAnim = new AnimatorSet();
		showAnim.playTogether(fViewScaleXAnim,fViewRotationXAnim,fViewResumeAnim,fViewTransYAnim,fViewAlphaAnim,fViewScaleYAnim,sViewTransYAnim);
		showAnim.start();
	}
	
	/**
	 * Lists other users' open groups from the shared otherPtArray; each row shows the leader, how
	 * many people are still missing, the pay time and a join button.
	 */
	private class GoodsInfoOtherPtAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<PtOrderInfo> otherPtList;
		private AppContext app;
		
		
		public GoodsInfoOtherPtAdapter(Context context,ArrayList<PtOrderInfo> otherPtList,AppContext app) {
			super();
			this.context = context;
			this.otherPtList = otherPtList;
			this.app = app;
		}

		@Override
		public int getCount() {
			return otherPtList.size();
		}

		@Override
		public Object getItem(int position) {
			return otherPtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup group) {
			// A fresh row is inflated for every call and the recycled contentView is not used.
			View view = View.inflate(context, R.layout.goods_info_pt_cell, null);
			final PtOrderInfo ptOrderInfo = otherPtList.get(position);
			ImageView userImageView = (ImageView) view.findViewById(R.id.pt_user_icon);
			TextView userNameText = (TextView)view.findViewById(R.id.pt_user_name);
			TextView userInfoText = (TextView)view.findViewById(R.id.pt_info_text);
			TextView putTimeText = (TextView)view.findViewById(R.id.pt_user_time);
			String imagePath = ptOrderInfo.getTzImage();
			ImageLoader.getInstance().displayImage(imagePath, userImageView, app.getOptions2());
			userNameText.setText(ptOrderInfo.getTzName());
			userInfoText.setText("还差"+ptOrderInfo.getShengYuNum()+"人开团");
			
			Button joinButton = (Button)view.findViewById(R.id.pt_join_button);
			// Joining sets that group's order id as the target team and opens the spec panel in
			// group mode; the order then goes out through ptBuyNow.
			joinButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					targetTeamId = ptOrderInfo.getOrderId();
					nowModel = PT_MODEL;
					initShowAnim();
				}
			});
			putTimeText.setText(ptOrderInfo.getPayTime());
			return view;
		}
	}
	
	/**
	 * Runs on the executor thread every four seconds and only computes the next page; the page
	 * change itself is posted to adImageHandler.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (imageViewPager) {
				// banner images are not loaded yet
				if(images == null || images.length == 0){
					return;
				}
                // Wraps around at the end, for example with 3 images page 2 moves to (2 + 1) % 3 =
                // 0.
                currentItem =(currentItem + 1) % images.length;
                adImageHandler.obtainMessage(big_banner_tag).sendToTarget();
            }
		}
	}
}
