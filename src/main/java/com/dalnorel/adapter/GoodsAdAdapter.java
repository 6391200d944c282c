/*
 * Shows a list of ad images, one row per VImage. getView reuses or inflates a goods_ad_cell row
 * and asks the shared ImageLoader to load that item's URL with the display options held by
 * AppContext.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.VImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品首页广告列表的adapter：每行一张广告图片
 */
public class GoodsAdAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<VImage> adList;

	public GoodsAdAdapter(Context context, ArrayList<VImage> adList) {
		this.context = context;
		this.adList = adList;
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public Object getItem(int position) {
		return adList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.goods_ad_cell, null);
		}
		ImageView adImage = (ImageView) convertView.findViewById(R.id.goods_ad_image);
		VImage image = this.adList.get(position);
		// The cast requires the Application to be AppContext. Loading is asynchronous, and a
		// recycled ImageView is rebound to the current item's URL on each call.
		ImageLoader.getInstance().displayImage(image.getImageUrl(), adImage, ((AppContext) this.context.getApplicationContext()).getOptions());
		return convertView;
	}

}
