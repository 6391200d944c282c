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
 * 拼团订单中物品的adapter，行布局与普通订单的物品行相同
 *
 */
public class PtOrderGoodsListAdapter extends BaseAdapter{

	private Context context;
	private List<Goods> goodsList;
	public PtOrderGoodsListAdapter(Context context, List<Goods> goodsList){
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

	/**
	 * Group orders are paid in cash, so the goods' price is shown in 元, as in the group order
	 * list (PtAccountGoodsOrderAdapter).
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(this.context,R.layout.order_goods_list_item, null);
		Goods goods = this.goodsList.get(position);
		TextView name = (TextView) view.findViewById(R.id.order_list_goods_name);
		TextView shopPrice = (TextView) view.findViewById(R.id.order_list_goods_shop_price);
		ImageView image = (ImageView) view.findViewById(R.id.order_list_goods_image);
		TextView goodsNum = (TextView)view.findViewById(R.id.order_list_goods_num);
		goodsNum.setText("x"+goods.getNumber());
		name.setText(goods.getName());
		shopPrice.setText(new StringBuilder().append(goods.getShopPrice()).append("元").toString());
		ImageLoader.getInstance().displayImage(goods.getImagePath(), image,((AppContext)this.context.getApplicationContext()).getOptions());
		return view;
	}

}
