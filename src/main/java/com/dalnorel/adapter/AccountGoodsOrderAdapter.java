/*
 * Renders each GoodsOrder as a row that shows its first goods item, a timestamp and prices, and
 * wires the row's two buttons by the order's client order type. Small listener classes hold the
 * context plus an order id or order, and each either opens another activity or runs a network
 * call. Deletion calls UserService.userDelOrder on a worker thread and posts the outcome to a
 * Handler. That Handler removes the order from the shared orderList and refreshes the list.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.GoodsInfoActivity;
import com.dalnorel.dalnorel.OrderConfirmActivity;
import com.dalnorel.dalnorel.OrderWuLiuActivity;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.net.ApiService;
import com.dalnorel.net.UserService;
import com.dalnorel.userview.OrderInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AccountGoodsOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GoodsOrder> orderList;
	
	public AccountGoodsOrderAdapter(Context context, ArrayList<GoodsOrder> orderList) {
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
		GoodsOrder order = orderList.get(position);
		// A positive otherPayNum means part of the order is paid in yuan on top of the card coins,
		// and it switches both the top price and the summary line to the combined form.
		float orderOtherPayNum = order.getOtherPayNum();
		
		// Only this first item's image, name, description, quantity and price are shown, while
		// getGoodsCount gives the total number of goods.
		Goods firstGoods = order.getFirstGoods();
		
		ImageView orderGoodsImage = (ImageView)view.findViewById(R.id.order_goods_image);
		TextView orderTime = (TextView)view.findViewById(R.id.order_time);
		TextView topPrice = (TextView)view.findViewById(R.id.order_price_top);
		TextView orderGoodsName = (TextView)view.findViewById(R.id.order_goods_name);
		TextView orderGoodsDesc = (TextView)view.findViewById(R.id.order_goods_desc);
		TextView orderGoodsNum = (TextView)view.findViewById(R.id.order_goods_num);
		TextView orderGoodsPrice = (TextView)view.findViewById(R.id.order_goods_price);
		TextView orderDesc1 = (TextView)view.findViewById(R.id.order_desc_1);
		TextView orderDesc2 = (TextView)view.findViewById(R.id.order_desc_2);
		TextView orderDesc3 = (TextView)view.findViewById(R.id.order_desc_3);
		
		Button redButton = (Button)view.findViewById(R.id.order_red_button);
		Button blackButton = (Button)view.findViewById(R.id.order_black_button);
		
		ImageLoader.getInstance().displayImage(firstGoods.getImagePath(), orderGoodsImage, 
				((AppContext) context.getApplicationContext()).getOptions());
		
		
		//设置订单时间
		int clientType = order.getClientOrderType();
		// Type 1 orders show their creation time, and every other type shows the payment time.
		if(clientType == 1) {//未付款
			orderTime.setText("下单时间："+order.getCreateTime());
		} else {
			orderTime.setText("付款时间："+order.getPayTime());
		}
		
		//设置顶部价格
		topPrice.setText(order.getOrderPrice()+"红卡币");
		if(orderOtherPayNum > 0){
			topPrice.setText(order.getOrderPrice()+"红卡币+"+orderOtherPayNum+"元");
		}
		
		orderGoodsName.setText(firstGoods.getName());
		orderGoodsDesc.setText(firstGoods.getDesc());
		orderGoodsNum.setText("x"+firstGoods.getNumber());
		
		// The per-item price uses the item's own needPayNum, independent of the order-level amount
		// above.
		float otherPayNum = firstGoods.getNeedPayNum();
		if(otherPayNum > 0) {
			orderGoodsPrice.setText(firstGoods.getShopPrice()+"卡币+"+otherPayNum+"元");
		} else {
			orderGoodsPrice.setText(firstGoods.getShopPrice()+"卡币");
		}
		
		// The summary is split across three views: the count prefix, the order price, then the
		// currency and freight, with the yuan part put before the freight when otherPayNum is
		// positive.
		orderDesc1.setText("共"+order.getGoodsCount()+"件商品 合计: ");
		orderDesc2.setText(order.getOrderPrice());
		orderDesc3.setText("红卡币 (运费￥"+order.getYunfei()+")");
		if(orderOtherPayNum > 0){
			orderDesc3.setText("红卡币 +"+orderOtherPayNum+"元(运费￥"+order.getYunfei()+")");
		}
		
		orderGoodsImage.setOnClickListener(new GoGoodsInfoClickListener(context,firstGoods.getId()));
		GoOrderInfoClickListener goOrderInfoClickListener = new GoOrderInfoClickListener(context, order);
		
		// For type 1, the red button and a tap on the whole row both open payment, and the black
		// button asks to delete the order.
		if(clientType == 1){
			redButton.setText("去付款");
			blackButton.setText("删除订单");
			GoPayClickListener goPayClickListener = new GoPayClickListener(context, order.getOrderId());
			redButton.setOnClickListener(goPayClickListener);
			blackButton.setOnClickListener(new DelOrderClickListener(context,order.getOrderId()));
			view.setOnClickListener(goPayClickListener);
		} else {
			// For every other type the row opens the order details, and the black button starts
			// hidden, shown again only for type 3.
			view.setOnClickListener(goOrderInfoClickListener);
			blackButton.setVisibility(View.GONE);
			if(clientType == 2){
				// With fahuoStatus 1 the red button gets the review label and no listener here;
				// otherwise it sends a shipping reminder.
				if(order.getFahuoStatus() == 1) {
					redButton.setText("去评价");
				} else {
					redButton.setText("提醒发货");
					redButton.setOnClickListener(new TiXingClickListener(context,order.getOrderId()));
				}
			} else if (clientType==3){
				blackButton.setVisibility(View.VISIBLE);
				blackButton.setText("查看物流");
				blackButton.setOnClickListener(new WuLiuClickListener(context,order.getOrderId()));
				// Type 3 adds a logistics button next to a black-text details button, and any type
				// other than 1, 2 or 3 gets only the details button.
				redButton.setTextColor(Color.BLACK);
				redButton.setText("查看详情");
				redButton.setOnClickListener(goOrderInfoClickListener);
			} else {
				redButton.setTextColor(Color.BLACK);
				redButton.setText("查看详情");
				redButton.setOnClickListener(goOrderInfoClickListener);
			}
		}
		return view;
	}
	
	/**
	 * The Handler made in the constructor is bound to the looper of the thread building the
	 * listener, the one running getView, so its callback may change the adapter.
	 */
	private class DelOrderClickListener implements View.OnClickListener {
		
		private Context context;
		private String orderId;
		private Handler handler;
		
		public DelOrderClickListener(Context context, String orderId){
			this.orderId = orderId;
			this.context = context;
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// arg1 1 means the server confirmed, 0 means it refused and 2 means the call
					// threw; obj is null for 2, so it is read only when arg1 is 1.
					if(msg.arg1 == 1) {
						BoolMessage bm = (BoolMessage)msg.obj;
						if(bm.isBool()) {
							ArrayList<GoodsOrder> orderList = AccountGoodsOrderAdapter.this.orderList;
							// Matches by orderId, removes that entry from the shared list and
							// refreshes the view.
							for(int i = 0; i < orderList.size(); i++){
								GoodsOrder order = orderList.get(i);
								if(order.getOrderId().equals(DelOrderClickListener.this.orderId)) {
									AccountGoodsOrderAdapter.this.orderList.remove(i);
									AccountGoodsOrderAdapter.this.notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(DelOrderClickListener.this.context, "删除失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(DelOrderClickListener.this.context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			};
		}
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder goCommentDialog = new AlertDialog.Builder(context);
			goCommentDialog.setMessage("确认删除订单？");
			goCommentDialog.setTitle("提示");
			goCommentDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(){
						public void run(){
							Message message = new Message();
							try {
								// The request runs off the UI thread, and the finally block sends
								// exactly one message to the handler, whether the call succeeds,
								// fails or throws.
								BoolMessage bm = UserService.userDelOrder(context, orderId);
								if(bm.isBool()){
									message.arg1 = 1;
								} else {
									message.arg1 = 0;
								}
								message.obj = bm;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 2;
							} finally {
								handler.sendMessage(message);
							}
						}
					}.start();
					// The dialog closes at once, and the outcome arrives later through the
					// handler.
					dialog.dismiss();
				}
			});
			goCommentDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			goCommentDialog.show();
		}
	}
	
	/**
	 * Opens GoodsInfoActivity for the row's first goods item, passed under the goods_id extra.
	 */
	private class GoGoodsInfoClickListener implements View.OnClickListener {
		
		private Context context;
		private String goodsId;
		
		public GoGoodsInfoClickListener(Context context, String goodsId) {
			this.goodsId = goodsId;
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,GoodsInfoActivity.class);
			intent.putExtra("goods_id",goodsId);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Passes the whole order under order_info, which putExtra accepts only because GoodsOrder is
	 * Serializable or Parcelable.
	 */
	private class GoOrderInfoClickListener implements View.OnClickListener {
		private Context context;
		private GoodsOrder order;
		
		public GoOrderInfoClickListener(Context context,GoodsOrder order){
			this.order = order;
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,OrderInfoActivity.class);
			intent.putExtra("order_info", this.order);
			context.startActivity(intent);
		}

	}
	
	/**
	 * Opens OrderConfirmActivity with the order id under order_id, and is used for type 1 orders.
	 */
	private class GoPayClickListener implements View.OnClickListener {
		private String orderId;
		private Context context;
		
		public GoPayClickListener(Context context,String orderId){
			this.orderId = orderId;
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,OrderConfirmActivity.class);
			intent.putExtra("order_id",this.orderId);
			context.startActivity(intent);
		}

	}
	
	private class TiXingClickListener implements View.OnClickListener {
		private Context context;
		private String orderId;
		
		public TiXingClickListener(Context context,String orderId){
			this.context = context;
			this.orderId = orderId;
		}
		
		@Override
		public void onClick(View v) {
			
			// The reminder runs on a worker thread with the user id and token from AppContext, and
			// exceptions are only printed. The toast below appears as soon as the thread starts,
			// without waiting for a result.
			new Thread(){
				public void run(){
					try {
						AppContext app = (AppContext)context.getApplicationContext();
						ApiService.orderTiXing(app, app.getUserId_2(), app.getUserToken(), orderId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			
			Toast.makeText(context, "提醒发货成功", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Opens OrderWuLiuActivity with the order id under order_id, and is used by type 3 orders.
	 */
	private class WuLiuClickListener implements View.OnClickListener {
		
		private String orderId;
		private Context context;
		
		public WuLiuClickListener(Context context,String orderId){
			this.orderId = orderId;
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,OrderWuLiuActivity.class);
			intent.putExtra("order_id", orderId);
			context.startActivity(intent);
		}

	}

}
