/*
 * Shows a plain list of strings passed in by the caller and reports a tapped row as its index and
 * text to one listener, also storing that text for getShowText.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalnorel.app.R;

/**
 * 单级文本筛选列表
 */
public class LeftFilterView2 extends RelativeLayout implements ViewBaseAction {
	 
	private OnSelectListener mOnSelectListener;

	private ListView mListView;
	private TextAdapter adapter;
	/**
	 * Stays null in the AttributeSet constructors; only the String[] constructor fills it before
	 * init builds the adapter from it.
	 */
	private String[] items = null;
	/**
	 * Keeps this default until a row is tapped while a listener is registered, because the
	 * assignment sits inside the listener check.
	 */
	private String showText = "item1";

	public LeftFilterView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LeftFilterView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LeftFilterView2(Context context, String[] list) {
		super(context);
		items = list;
		init(context);
	}
	 
	

	public String getShowText() {
		return showText;
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		
		
		this.setBackgroundDrawable( getResources().getDrawable(R.drawable.choosearea_bg_mid));
		
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context,items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					// position indexes items directly, since the adapter was built from the same
					// array.
					showText = items[position];
					mOnSelectListener.getValue(position, items[position]);
				}
			}
		});

	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(int position, String showText);
	}

	@Override
	public void hideMenu() {

	}

	@Override
	public void showMenu() {

	}
}
