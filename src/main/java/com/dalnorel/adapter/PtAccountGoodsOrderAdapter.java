/*
 * Shows the user's orders as rows built around each order's first goods item. Row buttons, row
 * clicks and image clicks are wired to private OnClickListener classes. Most of these listeners
 * open an activity and pass an id or the order as an Intent extra. DelOrderClickListener asks for
 * confirmation, then cancels the order on a background thread. A Handler created on the UI thread
 * reports the result, and on success the order is removed from the shared orderList and the list
 * redraws. clientOrderType 1 marks an unpaid order with pay and cancel actions; every other type
 * gets view-order and view-group actions.
 */
package com.dalnorel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.OrderWuLiuActivity;
import com.dalnorel.dalnorel.PtGoodsInfoActivity;
import com.dalnorel.dalnorel.PtOrderConfirmActivity;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.net.ApiService;
import com.dalnorel.net.UserService;
import com.dalnorel.userview.PtOrderInfoActivity;
import com.dalnorel.userview.PtOrderItemInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的订单适配器
 * 
 */

public class PtAccountGoodsOrderAdapter extends BaseAdapter{
	
	private Context  context;
	
	/**
	 * The delete handler reads and mutates this same list by order id, so callers must expect
	 * entries to disappear after a successful cancel.
	 */
	private ArrayList<GoodsOrder> orderList;
	
	/**
	 * @param context
	 * @param orderList
	 */
	public PtAccountGoodsOrderAdapter(Context context,ArrayList<GoodsOrder> orderList) {
		super();
		this.context = context;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		return this.orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(context, R.layout.account_goods_order_cell, null);
		GoodsOrder order = this.orderList.get(position);
		order.getOtherPayNum();
		// The row shows only the first goods item, while the item count comes from getGoodsCount.
		Goods firstGoods = order.getFirstGoods();
		ImageView orderGoodsImage = (ImageView)view.findViewById(R.id.order_goods_image);   //订单图片
		TextView orderTime = (TextView)view.findViewById(R.id.order_time);   //下单时间
		TextView topPrice = (TextView)view.findViewById(R.id.order_price_top);  //最上边的价格
		TextView orderGoodsName = (TextView)view.findViewById(R.id.order_goods_name);   //商品名称
		TextView orderGoodsDesc = (TextView)view.findViewById(R.id.order_goods_desc);   //商品描述
		TextView orderGoodsNum = (TextView)view.findViewById(R.id.order_goods_num);  //商品数量
		TextView orderGoodsPrice = (TextView)view.findViewById(R.id.order_goods_price);   //商品价格
		TextView orderDesc1 = (TextView)view.findViewById(R.id.order_desc_1);
		TextView orderDesc2 = (TextView)view.findViewById(R.id.order_desc_2);
		TextView orderDesc3 = (TextView)view.findViewById(R.id.order_desc_3);
		Button redButton = (Button)view.findViewById(R.id.order_red_button);   //第一个按钮
		Button blackButton = (Button)view.findViewById(R.id.order_black_button);   //第二个按钮
		
		ImageLoader.getInstance().displayImage(firstGoods.getImagePath(), orderGoodsImage,((AppContext)this.context.getApplicationContext()).getOptions());
		// The client order type picks the time label. Type 1 shows the creation time as "下单时间";
		// any other type shows the payment time as "付款时间".
		int clientType = order.getClientOrderType();
		if(clientType == 1){
			orderTime.setText(new StringBuilder().append("下单时间：").append(order.getCreateTime()).toString());
		}else{
			orderTime.setText(new StringBuilder().append("付款时间：").append(order.getPayTime()).toString());
		}
		// The total is shown with a "元" suffix, so an order price of 88 becomes "88元".
		topPrice.setText(new StringBuilder().append(order.getOrderPrice()).append("元").toString());
		orderGoodsName.setText(firstGoods.getName());
		orderGoodsDesc.setText(firstGoods.getDesc());
		orderGoodsNum.setText(new StringBuilder().append("x").append(firstGoods.getNumber()).toString());
		orderGoodsPrice.setText(new StringBuilder().append(firstGoods.getShopPrice()).append("元").toString());
		// The summary is split over three views. For 3 items and price 88 it reads "共3件商品 合计: ",
		// then "88", then "元".
		orderDesc1.setText(new StringBuilder().append("共").append(order.getGoodsCount()).append("件商品 合计: ").toString());
		orderDesc2.setText(order.getOrderPrice());
		orderDesc3.setText(new StringBuilder().append("元").toString());			
		// Tapping the image opens goods details for the first goods id, in both order states.
		orderGoodsImage.setOnClickListener(new GoGoodsInfoClickListener(this.context,firstGoods.getId()));
		//设置点击事件
		GoOrderInfoClickListener goOrderInfoClickListener = new GoOrderInfoClickListener(this.context,order);//设置点击进入订单详情
		GoOrderInfoItemClickListener goOrderInfoItemClickListener = new GoOrderInfoItemClickListener(this.context,order);//设置点击进入详细的团详情
		// The row is inflated fresh on every call, so button texts, colors and listeners set in
		// one branch never carry over to another row.
		if(clientType == 1){  //去付款
			redButton.setText("去付款");
			blackButton.setText("取消订单");
			GoPayClickListener goPayClickListener = new GoPayClickListener(this.context,order.getOrderId());
			redButton.setOnClickListener(goPayClickListener);
			blackButton.setOnClickListener(new DelOrderClickListener(this.context,order.getOrderId()));
			// For an unpaid order, tapping anywhere on the row does the same as the red pay button
			// and opens order confirmation.
			view.setOnClickListener(goPayClickListener);
		}else{
			// For other orders, tapping the row and the red button both open the order details.
			// The black button opens the group details keyed by the order's group id.
			view.setOnClickListener(goOrderInfoClickListener);
			blackButton.setVisibility(View.VISIBLE);
			blackButton.setText("查看团详情");
			blackButton.setOnClickListener(goOrderInfoItemClickListener);
			redButton.setTextColor(Color.BLACK);
			redButton.setText("查看订单");
			redButton.setOnClickListener(goOrderInfoClickListener);
		}
		return view;
	}

	
	/**
	 * Opens PtOrderInfoActivity and passes the whole GoodsOrder under the key "order_info".
	 */
	private class GoOrderInfoClickListener implements OnClickListener{

