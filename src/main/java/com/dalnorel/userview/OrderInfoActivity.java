/*
 * Shows one order's details. The order passed in the "order_info" extra goes to
 * ApiService.getGoodsOrderInfo on a worker thread, and the handler then reads the address, prices,
 * courier, pay time and goods list back from that same orderInfo object. The worker reports only
 * success or failure, through arg1 of one Message. The handler, built on the main thread in
 * onCreate, closes the loading dialog and either fills the views or shows the retry panel, whose
 * click runs the load again.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalnorel.adapter.OrderGoodsListAdapter;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;

import java.util.ArrayList;

/***
 * 订单信详情页
 *
 */
public class OrderInfoActivity extends SmallLoadingActivity {

	/**
	 * Read from the launching intent; the same object is given to the server call on the worker
	 * thread and read by the handler on the main thread.
	 */
	private GoodsOrder orderInfo;
	
	private TextView showTimeText;
	private TextView addressName;
	private TextView addressPhone;
	private TextView addressDesc;
	private TextView orderPriceText;
	private TextView orderOtherPriceText;
	private TextView orderYunFeiText;
	private TextView orderGoodsNumText;
	private TextView kuaidiNameText;
	private TextView kuaidiNumText;
	private MyListView goodsListView;
	
	private ArrayList<Goods> goodsListArrayList;
	private OrderGoodsListAdapter goodsListAdapter;
	
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private View mainView;
	
	private Handler handler;
	private boolean isLoadOver = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_order_info);
		//初始化
		orderInfo = (GoodsOrder) super.getIntent().getSerializableExtra("order_info");
		// Views come first because the handler and the retry listener touch them, and the handler
		// must exist before initData starts the thread that posts to it.
		initView();
		initHandler();
		initListener();
		initData();
	}
	
	/**
	 * Each call starts a fresh thread; arg1 is 1 on success and 0 on any exception.
	 */
	private void initData(){
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					ApiService.getGoodsOrderInfo(OrderInfoActivity.this, orderInfo);
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					// Sent from finally so the loading dialog is closed on success and failure
					// alike.
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	private void initView(){
		loadErrorView = super.findViewById(R.id.simple_load_error_view);
		loadErrorClickView = super.findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = super.findViewById(R.id.load_error_loading_view);
		mainView = super.findViewById(R.id.order_info_main_view);
		((TextView)super.findViewById(R.id.nav_header_name)).setText("订单详情");
		showTimeText = (TextView) super.findViewById(R.id.order_info_show_time);
		addressName = (TextView) super.findViewById(R.id.order_info_address_name);
		addressPhone = (TextView) super.findViewById(R.id.order_info_address_phone);
		addressDesc = (TextView) super.findViewById(R.id.order_info_address_desc);
		orderPriceText = (TextView) super.findViewById(R.id.order_info_order_price);
		orderOtherPriceText = (TextView) super.findViewById(R.id.order_info_order_price_other);
		orderYunFeiText = (TextView) super.findViewById(R.id.order_info_yunfei);
		orderGoodsNumText = (TextView) super.findViewById(R.id.order_info_goods_num);
		kuaidiNameText = (TextView) super.findViewById(R.id.order_info_kuaidi_name);
		kuaidiNumText = (TextView) super.findViewById(R.id.order_info_kuaidi_num);
		
		goodsListView = (MyListView) super.findViewById(R.id.order_info_goods_list);
		goodsListArrayList = new ArrayList<Goods>();
		// The adapter keeps this list instance, so later updates clear and refill it rather than
		// replace it.
		goodsListAdapter = new OrderGoodsListAdapter(this, goodsListArrayList);
		goodsListView.setAdapter(goodsListAdapter);
	}
	
	private void initListener(){
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the error panel up but swaps its click target for the spinner until the
				// handler reports the new result.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData();
			}
		});
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				OrderInfoActivity.super.closeLoadingDialog();
				if(msg.arg1 == 1){
					loadErrorView.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
					
					addressName.setText(orderInfo.getAddressName());
					addressPhone.setText(orderInfo.getAddressPhone());
					addressDesc.setText(orderInfo.getAddressDesc());
					// Only a positive amount is shown: for 5.5 the text becomes "+5.5元", while 0
					// or less clears it.
					float otherPayNum = orderInfo.getOtherPayNum();
					orderPriceText.setText(orderInfo.getOrderPrice());
					if(otherPayNum>0){
						//有额外费用
						orderOtherPriceText.setText("+" + otherPayNum + "元");
					}else{
						orderOtherPriceText.setText("");
					}
					orderYunFeiText.setText(orderInfo.getYunfei());
					// Concatenated with "" so the String overload of setText is used; an int would
					// be taken as a resource id.
					orderGoodsNumText.setText(orderInfo.getGoodsCount()+"");
					
					kuaidiNameText.setText(orderInfo.getKdName());
					kuaidiNumText.setText(orderInfo.getKdNum());
					
					showTimeText.setText("付款时间：" + orderInfo.getPayTime());
					
					// Cleared first so the shown goods match this order's list with nothing left
					// from an earlier load.
					goodsListArrayList.clear();
					goodsListArrayList.addAll(orderInfo.getGoodsList());
					goodsListAdapter.notifyDataSetChanged();
				}else{
					//加载错误
					loadErrorDialog();
					// Hides the details and brings back the retry target, undoing the spinner
					// state that the click handler set.
					mainView.setVisibility(View.GONE);
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
				}
			}
		};
	}
	
}
