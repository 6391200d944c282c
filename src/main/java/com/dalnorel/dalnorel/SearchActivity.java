/*
 * Search screen for two separate keyword kinds, goods and com. Saved histories come from
 * AppContext as comma-separated strings and fill two lists, and a placeholder shows when both are
 * empty. Picking a saved key, or typing one and tapping a search button, stores it in AppContext
 * with its "now" flag set and appends it to history. It then closes this screen and clicks the
 * matching static button of MainActivity. Clear wipes the saved history and shows the placeholder.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalnorel.adapter.SearchAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends Activity {
	
	/**
	 * Holds the search keys, "now" flags and histories this screen reads and writes.
	 */
	private AppContext app;
	private EditText searchKeyView;
	private Button goodsSearchButton;
	private Button comSearchButton;
	
	/**
	 * Backing lists of the two adapters, filled once in initView from the saved history.
	 */
	private ArrayList<String> goodsSearchListArray;
	private ArrayList<String> comSearchListArray;
	
	private ListView goodsSearchListView;
	private ListView comSearchListView;
	
	private LinearLayout searchKeysLayout;
	private LinearLayout emptyKeysLayout;
	
	private Button clearButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext)getApplication();
		super.setContentView(R.layout.search);
		initView();
		initListener();
	}

	private void initView() {
		searchKeyView = (EditText) super.findViewById(R.id.search_keyword);
		goodsSearchButton = (Button) super.findViewById(R.id.goods_search_but);
		comSearchButton = (Button) super.findViewById(R.id.com_search_but);
		
		goodsSearchListArray = new ArrayList<String>();
		comSearchListArray = new ArrayList<String>();
		searchKeysLayout = (LinearLayout) super.findViewById(R.id.search_history_layout);
		emptyKeysLayout = (LinearLayout) super.findViewById(R.id.empty_search_history);
		clearButton = (Button)super.findViewById(R.id.clear_search_history_button);
		
		String goodsKeyList = app.getUserSearchGoodsKeyList();
		String comKeyList = app.getUserSearchComKeyList();
		// The guard is needed because "".split(",") yields one empty element, which would appear
		// as a blank row; "a,b" gives two entries.
		if(!goodsKeyList.equals("")){
			String[] stringArr = goodsKeyList.split(","); 
			List<String> keyArrayList = new ArrayList<String>(Arrays.asList(stringArr));
			goodsSearchListArray.addAll(keyArrayList);
		}
		if(!comKeyList.equals("")){
			String[] stringArr = comKeyList.split(","); 
			List<String> keyArrayList = new ArrayList<String>(Arrays.asList(stringArr));
			comSearchListArray.addAll(keyArrayList);
		}
		
		goodsSearchListView = (ListView)super.findViewById(R.id.search_words_list_goods);
		comSearchListView = (ListView)super.findViewById(R.id.search_words_list_com);
		goodsSearchListView.setAdapter(new SearchAdapter(this, goodsSearchListArray));
		comSearchListView.setAdapter(new SearchAdapter(this, comSearchListArray));
		
		// The placeholder shows only when both kinds have no history; if one list has entries, the
		// whole history layout shows.
		if(goodsSearchListArray.size() == 0 && comSearchListArray.size() == 0){
			searchKeysLayout.setVisibility(View.GONE);
			emptyKeysLayout.setVisibility(View.VISIBLE);
		}else{
			searchKeysLayout.setVisibility(View.VISIBLE);
			emptyKeysLayout.setVisibility(View.GONE);
		}
	}
	
	private void initListener(){
		goodsSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final String key = goodsSearchListArray.get(position);
				app.setGoodsSearchKey(key);
				app.setGoodsSearchKeyNow(true);
				// A chosen history key is appended again, just like a typed one.
				app.appendUserSearchGoodsKeyList(key);
				
				// Key and flag are stored before the click, so whatever the button's listener
				// triggers already sees them.
				SearchActivity.this.finish();
				MainActivity.goodsBut.performClick();
			}
		});
		
		comSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final String key = comSearchListArray.get(position);
				app.setComSearchKey(key);
				app.setComSearchKeyNow(true);
				app.appendUserSearchComKeyList(key);
				
				SearchActivity.this.finish();
				MainActivity.comBut.performClick();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wipes saved history through AppContext, then swaps in the empty placeholder.
				app.clearUserSearchKeyList();
				searchKeysLayout.setVisibility(View.GONE);
				emptyKeysLayout.setVisibility(View.VISIBLE);
			}
		});
		
		goodsSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String searchStr = searchKeyView.getText().toString();
				// Empty input stops here with a toast, so no empty key is stored or appended.
				if(StringUtil.isEmpty(searchStr)){
					UIHelper.showToast(SearchActivity.this, "请输入关键词");
					return;
				}
				
				app.setGoodsSearchKey(searchStr);
				app.setGoodsSearchKeyNow(true);
				app.appendUserSearchGoodsKeyList(searchStr);
				
				SearchActivity.this.finish();
				MainActivity.goodsBut.performClick();
			}
		});
		
		comSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same flow as the goods button, but it writes the com key and flag and clicks
				// comBut.
				final String searchStr = searchKeyView.getText().toString();
				if(StringUtil.isEmpty(searchStr)){
					UIHelper.showToast(SearchActivity.this, "请输入关键词");
					return;
				}
				
				app.setComSearchKey(searchStr);
				app.setComSearchKeyNow(true);
				app.appendUserSearchComKeyList(searchStr);
				
				SearchActivity.this.finish();
				MainActivity.comBut.performClick();
			}
		});
		
	}
	
	public void navBack(View v){
		this.onBackPressed();
	}

}
