package com.dalnorel.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * 单级文本筛选列表（排序、距离等），位置从1开始回传
 */
public class RightFilterView extends RelativeLayout implements ViewBaseAction {

	private OnSelectListener mOnSelectListener;

	private ListView mListView;
	private TextAdapter adapter;
	private String[] items = null;

	/**
	 * items supplies the row labels in order.
	 */
	public RightFilterView(Context context, String[] items) {
		super(context);
		this.items = items;
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(0xFFFFFFFF);

		mListView = new ListView(context);
		mListView.setCacheColorHint(0);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		adapter = new TextAdapter(context, items, 0, 0);
		adapter.setTextSize(17);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					// The position goes out 1-based as a string: the first row sends "1".
					mOnSelectListener.getValue(items[position], String.valueOf(position + 1));
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * Receives the chosen row's text and its 1-based position as a string.
	 */
	public interface OnSelectListener {
		public void getValue(String showText, String position);
	}

	@Override
	public void hideMenu() {

	}

	@Override
	public void showMenu() {

	}
}
