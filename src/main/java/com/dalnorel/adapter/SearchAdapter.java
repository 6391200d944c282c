/*
 * Lists search history keywords as plain text rows. Each row reuses or inflates
 * search_history_item and shows the string at its position, and getItem returns that string so a
 * click handler can read the keyword.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;

import java.util.ArrayList;

/**
 * 搜索历史关键字列表的adapter
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	private ArrayList<String> keyList;

	public SearchAdapter(Context context, ArrayList<String> keyList) {
		this.context = context;
		this.keyList = keyList;
	}

	@Override
	public int getCount() {
		return keyList.size();
	}

	@Override
	public Object getItem(int position) {
		return keyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.search_history_item, null);
		}
		TextView keyText = (TextView) convertView.findViewById(R.id.search_key);
		keyText.setText(keyList.get(position));
		return convertView;
	}

}
