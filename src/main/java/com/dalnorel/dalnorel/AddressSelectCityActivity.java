/*
 * Lets the user pick a province, then a city, then an area from three lists that share one
 * hierarchy. Each click refills the next list in place and clears the choices below it.
 * finishSelect builds the result intent, sets the add or update response code and closes the
 * screen.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.City;

import java.util.ArrayList;

/**
 * 收货地址的省、市、区选择。
 * The three lists come from AppContext.getCityAllList(): a province's getSubCities() are its
 * cities, a city's getSubCities() its areas. Choosing an area (or a city that has no areas)
 * returns "pro_name", "city_name" and "area_name" with the response code that matches the
 * "select_city_type" extra.
 */
public class AddressSelectCityActivity extends Activity {
	/** 新增地址时选择地区 */
	public static final int selectCityTypeAdd = 1;
	/** 修改地址时选择地区 */
	public static final int selectCityTypeUpdate = 2;

	/**
	 * Only the two response codes are used in this class, by finishSelect.
	 */
	public static final int selectCityRequestCodeAdd = 101;
	public static final int selectCityResponseCodeAdd = 102;
	public static final int selectCityRequestCodeUpdate = 201;
	public static final int selectCityResponseCodeUpdate = 202;

	private int selectCityType;

	private ListView provinceListView;//省
	private ListView cityListView;//市
	private ListView areaListView;//区

	private ArrayList<City> provinceList;
	private ArrayList<City> cityList = new ArrayList<City>();
	private ArrayList<City> areaList = new ArrayList<City>();

	/**
	 * These are the data the ArrayAdapters show, and they must stay in step with the City lists by
	 * index, because a click position is looked up in the City list; fill keeps both lists in
	 * step.
	 */
	private ArrayList<String> provinceNames = new ArrayList<String>();
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> areaNames = new ArrayList<String>();

	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> areaAdapter;

	private City selectProvince;
	private City selectCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.address_select_citys);
		// Any value other than selectCityTypeUpdate, including a missing extra (default
		// selectCityTypeAdd), returns the add response code.
		selectCityType = getIntent().getIntExtra("select_city_type", selectCityTypeAdd);
		provinceList = ((AppContext) getApplication()).getCityAllList();
		for (City province : provinceList) {
			provinceNames.add(province.getCityName());
		}
		initView();
		initListener();
	}

	private void initView() {
		provinceListView = (ListView) super.findViewById(R.id.id_province);
		cityListView = (ListView) super.findViewById(R.id.id_city);
		areaListView = (ListView) super.findViewById(R.id.id_area);

		// The adapters wrap the name lists themselves. fill therefore clears and refills those
		// same objects before notifyDataSetChanged; replacing a list would leave its adapter
		// showing the old one.
		provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, provinceNames);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, cityNames);
		areaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, areaNames);

		// Single choice mode together with the activated item layout keeps the chosen row
		// highlighted in each list.
		provinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		cityListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		areaListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		provinceListView.setAdapter(provinceAdapter);
		cityListView.setAdapter(cityAdapter);
		areaListView.setAdapter(areaAdapter);
	}

	private void initListener() {
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectProvince = provinceList.get(position);
				// Picking a province drops the chosen city and empties the area list, so an area
				// from another province cannot be chosen.
				selectCity = null;
				fill(cityList, cityNames, selectProvince.getSubCities());
				// clearChoices drops the highlighted row, which would otherwise stay on the same
				// index in the new data.
				cityListView.clearChoices();
				cityAdapter.notifyDataSetChanged();
				fill(areaList, areaNames, null);
				areaListView.clearChoices();
				areaAdapter.notifyDataSetChanged();
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity = cityList.get(position);
				ArrayList<City> areas = selectCity.getSubCities();
				// A city with no areas ends the choice at once with an empty area name.
				if (areas == null || areas.size() == 0) {
					finishSelect(selectProvince.getCityName(), selectCity.getCityName(), "");
					return;
				}
				fill(areaList, areaNames, areas);
				areaListView.clearChoices();
				areaAdapter.notifyDataSetChanged();
			}
		});
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City area = areaList.get(position);
				finishSelect(selectProvince.getCityName(), selectCity.getCityName(), area.getCityName());
			}
		});
	}

	/**
	 * Both lists are cleared first, so a null source leaves them empty. Names are added in the
	 * same order as cities, so index i refers to the same City in both lists.
	 */
	private void fill(ArrayList<City> list, ArrayList<String> names, ArrayList<City> source) {
		list.clear();
		names.clear();
		if (source != null) {
			for (City city : source) {
				list.add(city);
				names.add(city.getCityName());
			}
		}
	}

	/**
	 * The result is set before finish so that the caller's onActivityResult receives it.
	 */
	private void finishSelect(String proName, String cityName, String areaName) {
		Intent data = new Intent();
		data.putExtra("pro_name", proName);
		data.putExtra("city_name", cityName);
		data.putExtra("area_name", areaName);
		if (selectCityType == selectCityTypeUpdate) {
			setResult(selectCityResponseCodeUpdate, data);
		} else {
			setResult(selectCityResponseCodeAdd, data);
		}
		finish();
	}

	public void navBack(View view) {
		this.onBackPressed();
	}
}
