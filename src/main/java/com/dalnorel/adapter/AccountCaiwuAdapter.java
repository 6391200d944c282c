/*
 * Feeds a list of CaiWuLog entries to an Android list view, one row per entry, built from the
 * account_caiwu_cell layout and showing the entry's amount, description and time.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.CaiWuLog;

import java.util.ArrayList;

public class AccountCaiwuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CaiWuLog> caiwuList;
	
	public AccountCaiwuAdapter(Context context, ArrayList<CaiWuLog> caiwuList) {
		super();
		this.context = context;
		this.caiwuList = caiwuList;
	}

	@Override
	public int getCount() {
		return this.caiwuList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.caiwuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just list positions, so they change whenever entries shift.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		// Each call inflates a new row instead of reusing contentView, then reads the entry at
		// position, so position must stay below getCount().
		View view = View.inflate(context, R.layout.account_caiwu_cell, null);
		CaiWuLog log = caiwuList.get(position);
		
		StringBuffer operDesc = new StringBuffer("余额帐户   ");
		operDesc.append(log.getCaiwuOperNum());
		
		TextView yuE = (TextView)view.findViewById(R.id.cell_caiwu_yue);
		TextView logDesc = (TextView)view.findViewById(R.id.cell_caiwu_content);
		TextView logTime = (TextView)view.findViewById(R.id.cell_caiwu_time);
		
		yuE.setText(log.getCaiwuOperNum());
		logDesc.setText(log.getCaiwuDesc());
		logTime.setText(log.getCaiwuTime());
		
		return view;
	}

}
