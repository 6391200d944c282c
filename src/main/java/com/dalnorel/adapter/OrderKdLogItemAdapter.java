/*
 * Shows the individual tracking entries of one shipment, one row per KdLogItem with its
 * description and time. OrderKdWuLiuAdapter creates this adapter for the ListView nested in each
 * of its rows.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.KdLogItem;

import java.util.ArrayList;

/** 
 * 单条物流记录的适配器
 * 
 */

public class OrderKdLogItemAdapter extends BaseAdapter{

	private Context context;
	
	private AppContext app;
	
	private ArrayList<KdLogItem> logItemList;

	public OrderKdLogItemAdapter(Context context,
			ArrayList<KdLogItem> logItemList,AppContext app) {
		super();
		this.context = context;
		this.logItemList = logItemList;
		this.app = app;
	}

	@Override
	public int getCount() {
		return this.logItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.logItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		// Each call inflates a fresh kd_log_item_cell and fills both text fields straight from the
		// KdLogItem at this position.
		View view = View.inflate(context, R.layout.kd_log_item_cell, null);
		KdLogItem itemLog = this.logItemList.get(position);
		TextView kdDesc = (TextView)view.findViewById(R.id.kd_item_desc);
		TextView kdTime = (TextView)view.findViewById(R.id.kd_item_time);
		kdDesc.setText(itemLog.getRemarkDesc());
		kdTime.setText(itemLog.getRemarkTime());
		return view;
	}

	
}
