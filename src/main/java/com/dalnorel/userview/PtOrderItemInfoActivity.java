/*
 * Shows one group-buy order, named by the "order_id" extra, and lets the user share it or join it.
 * initData fetches the order on a worker thread and always posts a Message to the Handler built in
 * initHandler, so initHandler must run first. On the main thread the Handler fills the header, the
 * goods grid and the joined-user grid through showSuccessView, or shows the retry view.
 * showSuccessView stores the order in globalOrderInfo and only then wires the share icon, so
 * shareUrl2Circle always has an order to read when it builds the WeChat request for chat or
 * timeline.
 */
package com.dalnorel.userview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.adapter.PtGoodsListGridAdapter;
import com.dalnorel.adapter.PtJoinUserGridAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.PtGoodsInfoActivity;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.Goods;
import com.dalnorel.model.PtOrderInfo;
import com.dalnorel.model.SimpleUserInfo;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.GridViewWithHeaderAndFooterNoScroll;
import com.dalnorel.util.BitmapUtil;
import com.dalnorel.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;

public class PtOrderItemInfoActivity extends SmallLoadingActivity {
	/**
	 * Replaced on every successful load. It is read only by shareUrl2Circle, which can only be
	 * reached through listeners set after this field is assigned.
	 */
	private PtOrderInfo globalOrderInfo;//全局的ptOrderInfo
	/**
	 * 微信分享相关
	 */
	private Dialog dialog;
	/**
	 * Records the scene of the last share that passed the field check: true is chat, false is
	 * timeline.
	 */
	private boolean isWXSceneSession;//是否分享到微信会话
	/**
	 * 微信分享相关结束
	 */
	private AppContext app;
	private View mainView;
	private View topView;
	private ImageButton shareButton;
	private Handler handler; 
	private String orderId;
	private TextView top1TextView;
	private TextView top2TextView;
	private Button shareOrSubmitButton;
	private ArrayList<Goods> goodsList;
	private GridViewWithHeaderAndFooterNoScroll goodsListGridView;
	private PtGoodsListGridAdapter gridAdapter;
	private PtJoinUserGridAdapter joinUserGridAdapter;
	private GridViewWithHeaderAndFooterNoScroll joinUserListGridView;
	private ArrayList<SimpleUserInfo> joinUserList;
	private ImageView tzImage;
	private ImageView goodsImage;
	private TextView tzName;
	private TextView tzTime;
	private TextView ptShenYuNum;
	private TextView goodsName;
	private TextView goodsNum;
	private TextView goodsPrice;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	/**
	 * 标记当前界面是否加载完成
	 */
	private boolean isLoadOver = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pt_order_item_info);
		app = (AppContext) getApplication();
		// Also reused as "pt_team_id" when opening the goods page and as the tid value in the
		// shared link.
		orderId = super.getIntent().getStringExtra("order_id");
		initView();
		initHandler();
		initListener();
		// Runs last because the worker thread posts to handler and the result touches views, both
		// set up just above.
		initData();
	}

	private void initData() {
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				// Built off the main thread and handed to a Handler created in onCreate, so
				// handleMessage runs on the UI thread. arg1 is 1 with the order in obj on success,
				// or 0 with obj empty when the call throws.
				Message message = new Message();
				try {
					PtOrderInfo goodsOrder = ApiService.getPtOrderItemInfo(PtOrderItemInfoActivity.this, orderId);
					message.arg1 = 1;
					message.obj = goodsOrder;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// In finally, so a reply is posted even when the call fails and the loading
					// dialog always gets closed.
					handler.sendMessage(message);
				}
			}
		}.start();
		
	}

	private void initView() {
		shareButton = (ImageButton) super.findViewById(R.id.goods_info_share_but);
		topView = super.findViewById(R.id.pt_item_top_view);
		shareOrSubmitButton = (Button) super.findViewById(R.id.pt_share_button);
		top1TextView = (TextView) super.findViewById(R.id.pt_item_top1);
		top2TextView = (TextView) super.findViewById(R.id.pt_item_top2);
		
		loadErrorView = this.findViewById(R.id.simple_load_error_view);
		loadErrorClickView = this.findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = this.findViewById(R.id.load_error_loading_view);
		mainView = this.findViewById(R.id.order_info_main_view);
		
		TextView navTitleView = (TextView) super.findViewById(R.id.nav_header_name);
		navTitleView.setText("拼团详情");


		goodsListGridView = (GridViewWithHeaderAndFooterNoScroll)super.findViewById(R.id.goods_list_grid);
		// This same list object is passed to the adapter, so later loads clear and refill it
		// instead of replacing it.
		goodsList = new ArrayList<Goods>();
		DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    int width = metric.widthPixels; // 屏幕宽度（像素）
		// The screen width in pixels is handed to the goods adapter with the image path prefix.
		gridAdapter = new PtGoodsListGridAdapter(this,goodsList,app.getImagePath(),width);
	    goodsListGridView.setAdapter(gridAdapter);
	    UiUtils.getGridViewSelfhetght(goodsListGridView,this);
	    MyOnItemClickListener3 myOnItemClickListener3 = new MyOnItemClickListener3();
	    goodsListGridView.setOnItemClickListener(myOnItemClickListener3);
	    
	    joinUserList = new ArrayList<SimpleUserInfo>();
	    joinUserListGridView = (GridViewWithHeaderAndFooterNoScroll)super.findViewById(R.id.pt_user_list_grid);
		joinUserGridAdapter = new PtJoinUserGridAdapter(this, joinUserList, app);
		joinUserListGridView.setAdapter(joinUserGridAdapter);
		UiUtils.getGridViewSelfhetght(joinUserListGridView,this);
	    
		tzImage = (ImageView) findViewById(R.id.pt_tz_image);
		goodsImage = (ImageView) findViewById(R.id.order_list_goods_image);
		tzName = (TextView) findViewById(R.id.pt_tz_name);
		tzTime = (TextView) findViewById(R.id.pt_tz_time);
		ptShenYuNum = (TextView) findViewById(R.id.pt_shenyu_num);
		goodsName = (TextView) findViewById(R.id.order_list_goods_name);
		goodsNum = (TextView) findViewById(R.id.order_list_goods_num);
		goodsPrice = (TextView) findViewById(R.id.order_list_goods_shop_price);
	}

	private void initListener() {
		loadErrorClickView.setOnClickListener(new OnClickListener() {
			//加载失败重新加载数据
			@Override
			public void onClick(View v) {
				// Keeps the error area visible but swaps its retry button for the loading
				// indicator. The Handler then shows either the main view or the retry button
				// again.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData();
			}
		});
	}

	/**
	 * Can run more than once after a retry. Each call reassigns the listeners and refills both
	 * lists in place.
	 */
	private void showSuccessView(final PtOrderInfo ptOrderInfo){
			
			globalOrderInfo = null;
			globalOrderInfo = ptOrderInfo;
			
			shareButton.setOnClickListener(new OnClickListener() {
				//分享图标点击事件
				@Override
				public void onClick(View v) {
					showShareDialog();
				}
			});
			
			
			// Clearing before addAll keeps a reload from adding duplicate entries to the grids.
			goodsList.clear();
			joinUserList.clear();
			
			goodsList.addAll(ptOrderInfo.getGoodsList());
			joinUserList.addAll(ptOrderInfo.getJoinUserList());
			
			// Both adapters hold the lists filled above, so a notify is enough to redraw them.
			gridAdapter.notifyDataSetChanged();
			joinUserGridAdapter.notifyDataSetChanged();
			
			ImageLoader.getInstance().displayImage(ptOrderInfo.getTzImage(), tzImage,app.getOptions2());
			ImageLoader.getInstance().displayImage(ptOrderInfo.getGoodsImage(), goodsImage,app.getOptions());
			
			// Joining with an empty string makes the count a String for setText.
			ptShenYuNum.setText(ptOrderInfo.getShengYuNum()+"");
			tzName.setText(ptOrderInfo.getTzName());
			tzTime.setText(ptOrderInfo.getCreateTime());
			goodsName.setText(ptOrderInfo.getGoodsName());
			goodsNum.setText(ptOrderInfo.getGoodsPtUserNumber()+"人团");
			goodsPrice.setText("拼团价：￥"+ptOrderInfo.getGoodsPrice());
			
			// isIng and isJoin pick the action. Ongoing and joined shows the share button, ongoing
			// and not joined opens the goods page, and any order that is not ongoing hides both
			// the header and the button, whatever isJoin says.
			if(ptOrderInfo.isIng()&&ptOrderInfo.isJoin()){
				//已经参与，拼团未结束
				top1TextView.setText("参团成功");
				top2TextView.setText("邀请更多朋友参团吧");
				shareOrSubmitButton.setText("您已参团，邀请更多朋友参团吧");
				shareOrSubmitButton.setOnClickListener(new OnClickListener() {
					//分享按钮点击事件
					@Override
					public void onClick(View v) {
						showShareDialog();
					}
				});
			}else if(ptOrderInfo.isIng()&&!ptOrderInfo.isJoin()){
				//未参与，拼团未结束
				top1TextView.setText("快来入团吧");
				top2TextView.setText("就差你了");
				shareOrSubmitButton.setText("我也要参团");
				shareOrSubmitButton.setOnClickListener(new OnClickListener() {
					//跳转到商品详情参团
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PtOrderItemInfoActivity.this,PtGoodsInfoActivity.class);
						// The goods id and this order's id as team id let the goods page join this
						// same team.
						intent.putExtra("goods_id",ptOrderInfo.getGoodsId());
						intent.putExtra("pt_team_id", orderId);
						startActivity(intent);
					}
				});
			}else{
				topView.setVisibility(View.GONE);
				shareOrSubmitButton.setVisibility(View.GONE);
			}
			
	}
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Closed before branching, so the dialog goes away on both success and failure.
				PtOrderItemInfoActivity.super.closeLoadingDialog();
				if(msg.arg1 == 1){
					//成功取得数据
					PtOrderInfo ptOrderInfo = (PtOrderInfo) msg.obj;
					loadErrorView.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
					showSuccessView(ptOrderInfo);
				}else{
					//加载失败弹出提示
					PtOrderItemInfoActivity.this.loadErrorDialog();
					// Hides the details and shows the error area with its retry button instead of
					// the spinner. The retry listener reverses this.
					mainView.setVisibility(View.GONE);
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
				}
			}
		};
		
	}
	/**
	 * Uses the same extras as the join button, with the goods id taken from goodsList at the
	 * clicked position.
	 */
	class MyOnItemClickListener3 implements OnItemClickListener{
		//点击跳转到商品详情
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(PtOrderItemInfoActivity.this,PtGoodsInfoActivity.class);
			intent.putExtra("goods_id", goodsList.get(position).getId());
			intent.putExtra("pt_team_id", orderId);
			startActivity(intent);
		}
	}
	/**
	 * ********************微信分享相关函数***********************
	 */
	public void showShareDialog(){
		// Built once and reused for later taps, so the layout and the three listeners are attached
		// only on the first call.
		if(dialog == null){
			this.dialog = new Dialog(this,R.style.custom_dialog);
			dialog.setCanceledOnTouchOutside(true);//点击周围的区域可以取消
	        Window win = dialog.getWindow();
	        LayoutParams params = new LayoutParams();
	        params.width = LayoutParams.MATCH_PARENT;     //设置宽
	        params.height = LayoutParams.WRAP_CONTENT;
	        params.x = 120;  //设置x坐标
	        params.y = 100; //设置y坐标
	        win.setAttributes(params);
			dialog.setContentView(R.layout.share_custom_dialog);
 
			//获取配置窗口,并配置相应的点击事件
			dialog.findViewById(R.id.login_by_weixin).setOnClickListener(new ShareOnClickListener());
			dialog.findViewById(R.id.login_by_pengyouquan).setOnClickListener(new ShareOnClickListener());
			dialog.findViewById(R.id.share_cancel_but).setOnClickListener(new ShareOnClickListener());
		}
        dialog.show();
	}
	/**
	 * 取消对话框
	 */
	public void dismissShareDialog(){
			// Checks for null and isShowing, so it can be called even when no dialog was built or
			// it is already closed.
			if(dialog != null && dialog.isShowing()){
  				dialog.dismiss();
			}	
	}
	class ShareOnClickListener implements OnClickListener{
		//配置各种窗口点击事件
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.dialog_layout:
					dismissShareDialog();
					break;
				// true selects WXSceneSession (chat) and false selects WXSceneTimeline. The dialog
				// closes after the request is sent.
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
	private String buildTransaction(final String type) {
        // Builds a unique id from the type and the current time. For example, "webpage" at 12345
        // ms gives "webpage12345", and a null type gives "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	private void shareUrl2Circle(boolean isWXSceneSession){
		// Goods name, goods id and goods image must all be non-null; if any is missing, a toast
		// appears and nothing is sent.
		if (!(globalOrderInfo.getGoodsName() == null || globalOrderInfo.getGoodsId()==null||globalOrderInfo.getGoodsImage() == null)) {
			//分享的链接（链接+进团号可以跳转）
	        String url = "http://www.shop.example/mobile/ptshop/info.php?id="+
	        			globalOrderInfo.getGoodsId()+"&tid="+this.orderId;

            // The field is set from the parameter of the same name, which overrides it in this
            // method.
            this.isWXSceneSession = isWXSceneSession;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //分享者的id
            if(app.isUserLogin()&&app.getLoginUser().getWxId()!= null){
            	//已经登录
            	webpage.webpageUrl += "&share_wx_id="+app.getLoginUser().getWxId();
            }
            // The title is the goods name and the description is left empty.
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = globalOrderInfo.getGoodsName();
            msg.description = "";
            // Falls back to the bundled logo when no thumbnail can be made from the goods image.
            Bitmap thumb = BitmapUtil.getBitmapThumb(globalOrderInfo.getGoodsImage());
            if(thumb == null){
            	thumb = BitmapFactory.decodeResource(getResources(), R.drawable.aiweigo_bus_logo);
            }
            msg.setThumbImage(thumb);
            // Comes after setThumbImage, which reads the bitmap. Recycling it first would leave
            // nothing to read.
            thumb.recycle();
            Req req = new Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if(isWXSceneSession){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else{
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            // Hands the request to the WeChat API object that AppContext holds.
            app.getiWxApi().sendReq(req);
    	}else{
    		Toast t = Toast.makeText(this, "分享组件初始化失败", Toast.LENGTH_SHORT);
			t.show();
    	}
	}
}
