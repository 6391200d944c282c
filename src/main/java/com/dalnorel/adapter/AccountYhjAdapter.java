/*
 * Lists YhjLog records, each row showing a remotely loaded image, a time, a title, a count and a
 * status label derived from the record's numeric status string.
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
import com.dalnorel.model.YhjLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AccountYhjAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<YhjLog> yhjList;
	
	public AccountYhjAdapter(Context context, ArrayList<YhjLog> yhjList) {
		super();
		this.context = context;
		this.yhjList = yhjList;
	}

	@Override
	public int getCount() {
		return this.yhjList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.yhjList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(context,R.layout.account_yhj_cell, null);
		YhjLog wj = yhjList.get(position);
		ImageView wjImage = (ImageView)view.findViewById(R.id.yhj_image);
		TextView wjTime = (TextView)view.findViewById(R.id.yhj_time);
		TextView wjDesc = (TextView)view.findViewById(R.id.yhj_desc);
		TextView wjNum =(TextView)view.findViewById(R.id.yhj_num);
		TextView wjStatus = (TextView)view.findViewById(R.id.yhj_status);
		
		// The image loads asynchronously with the application's display options, so the
		// application context must be an AppContext.
		ImageLoader.getInstance().displayImage(wj.getYhjImageUrl(), wjImage, 
				((AppContext) context.getApplicationContext()).getOptions());
		wjTime.setText(wj.getYhjTime());
		wjDesc.setText(wj.getYhjTitle());
		// The count gets the unit 份 after it, e.g. 3 shows as 3份.
		wjNum.setText(wj.getYhjNum()+"份");
		
		// getYhjStatus must be a decimal integer string; otherwise parseInt throws
		// NumberFormatException and the row is not built.
		int status = Integer.parseInt(wj.getYhjStatus());
		String statusStr = null;
		
		// Codes 0 to 5 map to labels, with 4 and 5 both showing as used, and any other code leaves
		// statusStr null.
		switch(status) {
			case 0:statusStr = "已取消";break;
			case 1:statusStr = "未付款";break;
			case 2:statusStr = "已付款";break;
			case 3:statusStr = "未使用";break;
			case 4:statusStr = "已使用";break;
			case 5:statusStr = "已使用";break;
		}
		wjStatus.setText(statusStr);
		
		return view;
	}

}
