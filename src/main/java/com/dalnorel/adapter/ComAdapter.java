/*
 * Binds ComInfo merchants to business_cell rows for a list view, with item ids equal to positions.
 * Each row shows the merchant image loaded with the application's ImageLoader options, plus name,
 * address and description. It also shows a distance in km or m depending on its size.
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
import com.dalnorel.model.ComInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ComAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ComInfo> comList;
	
	
	public ComAdapter(Context c, ArrayList<ComInfo> shList) {
		this.context = c;
		this.comList = shList;
	}

	@Override
	public int getCount() {
		return comList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return comList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup group) {
		// A new row is inflated on every call; contentView is not reused.
		View view = View.inflate(this.context, R.layout.business_cell, null);
		
		ComInfo cc = comList.get(position);
		
		ImageView comImage = (ImageView)view.findViewById(R.id.cell_com_image);
		TextView comName = (TextView)view.findViewById(R.id.cell_com_name);
		TextView comAddress = (TextView)view.findViewById(R.id.cell_com_address);
		TextView comDesc = (TextView)view.findViewById(R.id.cell_com_desc);
		TextView comDistance = (TextView)view.findViewById(R.id.cell_com_distance);
		
		ImageLoader.getInstance().displayImage(cc.getComImageUrl(), comImage, ((AppContext)this.context.getApplicationContext()).getOptions());
		
		comName.setText(cc.getComName());
		comAddress.setText(cc.getAddress());
		comDesc.setText(cc.getComDesc());
		
		float distance = cc.getDistancd();
		
		// Above 1000 the value is divided by 1000 and shown in km, otherwise it is shown in m as
		// is; with float text, 1500 becomes 1.5km, 800 becomes 800.0m, and exactly 1000 stays
		// 1000.0m because the test is strict.
		if (distance > 1000) {
			comDistance.setText(distance/1000+"km");
		} else {
			comDistance.setText(distance+"m");
		}
		
		return view;
	}

}
