package com.dalnorel.ui;

import android.content.Context;

import com.dalnorel.model.IdNamePair;

import java.util.ArrayList;

/**
 * 城市筛选列表：点击一行回传城市id和名称
 */
public class CityFilterView extends RightFilterView {

	private ArrayList<IdNamePair> cities;

	/**
	 * cities gives the rows in order: each row shows a name and hands on its id.
	 */
	public CityFilterView(Context context, ArrayList<IdNamePair> cities) {
		super(context, names(cities));
		this.cities = cities;
	}

	private static String[] names(ArrayList<IdNamePair> cities) {
		String[] names = new String[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			names[i] = cities.get(i).getName();
		}
		return names;
	}

	public void setOnSelectListener(final OnSelectListener onSelectListener) {
		super.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String showText, String position) {
				onSelectListener.getValue(cities.get(Integer.parseInt(position) - 1).getId(), showText);
			}
		});
	}

	/**
	 * Receives the chosen city's id and its name.
	 */
	public interface OnSelectListener {
		public void getValue(String position, String showText);
	}
}
