/*
 * Shows goods in a list that reuses row views through a ViewHolder stored as each row's tag. A row
 * displays name, description, struck-through market price, product image and a price area whose
 * layout depends on the goods' payType. Each row also carries an add-to-cart button, which is kept
 * hidden. Its click listener inserts the goods into the CartGoodsDao with quantity 1, shows a
 * toast, and updates the cartGoodsNumber view that GoodsListActivity exposes statically.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.GoodsListActivity;
import com.dalnorel.im.CartGoodsDao;
import com.dalnorel.model.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter
{
	private LayoutInflater	mInflater;
	private Context					context;
	/**
	 * Stored from the constructor argument.
	 */
	private String					saveImagePath;
	private List<Goods>		goodsList;

	/**
	 * Cached application context, cast to AppContext.
	 */
	private AppContext app;

	public GoodsListAdapter(Context context, List<Goods> goodsList, String cacheImagePath)
	{
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.goodsList = goodsList;
		this.saveImagePath = cacheImagePath;

		// The cast requires the running Application to be an AppContext; any other Application
		// class throws ClassCastException here.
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
		// Child views are looked up once, when a row is first inflated, and are cached in the
		// holder kept in the view's tag. A recycled row then skips findViewById and only has its
		// contents rebound below.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_list_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.list_goods_name);
			holder.marketPrice = (TextView) convertView
					.findViewById(R.id.list_goods_market_price);
			holder.shopPrice = (TextView) convertView
					.findViewById(R.id.list_goods_shop_price);
			holder.shopPriceOther = (TextView) convertView
					.findViewById(R.id.list_goods_shop_price_other);
			holder.desc = (TextView) convertView
					.findViewById(R.id.list_goods_desc);
			holder.shopPriceImage = (ImageView)convertView.findViewById(R.id.list_goods_shop_price_image);
			holder.image = (ImageView) convertView
					.findViewById(R.id.list_goods_image);
			holder.addCart = (Button) convertView
					.findViewById(R.id.list_goods_add_cart);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field below is rewritten for each call, because a recycled row still shows the
		// previous goods' values.
		Goods goods = goodsList.get(position);
		holder.desc.setText(goods.getDesc());
		holder.name.setText(goods.getName());
		holder.marketPrice.setText(goods.getMarketPrice()+"元");
		// payType picks the price layout. Take shopPrice 100 and needPayNum 5: type 0 shows "100"
		// with the price icon, type 1 shows "100" followed by "+5元" with the icon, and type 2
		// shows only "5元" and hides the icon. Any other type leaves the three price views as the
		// recycled row had them.
		int payType = goods.getPayType();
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
		holder.marketPrice.getPaint().setFlags(holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The image comes from the shared ImageLoader using AppContext.getOptions(), with the
		// application context fetched again rather than taken from the app field.
		ImageLoader.getInstance().displayImage(goods.getImagePath(), holder.image, ((AppContext)context.getApplicationContext()).getOptions());

		
		// The add-to-cart button is hidden for every row. A new listener for this row's goods is
		// still attached, replacing the listener left from the recycled row.
		holder.addCart.setVisibility(View.GONE);
		holder.addCart.setOnClickListener(new AddCartOnClickListener(context, goods));
		
		return convertView;
	}

	/**
	 * Caches one row's child views so that recycled rows can be rebound without searching the
	 * layout again.
	 */
	public final class ViewHolder
	{
		public ImageView	image;
		public TextView	name;
		public TextView	shopPrice;
		public TextView	marketPrice;
		public TextView	shopPriceOther;
		public TextView	desc;

		public Button addCart;

		public ImageView shopPriceImage;
	}

	/**
	 * Bound to a single Goods at creation, so each click acts on the goods the row showed when the
	 * listener was attached.
	 */
	private class AddCartOnClickListener implements View.OnClickListener
	{

		private Goods	selectedGoods;

		private Context	context;

		public AddCartOnClickListener(Context context, Goods goods)
		{
			this.selectedGoods = goods;
			this.context = context;
		}

		@Override
		public void onClick(View v)
		{
			// Adds one unit of the selected goods through the CartGoodsDao singleton, then
			// confirms with a short toast saying the item was added to the cart.
			CartGoodsDao.getInstance(context).insert(selectedGoods, 1);
			Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
			int number = 0;
			if (number != 0)
			{
				GoodsListActivity.cartGoodsNumber.setVisibility(View.VISIBLE);
				GoodsListActivity.cartGoodsNumber.setText(number + "");
			} else
			{
				// cartGoodsNumber is a static view on GoodsListActivity, so that view must already
				// exist when this listener runs.
				GoodsListActivity.cartGoodsNumber.setVisibility(View.GONE);
			}

		}

	}

}
