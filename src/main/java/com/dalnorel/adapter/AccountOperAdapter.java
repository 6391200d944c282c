/*
 * Supplies grid cells for a list of OperType entries, each cell showing the entry's name and an
 * icon chosen only by its position in the grid.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.OperType;

import java.util.ArrayList;

public class AccountOperAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<OperType> operList;
	
	public AccountOperAdapter(Context context, ArrayList<OperType> operList) {
		super();
		this.context = context;
		this.operList = operList;
	}

	@Override
	public int getCount() {
		return this.operList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.operList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(context,R.layout.account_oper_grid_cell, null);
		// The text comes from the list entry but the icon comes from the fixed switch below, so
		// reordering operList changes the names without moving the icons.
		OperType ot = operList.get(position);
		TextView operName = (TextView)view.findViewById(R.id.account_grid_item_text);
		ImageView operImage = (ImageView)view.findViewById(R.id.account_grid_item_image);
		
		operName.setText(ot.getOperName());
		// Positions 0 to 9 each map to one drawable set as the image view's background, and
		// positions from 10 up fall to default and get no icon set here. For example, position 4
		// gets center_shoucan whichever OperType sits there.
		switch (position) {
		case 0:
			operImage.setBackgroundResource(R.drawable.center_qiandao);
			break;
		case 1:
			operImage.setBackgroundResource(R.drawable.center_jiudian);
			break;
		case 2:
			operImage.setBackgroundResource(R.drawable.center_kaquantiqu);
			break;
		case 3:
			operImage.setBackgroundResource(R.drawable.center_diyongquanchaoshi);
			break;
		case 4:
			operImage.setBackgroundResource(R.drawable.center_shoucan);
			break;
		case 5:
			operImage.setBackgroundResource(R.drawable.center_jinbimingxi);
			break;
		case 6:
			operImage.setBackgroundResource(R.drawable.center_xiaofeizhandan);
			break;
		case 7:
			operImage.setBackgroundResource(R.drawable.center_yuer);
			break;
		case 8:
			operImage.setBackgroundResource(R.drawable.center_mydiyongquan);
			break;
		case 9:
			operImage.setBackgroundResource(R.drawable.center_kaquanliebiao);
			break;
		default:
			break;
		}
		
		return view;
	}

}
