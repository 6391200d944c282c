/*
 * Shows GoodsInfo items in a three-column grid, inflating a new goods_list_grid_cell for every
 * position. Each cell shows the name, the struck-through market price and a single cash price. The
 * shop-price text and its icon are always cleared or hidden. Image height is a third of the
 * caller-supplied device width less 20 pixels, and images load through the shared ImageLoader with
 * the AppContext's default options.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.GoodsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsListGridAdapter2 extends BaseAdapter
{

	private Context				context;
	private String				saveImagePath;
	private List<GoodsInfo>		goodsList;
	/**
	 * Screen width in pixels, used only to compute the image height.
	 */
	private int					deviceWidth;
	private AppContext app;

	public GoodsListGridAdapter2(Context context, List<GoodsInfo> goodsList, String cacheImagePath, int deviceWidth)
	{
		this.context = context;
		this.goodsList = goodsList;
		this.saveImagePath = cacheImagePath;
		this.deviceWidth = deviceWidth;
		// Needs the Application to be an AppContext, otherwise this cast throws
		// ClassCastException.
		this.app = (AppContext) this.context.getApplicationContext();
	}

	public int getCount()
	{
		return goodsList.size();
	}

	public Object getItem(int position)
	{
		return goodsList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so every call inflates a new cell and sets every view from
		// scratch.
		View view = View.inflate(context, R.layout.goods_list_grid_cell, null);
		GoodsInfo goods = goodsList.get(position);

		TextView name = (TextView) view.findViewById(R.id.grid_goods_name);
		TextView marketPrice = (TextView) view
				.findViewById(R.id.grid_list_goods_market_price);
		TextView shopPrice = (TextView) view
				.findViewById(R.id.grid_list_goods_shop_price);
		TextView shopPriceOther = (TextView) view
				.findViewById(R.id.grid_list_goods_shop_price_other);
		ImageView shopPriceImage = (ImageView) view
				.findViewById(R.id.grid_list_goods_shop_price_image);

		name.setText(goods.getGoodsName());
	    marketPrice.setText(goods.getGoodsMarketPrice()+"元");
	    
	    // GoodsInfo carries a single price, so it is always shown in the "other" price slot
	    // followed by 元.
	    shopPriceOther.setText(goods.getGoodsPrice()+"元");
		
		// Clearing the shop price and hiding its icon makes every cell use the cash-only layout.
		shopPrice.setText("");
		shopPriceImage.setVisibility(View.GONE);
	    
		marketPrice.getPaint().setFlags(marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线

		ImageView image = (ImageView) view
				.findViewById(R.id.grid_goods_image);
		// The params copy the image's current width and height, then only the height is replaced.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				image.getLayoutParams());
		// One third of the width less 20 fits three columns; for example, 1080 wide gives
		// 1080/3-20 = 340 pixels, with integer division dropping any remainder.
		lp.height = deviceWidth / 3 - 20;
		image.setLayoutParams(lp);

	    // The product image loads through the shared ImageLoader with AppContext.getOptions().
	    ImageLoader.getInstance().displayImage(goods.getGoodsImage(), image, ((AppContext)context.getApplicationContext()).getOptions());
	    
		return view;
	}

}
