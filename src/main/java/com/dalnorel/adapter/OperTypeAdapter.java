/*
 * Shows operation categories as grid cells, each with its name and a marker view whose colors
 * reflect the category's selected flag.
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
import com.dalnorel.model.OperType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 操作分类的适配器
 */
public class OperTypeAdapter extends BaseAdapter{

	private Context context;
	
	private ArrayList<OperType> operTypeList;
	
	private DisplayImageOptions options;
	
	public OperTypeAdapter(Context context, ArrayList<OperType> operTypeList){
		this.context = context;
		this.operTypeList = operTypeList;
	}
	@Override
	public int getCount() {
		return this.operTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.operTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused, so each cell is
		// fully restyled from its OperType.
		View view = View.inflate(context, R.layout.grid_view_cate_item, null);
		OperType operType = this.operTypeList.get(position);
		TextView cateName = (TextView) view.findViewById(R.id.cate_name);
		ImageView selectedImage = (ImageView)view.findViewById(R.id.selected_image);
		cateName.setText(operType.getOperName());
        // A selected category gets the highlight text color and the main_menu background on the
        // marker. Any other category gets black text and a white marker.
        if(operType.isSelected()){
        	cateName.setTextColor(Color.parseColor("#F61D4B"));
        	selectedImage.setBackgroundResource(R.color.main_menu);
        }else{
        	cateName.setTextColor(Color.parseColor("#000000"));
        	selectedImage.setBackgroundResource(R.color.white);
        }
		return view;
	}


	
	
}
