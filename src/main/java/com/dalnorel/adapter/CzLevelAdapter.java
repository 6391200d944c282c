/*
 * Shows each CzLevel as a button in cz_level_grid_item, labeled with its amount. The label is red
 * when the level's isSelect flag is set and black otherwise. Selection is read from the model
 * objects, so the colors change only when getView runs again after the flags change.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalnorel.app.R;
import com.dalnorel.model.CzLevel;

import java.util.ArrayList;

public class CzLevelAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CzLevel> czLevelList;
	
	public CzLevelAdapter(Context c, ArrayList<CzLevel> czLevelList) {
		this.context = c;
		this.czLevelList = czLevelList;
	}

	@Override
	public int getCount() {
		return czLevelList.size();
	}

	@Override
	public Object getItem(int position) {
		return czLevelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(this.context, R.layout.cz_level_grid_item, null);
		
		CzLevel czLevel = czLevelList.get(position);
		Button czLevelButton = (Button)view.findViewById(R.id.grid_cell_cz_level_name);
		// Appending an empty string turns the amount into text, whatever numeric type it has.
		czLevelButton.setText(czLevel.getCzNum()+"");
		
		// Selected level in red, all others in black.
		if (czLevel.isSelect()) {
			czLevelButton.setTextColor(Color.RED);
		} else {
			czLevelButton.setTextColor(Color.BLACK);
		}
		
		return view;
	}

}
