/*
 * Lists CaiWuLog entries in fenhong_caiwu_cell rows. Each row shows a signed, colored amount that
 * depends on whether the entry is income. It also shows the entry's description and time, plus a
 * label picked by target type.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.CaiWuLog;

import java.util.ArrayList;

public class FenHongCaiWuAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CaiWuLog> caiwuLogList;
	
	public FenHongCaiWuAdapter(Context c, ArrayList<CaiWuLog> caiwuLogList) {
		this.context = c;
		this.caiwuLogList = caiwuLogList;
	}

	@Override
	public int getCount() {
		return caiwuLogList.size();
	}

	@Override
	public Object getItem(int position) {
		return caiwuLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(context, R.layout.fenhong_caiwu_cell, null);
		
		CaiWuLog log = caiwuLogList.get(position);
		TextView yuE = (TextView)view.findViewById(R.id.cell_caiwu_yue);
		TextView logDesc = (TextView)view.findViewById(R.id.cell_caiwu_content);
		TextView typeDesc = (TextView)view.findViewById(R.id.cell_caiwu_desc);
		TextView logTime = (TextView)view.findViewById(R.id.cell_caiwu_time);
		
		// Income gets a + sign and red text, anything else a - sign and blue; the amount is
		// appended as returned, so a stored 20 reads +20 or -20.
		if (log.isShouRu()) {
			yuE.setText("+"+log.getCaiwuOperNum());
			yuE.setTextColor(Color.RED);
		} else {
			yuE.setText("-"+log.getCaiwuOperNum());
			yuE.setTextColor(Color.BLUE);
		}
		
		logDesc.setText(log.getCaiwuDesc());
		logTime.setText(log.getCaiwuTime());
		
		// Only types 1 and 2 set a label, consumption income and top-up income respectively; for
		// any other type the label keeps the layout's own text.
		int targetType = log.getTargetType();
		if (targetType == 1) {
			typeDesc.setText("用户消费获得收益");
		} else if (targetType == 2) {
			typeDesc.setText("用户充值获得收益");
		}
		
		return view;
	}

}
