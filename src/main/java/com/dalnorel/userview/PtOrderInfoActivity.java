/*
 * Shows a group-buy order passed in by the starting Intent under "order_info". A background thread
 * calls the API with that order, then posts a result code to a main-thread Handler. On success the
 * handler fills the text views and the goods list from the same orderInfo object. On failure it
 * shows an error view whose click target starts the same load again.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalnorel.adapter.PtOrderGoodsListAdapter;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;

import java.util.ArrayList;

/**
 * 拼团订单详情
 */
public class PtOrderInfoActivity extends SmallLoadingActivity{

	/**
	 * Read from the Intent in onCreate; the handler takes every shown value from this object after
	 * the API call, and no returned value is used.
	 */
	private GoodsOrder orderInfo;
	/**
	 * Shared with goodsListAdapter; the handler replaces its contents and then notifies the
	 * adapter.
	 */
	private ArrayList<Goods> goodsListArrayList;
	
	private Handler handler;
	private boolean isLoadOver=false ; 
	
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;	
	private View mainView;	
	private TextView showTimeText,addressName,addressPhone,addressDesc;
	private TextView orderPriceText,orderOtherPriceText,orderYunFeiText,orderGoodsNumText,kuaidiNameText,kuaidiNumText;
	private MyListView goodsListView;
	private PtOrderGoodsListAdapter goodsListAdapter;	 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pt_user_order_info);	
		//get data
		orderInfo=(GoodsOrder)super.getIntent().getSerializableExtra("order_info");
		this.initView();	
		this.initHandler();
		this.initListener();
		this.initData();
	}	
	
	
	/*****************************************  数据处理  **************************************************/
	private void initData(){
		super.showLoadingDialog();
		new Thread(){
			public void run(){
				Message msg=new Message();
				try {					
					// The finally block always posts msg, so the dialog is closed and one of the
					// two view states is shown even when this call throws.
					ApiService.getGoodsPtOrderInfo(PtOrderInfoActivity.this, orderInfo);
					msg.arg1=1;	
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1=0;					
				}finally{
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	
	private void initView(){
		loadErrorView=(View)findViewById(R.id.simple_load_error_view);		
		loadErrorClickView=(View)findViewById(R.id.load_error_click_view);	
		loadErrorLoadingView=(View)findViewById(R.id.load_error_loading_view);
		mainView=(View)findViewById(R.id.order_info_main_view);
		//nav header
		TextView navHeaderNameTextView=(TextView)findViewById(R.id.nav_header_name);
		navHeaderNameTextView.setText("拼团订单详情");
		showTimeText=(TextView) super.findViewById(R.id.order_info_show_time);
		addressName=(TextView) super.findViewById(R.id.order_info_address_name);
		addressPhone=(TextView) super.findViewById(R.id.order_info_address_phone);
		addressDesc=(TextView) super.findViewById(R.id.order_info_address_desc);
		orderPriceText=(TextView) super.findViewById(R.id.order_info_order_price);
		orderOtherPriceText=(TextView) super.findViewById(R.id.order_info_order_price_other);
		orderYunFeiText=(TextView) super.findViewById(R.id.order_info_yunfei);
		orderGoodsNumText=(TextView) super.findViewById(R.id.order_info_goods_num);
		kuaidiNameText=(TextView) super.findViewById(R.id.order_info_kuaidi_name);
		kuaidiNumText=(TextView) super.findViewById(R.id.order_info_kuaidi_num);
		goodsListView=(MyListView) super.findViewById(R.id.order_info_goods_list);		
		goodsListArrayList=new ArrayList<Goods>();
		goodsListAdapter=new PtOrderGoodsListAdapter(PtOrderInfoActivity.this,goodsListArrayList); 
		goodsListView.setAdapter(goodsListAdapter);		
	}
	
	
	/*****************************************  事件监听  **************************************************/
	// 监听
	private void initListener() {
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry keeps the error area on screen but swaps its click target for the loading
				// view until the handler picks a state again.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData();
			}
		});		
	}
	
	
	
	/*****************************************  handler  **************************************************/
	private void initHandler(){
		handler=new Handler(){
			public void handleMessage(Message msg){
				// The dialog is closed on both branches, which covers loads started from onCreate
				// and from the retry click.
				closeLoadingDialog();
				if(msg.arg1==1){
					loadErrorView.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
					//数据加载					
					addressName.setText(orderInfo.getAddressName());
					addressPhone.setText(orderInfo.getAddressPhone());
					addressDesc.setText(orderInfo.getAddressDesc());					
					float otherPayNum=orderInfo.getOtherPayNum();
					orderPriceText.setText(orderInfo.getOrderPrice());
					// An extra amount of 3.5 shows as "+3.5元"; zero or a negative amount leaves
					// the text empty.
					if(otherPayNum>0){
						orderOtherPriceText.setText("+" + otherPayNum + "元");
					}else{
						orderOtherPriceText.setText("");
					}
					orderYunFeiText.setText(orderInfo.getYunfei());
					// Concatenating with an empty string makes the count a string, so it is set as
					// text instead of being passed to setText as a number.
					orderGoodsNumText.setText(orderInfo.getGoodsCount()+"");
					kuaidiNameText.setText(orderInfo.getKdName());
					kuaidiNumText.setText(orderInfo.getKdNum());					
					showTimeText.setText("付款时间："+orderInfo.getPayTime());
					//goodsList & refresh
					goodsListArrayList.clear();
					goodsListArrayList.addAll(orderInfo.getGoodsList());
					goodsListAdapter.notifyDataSetChanged();
				}else{
					// Shows the error view with its click target visible and the loading view
					// hidden, ready for a retry.
					loadErrorDialog();
					mainView.setVisibility(View.GONE);
					loadErrorView.setVisibility(View.VISIBLE);
					loadErrorClickView.setVisibility(View.VISIBLE);
					loadErrorLoadingView.setVisibility(View.GONE);
				}
			}
		};
	}

}
