/*
 * Shows a city picker: cities from the application's city map are sorted, grouped under letter
 * header rows, and listed beside a letter index that jumps to each group. A search box added as
 * the list's header view filters rows by name through the adapter's Filter, which swaps
 * allCityPair for a filtered list while backAllCityPair keeps the full one. onCreate builds the
 * data before the adapters that read it, and creates the handler before loadData's worker thread
 * posts the hot-city result to it. Choosing a city stores it as the application's target city and
 * finishes with RESPONSE_CODE.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppDataModel;
import com.dalnorel.app.R;
import com.dalnorel.model.City;
import com.dalnorel.model.CityComparator;
import com.dalnorel.model.IdNamePair;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SelectCityActivity extends SmallLoadingActivity {
	private AppContext app;
	private EditText searchKey;
	private Button closeCitySelect;
	private TextView headName;
	private ListView cityNameListView;
	private ListView cityIndexListView;
	/**
	 * Positions of the letter header rows in the full list, one per entry of allCityIndexList and
	 * in the same order.
	 */
	private ArrayList<Integer> targetTagPosition;
	/**
	 * Rows the name list currently shows; the filter replaces this reference, so it may hold a
	 * filtered list or point at the backup list itself.
	 */
	private LinkedList<IdNamePair> allCityPair;
	private LinkedList<IdNamePair> backAllCityPair;
	private BaseAdapter cityNameAdapter;
	private BaseAdapter cityIndexAdapter;
	private HashMap<String,City> allCityMap;
	private HashMap<String,City> hotCityMap;
	private ArrayList<String> allCityIndexList;
	private City targetCity;
	private Handler handler;
	private View topView;
	/**
	 * Value of what that marks the city-list load message, checked by the handler.
	 */
	private final int initDataTag=17;
	private static final int RESPONSE_CODE=0x123;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.select_city_all);
		app=(AppContext)getApplication();
		initData();
		initView();
		initHandler();
		loadData();
		initHeader();
		initListener();
	}
	private void initView(){
		topView=View.inflate(this, R.layout.select_city_top, null);
		searchKey=(EditText)topView.findViewById(R.id.select_city_search);
		closeCitySelect=(Button)super.findViewById(R.id.close_city_button);
		headName=(TextView)super.findViewById(R.id.select_city_header_name);
		cityNameListView=(ListView)super.findViewById(R.id.city_name_list);
		cityIndexListView=(ListView)super.findViewById(R.id.city_index_list);
		cityNameListView.setTextFilterEnabled(true);
		cityNameAdapter=new CityListAdapter();
		cityIndexAdapter=new CityIndexListAdapter();
		cityNameListView.addHeaderView(topView);
		cityNameListView.setAdapter(cityNameAdapter);
		cityIndexListView.setAdapter(cityIndexAdapter);
		
	}
	/**
	 * Builds the sectioned list from a copy of the application's city map. Cities are ordered by
	 * CityComparator, runs of equal uppercased first letters of getCitySx are counted, and a
	 * header row is inserted before each run. Example: first letters A, A, B give counts A=2 and
	 * B=1; headers go in at 0 and at 0+2+1=3, giving [A, a1, a2, B, b1] and targetTagPosition [0,
	 * 3].
	 */
	private void initData(){
		targetTagPosition=new ArrayList<Integer>();
		allCityMap=new HashMap<String,City>();
		hotCityMap=new HashMap<String,City>();
		allCityIndexList=new ArrayList<String>();
		allCityPair=new LinkedList<IdNamePair>();
		backAllCityPair=new LinkedList<IdNamePair>();//allCityPair的备份
		allCityMap.putAll(app.getCityMap());
		LinkedList<City> cs=new LinkedList<City>();
		Iterator it=allCityMap.keySet().iterator();
		while(it.hasNext()){
			String key=(String)it.next();
			City city=allCityMap.get(key);
			cs.add(city);
		}
		Collections.sort(cs, new CityComparator());
		LinkedHashMap<String,Integer> cityIndexMap=new LinkedHashMap<String,Integer>();
		String lastIndexChar="A";
		int lastIndexNum=0;
		for(int i=0;i<cs.size();i++){
			City tempCity=cs.get(i);
			// getCitySx must be non-empty here, or charAt(0) throws.
			String nowIndexChar=String.valueOf(tempCity.getCitySx().toUpperCase().charAt(0));
			if(lastIndexChar.equals(nowIndexChar)){
				lastIndexNum++;
			}else{
				// When the first city does not start with A, its own letter is recorded with count
				// 0 so the key is placed first; the put made when that run ends overwrites the
				// count, and LinkedHashMap keeps the key's original place. With no cities at all,
				// only the put after the loop runs, giving a lone A header with count 0.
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
			allCityPair.add(in);
			// The same row objects go into both lists, so the index click can find a header in the
			// filtered list by identity.
			backAllCityPair.add(in);
		}
		// Stores the last run, which the loop only stores when a new letter begins.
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
			// Each insert shifts later rows by one, so the next header lands hasNum+1 places
			// further on: its run of cities plus this header.
			allCityPair.add(nowPosition, ip);
			backAllCityPair.add(nowPosition, ip);
			allCityIndexList.add(key);
			targetTagPosition.add(nowPosition);
			nowPosition=nowPosition+hasNum+1;
		}
	}
	private void initHandler(){
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch the
		// dialog and views; it must exist before loadData starts its thread.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				SelectCityActivity.super.closeLoadingDialog();
				if(msg.what==initDataTag){
					// arg1 is 1 only when ApiService.getCityList returned without throwing; the
					// hot-city map is then replaced with the fetched one.
					if(msg.arg1==1){
						AppDataModel dataModel=(AppDataModel)msg.obj;
						hotCityMap.clear();
						HashMap<String,City> hotCityMapT=dataModel.getHotCityMap();
						hotCityMap.putAll(hotCityMapT);
					}else{
						UIHelper.showToast(SelectCityActivity.this, "加载失败，请稍后重试。");
					}
				}
			};
		};
	}
	private void loadData(){
		super.showLoadingDialog();
		new Thread(){
			public void run() {
				Message message=new Message();
				message.what=initDataTag;
				try{
					AppDataModel dataModel=ApiService.getCityList(app);
					message.arg1=1;
					message.obj=dataModel;
				}catch(Exception e){
					e.printStackTrace();
					message.arg1=0;
				}finally{
					// Sent in finally so the handler closes the loading dialog whether the fetch
					// succeeded or failed.
					handler.sendMessage(message);
				}
			};
		}.start();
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
		searchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A blank query clears the list filter; otherwise the trimmed text reaches the
				// adapter's Filter through the ListView.
				if(StringUtils.isEmpty(s.toString().trim())){
					cityNameListView.clearTextFilter();
				}else{
					cityNameListView.setFilterText(s.toString().trim());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		closeCitySelect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				//position当前点击序号
				IdNamePair tag=backAllCityPair.get(targetTagPosition.get(position));
				for(int i=0;i<allCityPair.size();i++){
					if(allCityPair.get(i)==tag){
						cityNameListView.setSelectionFromTop(i+cityNameListView.getHeaderViewsCount(), 0);
						break;
					}
				}
			}
		});
		cityNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// position counts the search header view as row 0, so one is subtracted to index
				// allCityPair.
				IdNamePair ip=allCityPair.get(position-1);
				Intent intent=new Intent(SelectCityActivity.this, HomeActivity.class);
				// Header rows are disabled by isEnabled, so the id here is a city id present in
				// allCityMap.
				City city=allCityMap.get(ip.getId());
				app.setTargetCity(city);
				setResult(RESPONSE_CODE, intent);
				finish();
			}
		});
	}
	private class CityListAdapter extends BaseAdapter implements Filterable{
		MyFilter myFilter;//这是一个过滤工具
		@Override
		public Filter getFilter() {
			if(  myFilter==null){
				myFilter=new MyFilter();
			}
			return myFilter;
		}
		@Override
		public int getCount() {
			return allCityPair.size();
		}
		@Override
		public Object getItem(int position) {
			return allCityPair.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		//判断当前行是否可用，在OnItemClickListener中,position行为不可用则屏蔽事件  
		public boolean isEnabled(int position) {
			IdNamePair ip=allCityPair.get(position);
			if(ip.isTag()){
				return false;
			}else{
				return true;//其余行可以点击
			}
	    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Picks the cell layout and its text view by whether the row is a letter header or a
			// city.
			IdNamePair ip=allCityPair.get(position);
			View view = null;
			TextView cityText =null;
			if(!ip.isTag()){
				view=View.inflate(SelectCityActivity.this, R.layout.select_city_name_cell, null);
				cityText=(TextView)view.findViewById(R.id.city_name_text);
			}else{
				view=View.inflate(SelectCityActivity.this, R.layout.select_city_tag_cell, null);
				cityText=(TextView)view.findViewById(R.id.city_tag_text);
			}
			cityText.setText(ip.getName());
			return view;
		}
		class MyFilter extends Filter{
			@Override
			protected FilterResults performFiltering(CharSequence key) {
				//key要比较的是，其实是城市名称
				FilterResults filterResults=new FilterResults();
				// performFiltering runs on the Filter's worker thread and only reads
				// backAllCityPair, building a new list for matches. Matching is a case-sensitive
				// substring test on the name, so a header row stays only when its letter contains
				// the key.
				if(StringUtils.isEmpty(key.toString().trim())){
					//如果关键字是空的，则重置
					filterResults.values=backAllCityPair;
					filterResults.count=backAllCityPair.size();
				}else{
					LinkedList<IdNamePair> filterCityPair=new LinkedList<IdNamePair>();
					for (int i=0;i<backAllCityPair.size();i++) {
						IdNamePair city= backAllCityPair.get(i);
						if(city.getName().contains(key.toString().trim())){
							filterCityPair.add(city);
						}
					}
					filterResults.values=filterCityPair;
					filterResults.count=filterCityPair.size();
				}
				return filterResults;
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence aryCharSeq,
					FilterResults filterResults) {
				// Runs on the UI thread; with zero matches the list is invalidated rather than
				// refreshed.
				allCityPair=(LinkedList<IdNamePair>)filterResults.values;
				if(filterResults.count>0){
					notifyDataSetChanged();//更新数据
				}else{
					notifyDataSetInvalidated();
				}
			}
		}
	}
	/**
	 * Shows the letters of allCityIndexList, whose positions line up with targetTagPosition for
	 * the jump in the index click listener.
	 */
	private class CityIndexListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return allCityIndexList.size();
		}
		@Override
		public Object getItem(int position) {
			return allCityIndexList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=View.inflate(SelectCityActivity.this, R.layout.select_city_index_cell, null);
			TextView cityIndex=(TextView)view.findViewById(R.id.city_index_text);
			cityIndex.setText(allCityIndexList.get(position));
			return view;
		}
	}
}
