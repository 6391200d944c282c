/*
 * Shows goods in a two-per-row grid, reusing cells through a ViewHolder kept in each cell's tag. A
 * cell shows the name, the struck-through market price, the image and a price area chosen by
 * payType. Image height comes from the device width passed to the constructor and is set only when
 * a cell is first inflated. Images are loaded through the shared ImageLoader with the AppContext's
 * default options.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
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

public class GoodsListGridAdapter extends BaseAdapter
{
	private LayoutInflater	mInflater;
	private Context					context;
	private String					saveImagePath;
	private List<Goods>		goodsList;
	/**
	 * Screen width in pixels, supplied by the caller and used only to size product images.
	 */
	private int	deviceWidth;

	private AppContext app;

	public GoodsListGridAdapter(Context context, List<Goods> goodsList,
			String cacheImagePath,int deviceWidth)
	{
		this.context = context;
		this.goodsList = goodsList;
		this.saveImagePath = cacheImagePath;
		this.deviceWidth = deviceWidth;
		this.mInflater = LayoutInflater.from(context);
		// The cast requires the Application to be an AppContext, otherwise construction throws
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
		ViewHolder holder;
		// Only a newly inflated cell gets its views looked up and its image height set. Recycled
		// cells keep both through the holder and the existing layout params.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_list_grid_cell, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.grid_goods_name);
			holder.marketPrice = (TextView) convertView
					.findViewById(R.id.grid_list_goods_market_price);
			holder.shopPrice = (TextView) convertView
					.findViewById(R.id.grid_list_goods_shop_price);
			holder.shopPriceOther = (TextView) convertView
					.findViewById(R.id.grid_list_goods_shop_price_other);
			holder.shopPriceImage = (ImageView) convertView
					.findViewById(R.id.grid_list_goods_shop_price_image);
         
			holder.image = (ImageView) convertView
					.findViewById(R.id.grid_goods_image);
			// The new params copy the width and height of the image's current layout params before
			// the height is overridden.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					holder.image.getLayoutParams());
			// Half the device width minus 20 sizes a square-ish image for two columns; for
			// example, 1080 wide gives 1080/2-20 = 520 pixels. Integer division drops any odd
			// pixel.
			lp.height = deviceWidth/2-20;
			holder.image.setLayoutParams(lp);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field below is rewritten on each call, because recycled cells still show the old
		// goods.
		Goods goods = goodsList.get(position);
		holder.name.setText(goods.getName());
		holder.marketPrice.setText(goods.getMarketPrice()+"元");
		int payType = goods.getPayType();
		// Example with shopPrice 100 and needPayNum 5: type 0 shows "100" plus the icon, type 1
		// shows "100" and "+5元" plus the icon, type 2 shows only "5元" with the icon gone. Other
		// values leave the price views untouched from the recycled cell.
		if(payType == 0)
		{
			holder.shopPrice.setText(goods.getShopPrice()+"");
			holder.shopPriceOther.setText("");
			holder.shopPriceImage.setVisibility(View.VISIBLE);
		}else if(payType == 1)
		{
			holder.shopPrice.setText(goods.getShopPrice()+"");
			holder.shopPriceOther.setText("+"+goods.getNeedPayNum()+"元");
			holder.shopPriceImage.setVisibility(View.VISIBLE);
		}else if(payType == 2)
		{
			holder.shopPriceOther.setText(goods.getNeedPayNum()+"元");
			holder.shopPrice.setText("");
			holder.shopPriceImage.setVisibility(View.GONE);
		}
		
		// The strike-through flag is added to the paint's existing flags.
		holder.marketPrice.getPaint().setFlags(holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
		
		// The image is fetched with AppContext.getOptions() through a fresh lookup of the
		// application context.
		ImageLoader.getInstance().displayImage(goods.getImagePath(), holder.image, ((AppContext)context.getApplicationContext()).getOptions());

		return convertView;
	}

	public final class ViewHolder
	{
		public ImageView	image;
		public TextView	name;
		public TextView	shopPrice;
		public TextView	marketPrice;
		public TextView	shopPriceOther;
		public ImageView shopPriceImage;

	}


}
