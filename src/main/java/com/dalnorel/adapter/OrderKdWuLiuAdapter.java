/*
 * Shows an order's shipments, one row per KdLog with courier name, tracking number and a status
 * line. Each row holds its own ListView, filled by a new OrderKdLogItemAdapter over that
 * shipment's log entries.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.KdLog;

import java.util.ArrayList;

/** 
 * 订单物流的信息
 * 
 */

public class OrderKdWuLiuAdapter extends BaseAdapter{

	private Context context;
	
	private AppContext app;
	
	
	private ArrayList<KdLog> kdLogList;

	public OrderKdWuLiuAdapter(Context context,
			ArrayList<KdLog> kdLogList, AppContext app) {
		super();
		this.context = context;
		this.kdLogList = kdLogList;
		this.app = app;
	}

	@Override
	public int getCount() {
		return this.kdLogList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.kdLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(context, R.layout.kd_log_cell, null);
		KdLog log = this.kdLogList.get(position);
		TextView kdStatus = (TextView)view.findViewById(R.id.wuliu_status);
		TextView kdName = (TextView)view.findViewById(R.id.wuliu_kdname);
		TextView kdNum = (TextView)view.findViewById(R.id.wuliu_kdnum);
		ListView logItemListView = (ListView)view.findViewById(R.id.item_log_list);
		// A separate nested adapter is built for every row on each getView call, and is bound to
		// that shipment's own log list.
		OrderKdLogItemAdapter logItemAdapter = new OrderKdLogItemAdapter(this.context,log.getLogArrayList(),this.app);
		logItemListView.setAdapter(logItemAdapter);
		kdName.setText(log.getKdName());
		kdNum.setText(log.getKdNum());
		// The status code picks the text. A code of 1 shows "in transit" when isGet is true and
		// "lookup failed, courier info wrong" otherwise. A code of 2 shows "signed for" and 3
		// shows "query failed". Any other code leaves the layout's default text.
		int kdStatusInt = log.getKdStatus();
		if(kdStatusInt == 1){
			if(log.isGet()){
				kdStatus.setText("运输中");
			}else{
				kdStatus.setText("快递信息填写错误,查询失败");
			}
		}else if(kdStatusInt == 2){
			kdStatus.setText("已签收");
		}else if(kdStatusInt == 3){
			kdStatus.setText("物流信息查询失败");
		}
		return view;
	}

	
}
