/*
 * Fills a grid of goods categories, where each cell shows a category name and a round icon. The
 * caller's GoodsCate list is held by reference and indexed by position. Every getView call
 * inflates a new home_type_grid_cell. The icon is requested twice: once from the shared
 * ImageLoader, then again through a MyImageLoadTask4 that is handed the same view after the icon
 * path has been stored as its tag.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.net.MyImageLoadTask4;
import com.dalnorel.ui.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GoodsCateAdapter extends BaseAdapter
{
	private Context	context;
	/**
	 * Handed to every ImageLoader call for category icons.
	 */
	private DisplayImageOptions options;

	private ArrayList<GoodsCate>	goodsCateList;

	public GoodsCateAdapter(Context context, ArrayList<GoodsCate> goodsCateList)
	{
		this.context = context;
		this.goodsCateList = goodsCateList;
	}

	@Override
	public int getCount()
	{
		return this.goodsCateList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.goodsCateList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids move with the list order.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent)
	{
		// A fresh cell is inflated on each call instead of reusing contentView.
		View view = View.inflate(context, R.layout.home_type_grid_cell, null);
		TextView typeName = (TextView) view.findViewById(R.id.index_grid_item_text);
		CircleImageView typeImage = (CircleImageView)view.findViewById(R.id.index_grid_item_image);
		
		GoodsCate goodsCate = goodsCateList.get(position);
		
		typeName.setText(goodsCate.getCateName());
		ImageLoader.getInstance().displayImage(goodsCate.getCateIcon(), typeImage, options);
		
		String imagePath = goodsCate.getCateIcon();
		// The icon path is stored on the view as its tag before the view is passed to the task on
		// the next line.
		typeImage.setTag(imagePath);
		// A new task is created and started for every displayed cell, and it receives only the
		// CircleImageView.
		new MyImageLoadTask4(context).execute(new CircleImageView[]{typeImage});

		return view;
	}

}
