/*
 * Shows Goods in a three-column grid, inflating a fresh goods_list_grid_cell for each position.
 * Each cell gets the name, the struck-through market price, a price area chosen by payType, and an
 * image sized from the device width. Because nothing is reused, each cell starts from the layout's
 * defaults rather than from a previous item's values. Images go through the shared ImageLoader
 * with the AppContext's default options.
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
import com.dalnorel.model.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsListGridAdapter3 extends BaseAdapter
{

	private Context				context;
	private String				saveImagePath;
	private List<Goods>		goodsList;
	/**
	 * Screen width in pixels, read only to size the product image.
	 */
	private int					deviceWidth;
	private AppContext app;

	public GoodsListGridAdapter3(Context context, List<Goods> goodsList,
			String cacheImagePath, int deviceWidth)
	{
		this.context = context;
		this.goodsList = goodsList;
		this.saveImagePath = cacheImagePath;
		this.deviceWidth = deviceWidth;
		// Fails with ClassCastException unless the Application is an AppContext.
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
		// convertView is not reused; each call builds its cell from a new inflation.
		View view = View.inflate(context, R.layout.goods_list_grid_cell, null);
		Goods goods = goodsList.get(position);

		TextView name = (TextView) view.findViewById(R.id.grid_goods_name);
		TextView marketPrice = (TextView) view
				.findViewById(R.id.grid_list_goods_market_price);
		TextView shopPrice = (TextView) view
				.findViewById(R.id.grid_list_goods_shop_price);
		TextView shopPriceOther = (TextView) view
				.findViewById(R.id.grid_list_goods_shop_price_other);
		ImageView shopPriceImage = (ImageView) view
				.findViewById(R.id.grid_list_goods_shop_price_image);
		
		name.setText(goods.getName());
		marketPrice.setText(goods.getMarketPrice() + "元");
		// With shopPrice 100 and needPayNum 5: type 0 shows "100" and the price icon, type 1 shows
		// "100" and "+5元" with the icon, type 2 shows only "5元" and hides the icon. Other values
		// leave the price views as the layout defines them, since the cell is freshly inflated.
		int payType = goods.getPayType();
		if (payType == 0)
		{
			shopPrice.setText(goods.getShopPrice() + "");
			shopPriceOther.setText("");
			shopPriceImage.setVisibility(View.VISIBLE);
		} else if (payType == 1)
		{
			shopPrice.setText(goods.getShopPrice() + "");
			shopPriceOther.setText("+" + goods.getNeedPayNum() + "元");
			shopPriceImage.setVisibility(View.VISIBLE);
		} else if (payType == 2)
		{
			shopPriceOther.setText(goods.getNeedPayNum() + "元");
			shopPrice.setText("");
			shopPriceImage.setVisibility(View.GONE);
		}

		// The strike-through flag is added to the paint's existing flags.
		marketPrice.getPaint().setFlags(marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线

		ImageView image = (ImageView) view.findViewById(R.id.grid_goods_image);
		// The params start as a copy of the image's current width and height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				image.getLayoutParams());
		// Three columns: a 1080-pixel width gives 1080/3-20 = 340 pixels of image height, with
		// integer division dropping the remainder.
		lp.height = deviceWidth / 3 - 20;
		image.setLayoutParams(lp);

		// The image loads through the shared ImageLoader with AppContext.getOptions(), fetching
		// the application context again.
		ImageLoader.getInstance().displayImage(goods.getImagePath(), image,
				((AppContext) context.getApplicationContext()).getOptions());
		return view;
	}

}
