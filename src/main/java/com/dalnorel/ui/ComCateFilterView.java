/*
 * Shows one list of category names taken from a ComCate list, with an all-categories button above
 * it, and reports a picked entry to one registered listener as an id and name pair. Construction
 * fills the fields and then calls init, which inflates the layout, picks the background from
 * position, builds the name array and wires both click handlers. The handlers read
 * mOnSelectListener at click time, so setOnSelectListener can be called after construction.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalnorel.app.R;
import com.dalnorel.model.ComCate;

import java.util.ArrayList;

/**
 * 单级分类筛选列表，顶部带“全部分类”按钮
 */
public class ComCateFilterView extends RelativeLayout implements ViewBaseAction {
	 
	private OnSelectListener mOnSelectListener;
	
	private String[] items = null;

	private ListView mListView;
	private TextAdapter adapter;
	private String showText = "";
	/**
	 * Defaults to an empty list, so the two AttributeSet constructors build an empty list where
	 * only the button reports anything.
	 */
	private ArrayList<ComCate> comCateList = new ArrayList<ComCate>();
	private Context context;
	private Button allType;
	/**
	 * Only the values 1 and 2 set a background; the AttributeSet constructors leave it at 0, so
	 * init sets no background there.
	 */
	private int position;

	public ComCateFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =  context;
		init();
	}

	 

	public ComCateFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public ComCateFilterView(Context context,ArrayList<ComCate> comCateList,int position) {
		super(context);
		this.comCateList = comCateList; 
		this.context = context;
		this.position = position;
		init();
	}
	 
	

	public String getShowText() {
		return showText;
	}

	private void init() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_simple_cate, this, true);
		if(position == 1 ){
			this.setBackgroundDrawable( getResources().getDrawable(R.drawable.choosearea_bg_left));
		}else if(position == 2 ){
			this.setBackgroundDrawable( getResources().getDrawable(R.drawable.choosearea_bg_mid));
		}
		allType = (Button) findViewById(R.id.type_all_but);
		allType.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View view) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue("0", "全部分类");
				}
			}
		});
		
		mListView = (ListView) findViewById(R.id.listView);
		
		// items[i] is the name of comCateList.get(i), so a row index maps straight back to its
		// ComCate in the click handler below.
		items = new String[comCateList.size()];
		for(int i = 0 ; i< comCateList.size() ; i++){
			items[i] = comCateList.get(i).getCateName();
		}
		
		adapter = new TextAdapter(context,items, R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					// Here position is the tapped row index, which shadows the field of the same
					// name.
					ComCate comCate  =comCateList.get(position);
					mOnSelectListener.getValue(comCate.getCateId(),comCate.getCateName());
				}
			}
		});

	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String id,String name);
	}

	@Override
	public void hideMenu() {

	}

	@Override
	public void showMenu() {

	}

	public interface MyOnItemClickListener {
	}

}
