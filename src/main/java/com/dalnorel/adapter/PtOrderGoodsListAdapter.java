package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.Goods;

import java.util.List;

/**
 * 拼团订单中物品的adapter，行布局与普通订单的物品行相同
 *
 */
public class PtOrderGoodsListAdapter extends OrderGoodsListAdapter{

	public PtOrderGoodsListAdapter(Context context, List<Goods> goodsList){
		super(context, goodsList);
	}

	/**
	 * Group orders are paid in cash, so the goods' price is shown in 元, as in the group order
	 * list (PtAccountGoodsOrderAdapter).
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = super.getView(position, contentView, vg);
		Goods goods = (Goods) getItem(position);
		TextView shopPrice = (TextView) view.findViewById(R.id.order_list_goods_shop_price);
		shopPrice.setText(new StringBuilder().append(goods.getShopPrice()).append("元").toString());
		return view;
	}

}
