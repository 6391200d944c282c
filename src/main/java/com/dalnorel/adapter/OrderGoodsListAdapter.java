/*
 * Lists the goods inside an order, one inflated row per Goods, showing name, quantity, price and
 * an image loaded asynchronously.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单中物品的adapter
 *
 */
public class OrderGoodsListAdapter extends BaseAdapter{

	private Context context;
	private List<Goods> goodsList;
	public OrderGoodsListAdapter(Context context, List<Goods> goodsList){
		this.context = context;
		this.goodsList = goodsList;
	}
	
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

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(this.context,R.layout.order_goods_list_item, null);
		Goods goods = this.goodsList.get(position);
		TextView name = (TextView) view.findViewById(R.id.order_list_goods_name);
		TextView shopPrice = (TextView) view.findViewById(R.id.order_list_goods_shop_price);
		ImageView image = (ImageView) view.findViewById(R.id.order_list_goods_image);
		TextView goodsNum = (TextView)view.findViewById(R.id.order_list_goods_num);
		// The quantity shows with an "x" prefix, so a number of 3 displays as "x3".
		goodsNum.setText("x"+goods.getNumber());
		name.setText(goods.getName());
		// A positive extra cash amount is appended to the card-coin price. For example, shop price
		// 100 with needPayNum 5.5 shows "100红卡币+5.5元", while needPayNum 0 shows "100红卡币".
		float otherPayNum = goods.getNeedPayNum();
		if(otherPayNum > 0){
			shopPrice.setText(new StringBuilder().append(goods.getShopPrice()).append("红卡币+").append(otherPayNum).append("元").toString());
		}else{
			shopPrice.setText(new StringBuilder().append(goods.getShopPrice()).append("红卡币").toString());
		}
		// The Universal Image Loader singleton loads the picture into the ImageView. Its display
		// options come from the application object, so the application context must be an
		// AppContext or this cast throws.
		ImageLoader.getInstance().displayImage(goods.getImagePath(), image,((AppContext)this.context.getApplicationContext()).getOptions());
		return view;
	}

}
