/*
 * Shows a city picker built from the application's city map: cities sorted by CityComparator are
 * grouped under letter header rows, and a side list of those letters scrolls the main list to each
 * group. initData builds the rows once, before initView attaches the adapters that read them.
 * Tapping a city returns its id to the caller as the cityId extra with RESPONSE_CODE, and the
 * close button only finishes once the application has a target city.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.City;
import com.dalnorel.model.CityComparator;
import com.dalnorel.model.IdNamePair;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SelectCityActivityOld extends Activity{
	private AppContext app;
	private Button closeCitySelect;
	private TextView headName;
	private ListView cityNameListView;
	private ListView cityIndexListView;
	private ArrayList<Integer> targetTagPosition;
	private LinkedList<IdNamePair> targetCityPair;
	private BaseAdapter cityNameAdapter;
	private BaseAdapter cityIndexAdapter;
	private ArrayList<String> cityIndexList;
	private City targetCity;
	private static final int RESPONSE_CODE=0x123;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.select_city_all);
		app=(AppContext)getApplication();
		app.getCityMap().size();
		initData();
		initView();
		initHeader();
		initListener();
	}
	/**
	 * Counts runs of equal uppercased first letters of getCitySx in sorted order, then inserts a
	 * header row before each run. Example: first letters B, B, C give B=2 and C=1; headers land at
	 * 0 and at 0+2+1=3, yielding [B, b1, b2, C, c1] and targetTagPosition [0, 3].
	 */
	private void initData(){
		cityIndexList=new ArrayList<String>();
		HashMap<String,City> cityMap=app.getCityMap();
		LinkedList<City> cs=new LinkedList<City>();
		Iterator it=cityMap.keySet().iterator();
		while(it.hasNext()){
			String key=(String)it.next();
			City city=cityMap.get(key);
			cs.add(city);
		}
		Collections.sort(cs, new CityComparator());
		LinkedHashMap<String,Integer> cityIndexMap=new LinkedHashMap<String,Integer>();
		String lastIndexChar="A";
		int lastIndexNum=0;
		targetCityPair=new LinkedList<IdNamePair>();
		targetTagPosition=new ArrayList<Integer>();
		for(int i=0;i<cs.size();i++){
			City tempCity=cs.get(i);
			String nowIndexChar=String.valueOf(tempCity.getCitySx().toUpperCase().charAt(0));
			if(lastIndexChar.equals(nowIndexChar)){
				lastIndexNum++;
			}else{
				// For i equal to 0 this puts the first city's letter with count 0 so its key comes
				// first; the put made when its run ends sets the real count.
				if(i!=0){
					cityIndexMap.put(lastIndexChar, lastIndexNum);
				}else{
					cityIndexMap.put(nowIndexChar, lastIndexNum);
				}
				lastIndexNum=1;
				lastIndexChar=nowIndexChar;
			}
			IdNamePair in=new IdNamePair();
			in.setId(tempCity.getCityId());
			in.setName(tempCity.getCityName());
			in.setTag(false);
			targetCityPair.add(in);
		}
		// Stores the final run, which the loop itself never stores.
		cityIndexMap.put(lastIndexChar, lastIndexNum);
		it=cityIndexMap.keySet().iterator();
		int nowPosition=0;
		while(it.hasNext()){
			String key=(String)it.next();
			Integer hasNum=cityIndexMap.get(key);
			IdNamePair ip=new IdNamePair();
			ip.setTag(true);
			ip.setId("0");
			ip.setName(key);
			// Each insert shifts later rows by one, which hasNum+1 accounts for when computing the
			// next header position.
			targetCityPair.add(nowPosition, ip);
			cityIndexList.add(key);
			targetTagPosition.add(nowPosition);
			nowPosition=nowPosition+hasNum+1;
		}
	}

	private void selected(){
	}
	private void initView(){
		closeCitySelect=(Button)super.findViewById(R.id.close_city_button);
		headName=(TextView)super.findViewById(R.id.select_city_header_name);
		cityNameListView=(ListView)super.findViewById(R.id.city_name_list);
		cityIndexListView=(ListView)super.findViewById(R.id.city_index_list);
		cityNameAdapter=new CityListAdapter();
		cityIndexAdapter=new CityIndexListAdapter();
		cityNameListView.setAdapter(cityNameAdapter);
		cityIndexListView.setAdapter(cityIndexAdapter);
	}
	private void initHeader(){
		targetCity=app.getTargetCity();
		if(targetCity!=null){
			headName.setText("当前城市-"+targetCity.getCityName());
		}else{
			headName.setText("请选择城市");
		}
	}
	private void initListener(){
		closeCitySelect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing is refused with a toast until some city has been set as the
				// application's target.
				if(app.getTargetCity()==null){
					UIHelper.showToast(SelectCityActivityOld.this, "请选择所在城市");
				}else{
					finish();
				}
				
			}
		});
		cityIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				//position当前点击序号
				cityNameListView.setSelectionFromTop(targetTagPosition.get(position), 0);
			}
		});
		cityNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// Without a header view, position indexes targetCityPair directly; header rows
				// never reach here because isEnabled returns false for them.
				IdNamePair ip=targetCityPair.get(position);
				Intent intent=new Intent(SelectCityActivityOld.this, HomeActivity.class);
				// The chosen city goes back only as an id extra; the application's target city is
				// not set here.
				intent.putExtra("cityId", ip.getId());
				setResult(RESPONSE_CODE, intent);
				finish();
			}
		});
	}
	private class CityListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return targetCityPair.size();
		}
		@Override
		public Object getItem(int position) {
			return targetCityPair.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		//判断当前行是否可用，在OnItemClickListener中,position行为不可用则屏蔽事件  
		public boolean isEnabled(int position) {
			IdNamePair ip=targetCityPair.get(position);
			if(ip.isTag()){
				return false;
			}else{
				return true;//其余行可以点击
			}
	    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IdNamePair ip=targetCityPair.get(position);
			View view = null;
			TextView cityText =null;
			if(!ip.isTag()){
				view=View.inflate(SelectCityActivityOld.this, R.layout.select_city_name_cell, null);
				cityText=(TextView)view.findViewById(R.id.city_name_text);
			}else{
				view=View.inflate(SelectCityActivityOld.this, R.layout.select_city_tag_cell, null);
				cityText=(TextView)view.findViewById(R.id.city_tag_text);
			}
			cityText.setText(ip.getName());
			return view;
		}
	}
	/**
	 * Letters in cityIndexList share positions with targetTagPosition, which the index click
	 * relies on.
	 */
	private class CityIndexListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return cityIndexList.size();
		}
		@Override
		public Object getItem(int position) {
			return cityIndexList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=View.inflate(SelectCityActivityOld.this, R.layout.select_city_index_cell, null);
			TextView cityIndex=(TextView)view.findViewById(R.id.city_index_text);
			cityIndex.setText(cityIndexList.get(position));
			return view;
		}
	}
}