		private Context context;
		private GoodsOrder order;
		
		/**
		 * 构造函数
		 * @param context
		 */
		public GoOrderInfoClickListener(Context context,GoodsOrder order){
			this.order = order;
			this.context = context;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,PtOrderInfoActivity.class);
			intent.putExtra("order_info", this.order);
			context.startActivity(intent);
			
		}
		
	}
	
	/**
	 * Opens PtOrderItemInfoActivity and passes getOrderPtId under the key "order_id". Other
	 * listeners put the plain order id under that same key for their own activities.
	 */
	private class GoOrderInfoItemClickListener implements OnClickListener{

		private Context context;
		
		private GoodsOrder order;
		/**
		 * 构造函数
		 * @param context
		 */
		public GoOrderInfoItemClickListener(Context context,GoodsOrder order){
			this.order = order;
			this.context = context;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,PtOrderItemInfoActivity.class);
			intent.putExtra("order_id", this.order.getOrderPtId());
			context.startActivity(intent);
			
		}
		
	}
	
	/**
	 * 删除订单
	 * 
	 */
	private class DelOrderClickListener implements OnClickListener{

		private Context context;
		private String orderId;   //订单id
		/**
		 * Receives the outcome of the background delete and runs its reaction on the thread that
		 * built this listener.
		 */
		private Handler handler;  //处理删除结果
		/**
		 * 构造函数
		 * @param context
		 */
		public DelOrderClickListener(final Context context,final String orderId){
			this.orderId = orderId;
			this.context = context;
			// The no-argument Handler binds to the constructing thread's Looper. Because getView
			// runs on the UI thread, handleMessage can touch the list and show toasts safely.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// arg1 is 1 only when the server call returned true, 0 when it returned false,
					// and 2 when it threw. Only code 1 removes the order; the others show "删除失败".
					if(msg.arg1 == 1){
						BoolMessage bm = (BoolMessage) msg.obj;
						if(bm.isBool()){
							ArrayList<GoodsOrder> orderList = PtAccountGoodsOrderAdapter.this.orderList;
							// The scan compares each order id with the deleted one, removes a
							// match and calls notifyDataSetChanged so the ListView redraws without
							// it.
							for (int i = 0; i< orderList.size(); i++) {
								GoodsOrder order = orderList.get(i);
								if(order.getOrderId().equals(orderId)){	
									PtAccountGoodsOrderAdapter.this.orderList.remove(i);
									PtAccountGoodsOrderAdapter.this.notifyDataSetChanged();
								}
							}
							return;
						}
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			};
		}
		
		@Override
		public void onClick(View v) {
			// Nothing is sent until the user confirms the "确认取消订单？" dialog. "取消" only dismisses
			// it.
			android.app.AlertDialog.Builder goCommentDialog = new android.app.AlertDialog.Builder(context);
			goCommentDialog.setMessage("确认取消订单？");
			goCommentDialog.setTitle("提示");
			goCommentDialog.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The network call runs off the UI thread and reports back through the
							// handler.
							new Thread(){
								@Override
								public void run() {
									Message message = new Message();
									try {
										BoolMessage bm = UserService.userDelPtOrder(context, orderId);
										if (bm.isBool()) {
											message.arg1 = 1;
										} else {
											message.arg1 = 0;
										}
										message.obj = bm;
									} catch (Exception e) {
										e.printStackTrace();
										message.arg1 = 2;
									}finally{
										// The finally block always sends a message, including on
										// an exception. In that case arg1 is 2 and obj stays null.
										handler.sendMessage(message);
									}
								}
							}.start();
							// The dialog closes at once, without waiting for the background
							// request to finish.
							dialog.dismiss();
						}

					});
			goCommentDialog.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			goCommentDialog.show();
			
		}
		
	}
	
	
	/**
	 * 跳转到商品详情
	 * 
	 */
	private class GoGoodsInfoClickListener implements OnClickListener{

		private Context context;
		
		private String goodsId;
		
		/**
		 * 构造函数
		 * @param context
		 */
		public GoGoodsInfoClickListener(Context context,String goodsId){
			this.goodsId = goodsId;
			this.context = context;
		}
		@Override
		public void onClick(View v) {
			// Opens PtGoodsInfoActivity with the goods id under the key "goods_id".
			Intent intent = new Intent(context,PtGoodsInfoActivity.class);
			intent.putExtra("goods_id", this.goodsId);
			context.startActivity(intent);
			
		}
		
	}
	
	
	/**
	 * 查看物流的点击事件
	 * 
	 */
	private class WuLiuClickListener implements OnClickListener{

		private Context context;
		private String orderId;   //订单id
		/**
		 * 构造函数
		 * @param context
		 */
		public WuLiuClickListener(Context context,String orderId){
			this.orderId = orderId;
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			// Opens OrderWuLiuActivity with this order's id under "order_id" to show its
			// shipments.
			Intent intent = new Intent(this.context,OrderWuLiuActivity.class);
			intent.putExtra("order_id", this.orderId);
			context.startActivity(intent);
			
		}
		
	}
	

	/**
	 * 提醒发货的点击事件
	 * 
	 */
	private class TiXingClickListener implements OnClickListener{

		private Context context;
		
		private String orderId;
		
		public TiXingClickListener(Context context,String orderId){
			this.context = context;
			this.orderId = orderId;
		}
		@Override
		public void onClick(View v) {
			// The reminder request runs on a background thread, using the user id and token from
			// the AppContext. Exceptions are only printed.
			new Thread(){
				@Override
				public void run() {
					try {
						AppContext app = (AppContext)TiXingClickListener.this.context.getApplicationContext();
						ApiService.orderTiXing(app, app.getUserId_2(), app.getUserToken(), TiXingClickListener.this.orderId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			// This toast is shown right after the thread starts, before the request completes and
			// whatever its outcome.
			Toast.makeText(context, "提醒发货成功", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	private class GoPayClickListener implements OnClickListener{
		
		private Context context;  //跳转使用
		
		private String orderId;

		/**
		 * @param context
		 * @param orderId
		 */
		public GoPayClickListener(Context context,
				String orderId) {
			super();
			this.orderId = orderId;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Opens PtOrderConfirmActivity with the order id under "order_id" so the unpaid order
			// can be paid.
			Intent intent = new Intent(context,PtOrderConfirmActivity.class);
			intent.putExtra("order_id", this.orderId);
			context.startActivity(intent);
		}
		
	}
	

}
