/*
 * Fills a grid of goods cells with name, struck-through market price, shop price and an image.
 * Cells are recycled through a ViewHolder kept in each view's tag. Only newly inflated cells get
 * their image height set from the device width.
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

public class PtGoodsListGridAdapter extends BaseAdapter{

	private Context context;
	private List<Goods> goodsList;
	private String  saveImagePath;   //存储目录名
	private int deviceWidth;
	private AppContext app;
	private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
	/**
	 * 构造
	 * @param context
	 * @param goodsList
	 * @param cacheImagePath
	 * @param deviceWidth
	 */
	
	public PtGoodsListGridAdapter(Context context, 
			List<Goods> goodsList, String cacheImagePath,int deviceWidth){
		this.context = context;
		this.goodsList = goodsList;
		this.saveImagePath = cacheImagePath;
		this.deviceWidth = deviceWidth;
		mInflater = LayoutInflater.from(context);
		this.app = (AppContext) this.context.getApplicationContext();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated and its child views are looked up once. A recycled cell reuses
		// the holder stored in its tag, keeping the image height set at inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ptgoods_list_grid_cell, null);
			holder.name = (TextView) convertView.findViewById(R.id.grid_goods_name);
			holder.marketPrice = (TextView) convertView.findViewById(R.id.grid_list_goods_market_price);
			holder.shopPrice = (TextView) convertView.findViewById(R.id.grid_list_goods_shop_price);
			holder.image = (ImageView) convertView.findViewById(R.id.grid_goods_image);
			// The new params copy the image's existing layout params and change only the height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(holder.image.getLayoutParams());
			// The height is half the device width less 20, so a 1080-pixel-wide device gives
			// 1080/2-20 = 520.
			lp.height = (this.deviceWidth/2-20);
			holder.image.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = this.goodsList.get(position);
		holder.name.setText(goods.getName());
		holder.marketPrice.setText(new StringBuilder().append(goods.getMarketPrice()).append("元").toString());
		holder.shopPrice.setText(new StringBuilder().append(goods.getShopPrice()).append("元").toString());
		// The strike-through flag is ORed into the existing paint flags, so applying it again to a
		// recycled cell changes nothing.
		holder.marketPrice.getPaint().setFlags(holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间划一条线
		// Image loading goes through the Universal Image Loader with display options taken from
		// the AppContext application object.
		ImageLoader.getInstance().displayImage(goods.getImagePath(), holder.image,((AppContext)this.context.getApplicationContext()).getOptions());
		return convertView;
	}

	/**
	 * Viewholder
	 * 
	 */
	public final class ViewHolder {
		/**
		 * Holds the four child views found at inflation, so recycled cells skip findViewById on
		 * each bind.
		 */
		public TextView name;
		public TextView marketPrice;
		public TextView shopPrice;
		public ImageView image;	
	}

	
}
