/*
 * Supplies home_tg_cell rows for a list of GoodsInfo items that the caller owns. On each call,
 * getView inflates a new cell, reads the item at the position, and looks up the image, title,
 * info, current-price, old-price, discount and type views. The old-price text gets a
 * strike-through before the cell is returned.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.GoodsInfo;

import java.util.ArrayList;

public class GoodsListTgAdapter extends BaseAdapter
{

	private Context					context;
	private ArrayList<GoodsInfo>	goodsList;

	public GoodsListTgAdapter(Context context, ArrayList<GoodsInfo> goodsList)
	{
		this.context = context;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount()
	{
		// The count follows the caller's list directly.
		return this.goodsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.goodsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is the id, so ids change with list order.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup group)
	{
		// A new cell is inflated on every call, and contentView is ignored.
		View view = View.inflate(context, R.layout.home_tg_cell, null);
		GoodsInfo info = goodsList.get(position);

		ImageView tgImage = (ImageView) view.findViewById(R.id.tg_image);
		TextView tgTitle = (TextView) view.findViewById(R.id.tg_title);
		TextView tgInfo = (TextView) view.findViewById(R.id.tg_info);
		TextView tgNowPrice = (TextView) view.findViewById(R.id.tg_now_price);
		TextView tgOldPrice = (TextView) view.findViewById(R.id.tg_old_price);
		// The strike-through flag is added to the paint's existing flags.
		tgOldPrice.getPaint().setFlags(tgOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线
		TextView tgZkInfo = (TextView) view.findViewById(R.id.tg_zk_info);
		TextView tgTypeText = (TextView) view.findViewById(R.id.tg_type_text);

		// Only the old-price strike-through is applied to the inflated cell before it is returned;
		// the looked-up views are left as the layout defines them.
		return view;
	}

}
