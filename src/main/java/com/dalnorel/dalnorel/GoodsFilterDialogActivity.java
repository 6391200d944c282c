/*
 * Lets the user pick a brand, an attribute value and a price range from three spinners, then
 * returns the choice to GoodsListActivity as an activity result. The brand and attribute lists
 * arrive as parcelable extras; each gets a leading entry with id 0, and a filter whose list is
 * empty is hidden. The spinner listeners store the current choice in the selected and target
 * fields. The submit button turns those fields into minPrice, maxPrice, targetBrand and targetAttr
 * extras and then finishes.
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
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.CommonModel;
import com.dalnorel.model.GoodsAttr;

import java.util.ArrayList;

public class GoodsFilterDialogActivity extends Activity{
	
	private Button submitButton;
	private LinearLayout brandFilterMain;
	private LinearLayout attrFilterMain;
	private Spinner brandFilterSpinner;
	private Spinner attrFilterSpinner;
	private Spinner priceFilterSpinner;
	
	private TextView selectedBrandTextview;
	private TextView selectedAttrTextview;
	private TextView selectedPriceTextview;
	
	private ArrayList<CommonModel> brandList;
	private ArrayList<GoodsAttr> attrList;
	private ArrayList<String> priceList;
	
	private BaseAdapter priceAdapter;
	
	/**
	 * Current choices; the ids default to "0", the same id given to the leading entry of each
	 * list, so an untouched spinner submits that entry.
	 */
	private String selectedBrandValue = "全部"; 
	private String targetBrandId = "0" ; 
	
	private String selectedPriceValue = "全部" ; 
	private String selectedAttrValue = "全部" ; 
	private String targetAttrId = "0" ; 
	 
	
	/**
	 * Attribute name supplied by the caller, used as the prefix of the attribute label.
	 */
	private String attrShowName = "";
	
	/**
	 * Passed to setResult as the result code so the caller can tell this dialog's reply apart.
	 */
	public  static final int GOODS_FILTER_RESPONSE_CODE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.goods_list_filter);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		submitButton = (Button) super.findViewById(R.id.goods_filter_button_submit);
		brandFilterMain = (LinearLayout) super.findViewById(R.id.brand_filter_main);
		attrFilterMain = (LinearLayout) super.findViewById(R.id.attr_filter_main);
		brandFilterSpinner = (Spinner) super.findViewById(R.id.brand_goods_filter);
		attrFilterSpinner = (Spinner) super.findViewById(R.id.attr_goods_filter);
		priceFilterSpinner = (Spinner) super.findViewById(R.id.price_goods_filter);
		
		selectedBrandTextview = (TextView) super.findViewById(R.id.selected_brand_textview);
		selectedAttrTextview = (TextView) super.findViewById(R.id.selected_attr_textview);
		selectedPriceTextview = (TextView) super.findViewById(R.id.selected_price_textview);
		
		brandList = new ArrayList<CommonModel>();
		attrList = new ArrayList<GoodsAttr>();
		
		priceList = new ArrayList<String>();
		// Entries are "min~max" strings that are parsed on submit; the first and last entries have
		// no "~" and are handled as special cases there.
		priceList.add("全部");
		priceList.add("0~5");
		priceList.add("6~15");
		priceList.add("16~30");
		priceList.add("31~55");
		priceList.add("56~100");
		priceList.add("101~150");
		priceList.add("151~280");
		priceList.add("281~500");
		priceList.add("501~1000");
		priceList.add("1001~2000");
		priceList.add("2000以上");
		
		priceAdapter = new PriceAdapter();
		priceFilterSpinner.setAdapter(priceAdapter);
		
		
	}
	
	
	
	private void initData() {
		Intent intent = super.getIntent();
		// Both list extras are read without a null check, so the caller must put them, even when
		// empty.
		ArrayList<CommonModel> tempBrandList = intent.getParcelableArrayListExtra("brandList");
		ArrayList<GoodsAttr> tempAttrList = intent.getParcelableArrayListExtra("attrList");
		attrShowName = intent.getStringExtra("attrShowName");
		if (tempBrandList.size() == 0) {
			brandFilterMain.setVisibility(View.GONE);
		}else{
			brandFilterMain.setVisibility(View.VISIBLE);
			// Id 0 matches the default targetBrandId, so choosing this entry submits the same
			// value as making no choice.
			CommonModel cm = new CommonModel();
			cm.setId(0);
			cm.setName("全部");
			brandList.add(cm);
			brandList.addAll(tempBrandList);
			brandFilterSpinner.setAdapter(new BrandAdapter());
		}
		if (tempAttrList.size() == 0) {
			attrFilterMain.setVisibility(View.GONE);
		}else{
			attrFilterMain.setVisibility(View.VISIBLE);
			// Both attribute ids are "0", so this entry matches the default targetAttrId.
			GoodsAttr ga = new GoodsAttr();
			ga.setAttrId("0");
			ga.setGoodsAttrId("0");
			ga.setGoodsAttrValue("全部");
			attrList.add(ga);
			attrList.addAll(tempAttrList);
			attrFilterSpinner.setAdapter(new AttrAdapter());
		}
	}
	
	/**
	 * Rows show the attribute value; getItemId returns the position, and the selection listener
	 * reads the real id from attrList.
	 */
	private class AttrAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return attrList.size();
		}
		@Override
		public Object getItem(int position) {
			return attrList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row from spinner_checked_text on each call without reusing convertView.
			View view = View.inflate(GoodsFilterDialogActivity.this, R.layout.spinner_checked_text, null);
			CheckedTextView text = (CheckedTextView) view.findViewById(R.id.spinner_show_text);
			GoodsAttr ga = attrList.get(position);
			text.setText(ga.getGoodsAttrValue());
			return view;
		}
	}
	
	/**
	 * Shows the fixed price strings exactly as stored.
	 */
	private class PriceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return priceList.size();
		}
		@Override
		public Object getItem(int position) {
			return priceList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(GoodsFilterDialogActivity.this, R.layout.spinner_checked_text, null);
			CheckedTextView text = (CheckedTextView) view.findViewById(R.id.spinner_show_text);
			String price = priceList.get(position);
			text.setText(price);
			return view;
		}
	}
	
	/**
	 * Shows brand names; index 0 is the prepended id-0 entry whenever the list was not empty.
	 */
	private class BrandAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return brandList.size();
		}

		@Override
		public Object getItem(int position) {
			return brandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(GoodsFilterDialogActivity.this, R.layout.spinner_checked_text, null);
			CheckedTextView text = (CheckedTextView) view.findViewById(R.id.spinner_show_text);
			CommonModel cm = brandList.get(position);
			text.setText(cm.getName());
			return view;
		}
		
	}
	
	private void initListener() {
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsFilterDialogActivity.this, GoodsListActivity.class);
				// Worked examples: "6~15" splits into two parts, giving 6 and 15; the first entry
				// has no "~", so the array has one part and both bounds stay "0"; "2000以上" also
				// has one part and is caught below, giving 2000 and 999999999.
				String[] tempArr = selectedPriceValue.split("~");
				String minPrice = tempArr.length == 2 ? tempArr[0] : "0";
				String maxPrice = tempArr.length == 2 ? tempArr[1] : "0";
				if ("2000以上".equals(tempArr[0])) {
					minPrice = "2000";
					maxPrice = "999999999";
				}
				intent.putExtra("minPrice", minPrice);
				intent.putExtra("maxPrice", maxPrice);
				intent.putExtra("targetBrand", targetBrandId);
				intent.putExtra("targetAttr", targetAttrId);
				// The caller receives these extras only through onActivityResult with this result
				// code; finish closes the dialog at once.
				setResult(GOODS_FILTER_RESPONSE_CODE, intent);
				finish();
			}
		});
		
		priceFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Keeps the raw string; splitting it into bounds waits until submit.
				selectedPriceTextview.setText("选择价格：" + priceList.get(position));
				selectedPriceValue = priceList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		brandFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				CommonModel cm = brandList.get(position);
				selectedBrandTextview.setText("选择品牌：" + cm.getName());
				// Concatenation turns the numeric id into the string extra that is sent on submit.
				targetBrandId = "" + cm.getId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		attrFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				GoodsAttr ga = attrList.get(position);
				selectedAttrTextview.setText("选择" + attrShowName + ":"  + ga.getGoodsAttrValue());
				// The submitted attribute filter is goodsAttrId, not attrId.
				targetAttrId = ga.getGoodsAttrId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	
}
