/*
 * Draws a grid of category names in which each GoodsCate's selected flag decides how its cell
 * looks. Every cell is inflated fresh. The cell either gets the highlight text colour and the
 * main_menu indicator background, or black text and a white indicator. The selection state lives
 * in the model objects, so callers change it there and then refresh the grid.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.GoodsCate;

import java.util.ArrayList;

public class GoodsCateGridAdapter extends BaseAdapter
{

	private Context			context;
	private ArrayList<GoodsCate>	cateList;

	public GoodsCateGridAdapter(Context context, ArrayList<GoodsCate> cateList)
	{
		this.context = context;
		this.cateList = cateList;
	}

	@Override
	public int getCount()
	{
		return this.cateList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.cateList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids are tied to the current order.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent)
	{
		// Each call inflates a new grid_view_cate_item, so no styling carries over from another
		// category.
		View view = View.inflate(context, R.layout.grid_view_cate_item, null);

		GoodsCate goodsCate = cateList.get(position);

		TextView cateName = (TextView) view.findViewById(R.id.cate_name);
		ImageView selectedImage = (ImageView) view.findViewById(R.id.selected_image);

		cateName.setText(goodsCate.getCateName());

		// Both branches set the text colour and the indicator background. A cell therefore always
		// matches its item's current flag: a selected item gets text colour #F61D4B and the
		// main_menu background, any other item gets #000000 and white.
		if (goodsCate.isSelected())
		{
			cateName.setTextColor(Color.parseColor("#F61D4B"));
			selectedImage.setBackgroundResource(R.color.main_menu);
		}
		else
		{
			cateName.setTextColor(Color.parseColor("#000000"));
			selectedImage.setBackgroundResource(R.color.white);
		}

		return view;
	}

}
