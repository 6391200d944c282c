package com.dalnorel.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalnorel.model.IdNamePair;

import java.util.ArrayList;

/**
 * 城市筛选列表：点击一行回传城市id和名称
 */
public class CityFilterView extends RelativeLayout implements ViewBaseAction {

	private OnSelectListener mOnSelectListener;

	private ArrayList<IdNamePair> cities;

	/**
	 * cities gives the rows in order: each row shows a name and hands on its id.
	 */
	public CityFilterView(Context context, ArrayList<IdNamePair> cities) {
		super(context);
		this.cities = cities;
		setBackgroundColor(0xFFFFFFFF);

		String[] names = new String[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			names[i] = cities.get(i).getName();
		}
		ListView listView = new ListView(context);
		listView.setCacheColorHint(0);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextAdapter adapter = new TextAdapter(context, names, 0, 0);
		adapter.setTextSize(17);
		listView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					IdNamePair city = CityFilterView.this.cities.get(position);
					mOnSelectListener.getValue(city.getId(), city.getName());
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * Receives the chosen city's id and its name.
	 */
	public interface OnSelectListener {
		public void getValue(String position, String showText);
	}

	@Override
	public void hideMenu() {

	}

	@Override
	public void showMenu() {

	}
}
