/*
 * Shows a list of UserCollect items, one row per item, each row pairing a remote image loaded
 * through Universal Image Loader with the item's title, subtitle and description.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.UserCollect;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AccountCollectAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserCollect> collectList;
	
	public AccountCollectAdapter(Context context, ArrayList<UserCollect> collectList) {
		super();
		this.context = context;
		this.collectList = collectList;
	}
	
	@Override
	public int getCount() {
		return this.collectList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.collectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids equal list positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		// A fresh row is inflated on every call, and the passed contentView is ignored.
		View view = View.inflate(context, R.layout.account_collect_cell, null);
		UserCollect collect = collectList.get(position);
		
		ImageView collectImage = (ImageView)view.findViewById(R.id.collect_image);
		TextView collectTitle = (TextView)view.findViewById(R.id.collect_title);
		TextView collectSubTitle = (TextView)view.findViewById(R.id.collect_sub_title);
		TextView collectDesc = (TextView)view.findViewById(R.id.collect_desc);
		
		// The image loads asynchronously with display options taken from the application object,
		// so the context's application context must be an AppContext or this cast throws
		// ClassCastException.
		ImageLoader.getInstance().displayImage(collect.getTargetImagePath(), collectImage, 
				((AppContext) context.getApplicationContext()).getOptions());
		
		collectTitle.setText(collect.getTargetTitle());
		collectSubTitle.setText(collect.getTargetSubTitle());
		collectDesc.setText(collect.getTargetDesc());
		
		return view;
	}

}
