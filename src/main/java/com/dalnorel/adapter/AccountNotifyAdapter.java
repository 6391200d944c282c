/*
 * Adapts a list of UserNotify entries for an Android list view, filling each account_notify_cell
 * row with the entry's title, time and content.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.UserNotify;

import java.util.ArrayList;

public class AccountNotifyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserNotify> notifyList;
	
	public AccountNotifyAdapter(Context context, ArrayList<UserNotify> notifyList) {
		super();
		this.context = context;
		this.notifyList = notifyList;
	}

	@Override
	public int getCount() {
		return this.notifyList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.notifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions and carry no identity of the notification.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		// Each call inflates a new row and reads the entry at position. contentView is not reused,
		// and a position outside the list makes ArrayList.get throw IndexOutOfBoundsException.
		View view = View.inflate(context, R.layout.account_notify_cell, null);
		UserNotify notify = notifyList.get(position);
		
		TextView notifyTitle = (TextView)view.findViewById(R.id.cell_notify_title);
		TextView notifyTime = (TextView)view.findViewById(R.id.cell_notify_time);
		TextView notifyContent = (TextView)view.findViewById(R.id.cell_notify_content);
		
		notifyTitle.setText(notify.getNotifyTitle());
		notifyTime.setText(notify.getNotifyTime());
		notifyContent.setText(notify.getNotifyContent());
		
		return view;
	}

}
