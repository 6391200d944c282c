/*
 * Shows the signed-in user's orders. A background thread fetches one page of order JSON, fills in
 * each order's payment name from the pay type list, and passes the page to a main-thread Handler,
 * which replaces the list contents and switches between the list and the empty view. OrderAdapter
 * builds each row from an Order, with a nested goods list whose visible rows depend on the order's
 * show flag. The expand button, ShowOrderListener and OrderGoodsAdapter all share that flag.
 * initHandler must run before loadData because the worker thread sends to handler.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.Goods;
import com.dalnorel.model.Order;
import com.dalnorel.model.PayType;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.ui.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The loading dialog from SmallLoadingActivity opens before the first fetch, and every reply
 * closes it, whether the fetch succeeded or failed.
 */
public class UserOrderListActivity extends SmallLoadingActivity {
	private ListView orderListView;
	private TextView navHeader;
	private Handler handler;
	private BaseAdapter adapter;
	/**
	 * Backing list that OrderAdapter reads directly; only the main-thread handler changes it,
	 * never the worker thread.
	 */
	private ArrayList<Order> orderList;
	/**
	 * Filled once from the first page's JSON and reused to label the orders of later pages.
	 */
	private ArrayList<PayType> payList;
	/**
	 * Page number for the next request; starts at 1 and advances only after a fetch and its
	 * parsing succeed.
	 */
	private int nextPage;
	/**
	 * Becomes false once a page returns fewer than five orders.
	 */
	private boolean isHasMore;
	/**
	 * Stays true if the first fetch or the pay list parse throws, so the next fetch tries to read
	 * the pay types again.
	 */
	private boolean isFirst;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_order_list);
		initView();
		initHandler();
		// The dialog opened here is closed in handleMessage, and the worker always sends a message
		// from its finally block.
		super.showLoadingDialog();
		loadData();
	}

	private void initView() {
		nextPage = 1;
		isHasMore = true;
		isFirst = true;
		emptyView = super.findViewById(R.id.empty_order_list);
		navHeader = (TextView) super.findViewById(R.id.nav_header_name);
		navHeader.setText("我的订单");
		orderListView = (ListView) super.findViewById(R.id.user_order_list);
		payList = new ArrayList<PayType>();
		orderList = new ArrayList<Order>();
		adapter = new OrderAdapter();
		orderListView.setAdapter(adapter);
	}

	private void loadData() {
		// Network and JSON parsing run off the main thread, and results come back only through
		// handler because views must be changed on the main thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// orderList is replaced after each successful fetch, so it holds only the most
					// recent page, not every page loaded so far.
					String json = AccountServcie.getOrderListJsonString(UserOrderListActivity.this, nextPage);
					System.out.println("json:" + json);
					if (isFirst) {
						payList.addAll(AccountServcie.getPayList(json));
						System.out.println(payList);
						isFirst = false;
					}
					ArrayList<Order> tempList = AccountServcie.getOrderList(json);
					System.out.println(tempList);
					// 是否有更多数据
					if (tempList.size() < 5) {
						isHasMore = false;
					}
					// 设置支付方式的名称到订单中去
					for (int i = 0; i < tempList.size(); i++) {
						Order order = tempList.get(i);
						// Each order is compared with every pay type; if two pay types share an
						// id, the last one wins. A null pay id on an order throws here and is
						// reported as a general failure (arg1 0).
						for (int j = 0; j < payList.size(); j++) {
							PayType pay = payList.get(j);
							if (order.getPayId().equals(pay.getPayId())) {
								order.setPayName(pay.getPayName());
							}
						}
					}
					message.obj = tempList;
					// Incremented only after everything above succeeded, so a failed page is
					// requested again.
					nextPage++;
					message.arg1 = 1;// 成功
				} catch (LoginTimeOutException e) {
					message.arg1 = 2;// 超时失败
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;// 失败
				} finally {
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closed first for every outcome, including errors and timeouts.
				UserOrderListActivity.super.closeLoadingDialog();
				// A login timeout (arg1 2) clears the login and opens the login screen.
				if (msg.arg1 == 1) {
					// Clear before add, so the new page replaces the old rows instead of appending
					// to them.
					orderList.clear();
					orderList.addAll((ArrayList<Order>) msg.obj);
					// An empty page hides the list and shows the empty layout in its place.
					if (orderList.size() == 0) {
						orderListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						orderListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				} else if (msg.arg1 == 0) {
					UserOrderListActivity.super.loadErrorDialog();
				} else if (msg.arg1 == 2) {
					UserOrderListActivity.super.showToast("登录超时，请重新登录..");
					((AppContext) getApplication()).userLoginTimeOut();
					startActivity(new Intent(UserOrderListActivity.this, UserLoginActivity.class));
				}
			}
		};
	}

	/**
	 * Each getView call inflates a fresh row and ignores convertView, so no widget state carries
	 * between orders; item ids are just positions.
	 */
	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			System.out.println("getCount");
			System.out.println(orderList);
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			System.out.println("getItem");
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(UserOrderListActivity.this, R.layout.user_order_item, null);
			Order order = orderList.get(position);
			ImageButton showOrderButton = (ImageButton) view
					.findViewById(R.id.item_show_order_button);
			// The icon shows the expand state: the sub icon when goods are shown, the add icon
			// when they are hidden.
			if (order.isShow()) {
				showOrderButton.setImageResource(R.drawable.sub_normal);
			} else {
				showOrderButton.setImageResource(R.drawable.add_normal);
			}
			Button button = (Button) view.findViewById(R.id.item_order_pay_button);
			showOrderButton.setOnClickListener(new ShowOrderListener(order));
			button.setOnClickListener(new PayOrderListener(order));
			TextView orderSn = (TextView) view.findViewById(R.id.item_order_sn);
			TextView orderUname = (TextView) view.findViewById(R.id.item_order_uname);
			TextView orderPrice = (TextView) view.findViewById(R.id.item_order_price);
			TextView orderPayType = (TextView) view.findViewById(R.id.item_order_pay_type);
			TextView orderStatus = (TextView) view.findViewById(R.id.item_order_status);
			TextView orderTime = (TextView) view.findViewById(R.id.item_order_time);
			MyListView orderGoodsList = (MyListView) view.findViewById(R.id.item_order_goods_list);
			// Each row gets its own goods adapter and click listener bound to this order, and both
			// are rebuilt every time the row is redrawn.
			orderGoodsList.setOnItemClickListener(new GoGoodsInfoListener(order.getGoodsList()));
			orderGoodsList.setAdapter(new OrderGoodsAdapter(order));
			orderSn.setText(order.getOrderSn());
			orderUname.setText(order.getOrderUserName());
			orderPrice.setText(order.getOrderPrice());
			orderPayType.setText(order.getPayName());
			orderStatus.setText(order.getStatusString());
			orderTime.setText(order.getOrderTime());
			return view;
		}

		/**
		 * Reads the show flag on every call, so after ShowOrderListener flips it and the outer
		 * adapter redraws, the goods list holds either all of the goods or none.
		 */
		private class OrderGoodsAdapter extends BaseAdapter {
			private Order order;

			public OrderGoodsAdapter(Order order) {
				super();
				this.order = order;
			}

			@Override
			public int getCount() {
				// A collapsed order reports zero rows, which hides its goods without removing them
				// from the order.
				return order.isShow() ? order.getGoodsList().size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return order.isShow() ? order.getGoodsList().get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(UserOrderListActivity.this, R.layout.order_goods_item,
						null);
				// Indexes the goods list directly; the list asks only for positions below
				// getCount, so collapsed orders never reach this line.
				Goods goods = order.getGoodsList().get(position);
				ImageView image = (ImageView) view.findViewById(R.id.order_goods_item_image);
				// Universal Image Loader fills the ImageView from the image path asynchronously.
				ImageLoader.getInstance().displayImage(goods.getImagePath(), image);
				TextView goodsName = (TextView) view.findViewById(R.id.order_goods_item_name);
				TextView goodsNumber = (TextView) view.findViewById(R.id.order_goods_item_number);
				TextView goodsPrice = (TextView) view.findViewById(R.id.order_goods_item_price);
				goodsName.setText(goods.getName());
				goodsNumber.setText("x" + goods.getNumber());
				goodsPrice.setText("￥" + goods.getShopPrice());
				return view;
			}
		}
	}

	private class ShowOrderListener implements View.OnClickListener {
		private Order order;

		public ShowOrderListener(Order order) {
			super();
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			// Flips the order's flag and redraws every row; the rebuilt row picks up the new icon
			// and goods count.
			order.setShow(!order.isShow());
			adapter.notifyDataSetChanged();
		}

	}

	private class GoGoodsInfoListener implements AdapterView.OnItemClickListener {
		private ArrayList<Goods> goodsList;

		public GoGoodsInfoListener(ArrayList<Goods> goodsList) {
			super();
			this.goodsList = goodsList;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Intent intent = new Intent(UserOrderListActivity.this, GoodsInfoActivity.class);
			// position indexes the order's goods list directly and matches OrderGoodsAdapter's
			// rows one to one.
			Goods goods = goodsList.get(position);
			intent.putExtra("goods", goods);
			startActivity(intent);
		}
	}

	private class PayOrderListener implements View.OnClickListener {

		private Order order;

		public PayOrderListener(Order order) {
			super();
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			// Shows the clicked order's id in a long toast.
			Toast.makeText(UserOrderListActivity.this, "点击了：" + order.getOrderId(),
					Toast.LENGTH_LONG).show();

		}

	}
}
