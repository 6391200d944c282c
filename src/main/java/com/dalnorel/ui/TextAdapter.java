/*
 * Turns an array or list of strings into plain TextView rows for a filter list and tracks one
 * selected row. A single shared click listener reads the row position from the view tag, stores
 * it, redraws the list and then tells the OnItemClickListener. getView rebuilds each row's text,
 * size, colours and background from that selected position, so selection and recycling stay in
 * step.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 筛选列表的文字适配器：每行一段文字，记住被选中的一行。
 * 选中行用selectedDrawable作背景并显示红字，其余行用normalDrawable作背景（0表示不设背景）。
 */
public class TextAdapter extends ArrayAdapter<String> {

	private Context mContext;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPos = -1;
	/**
	 * Background resource ids; 0 is passed to setBackgroundResource, which leaves the row with no
	 * background.
	 */
	private int selectedDrawable;
	private int normalDrawable;
	private float textSize = 15;
	private View.OnClickListener onClickListener;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, String[] arrayData, int selectedDrawable, int normalDrawable) {
		super(context, 0, arrayData);
		init(context, selectedDrawable, normalDrawable);
	}

	/**
	 * The list is kept, not copied: callers may change it in place and then call
	 * notifyDataSetChanged().
	 */
	public TextAdapter(Context context, List<String> listData, int selectedDrawable, int normalDrawable) {
		super(context, 0, listData);
		init(context, selectedDrawable, normalDrawable);
	}

	private void init(Context context, int selectedDrawable, int normalDrawable) {
		mContext = context;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
		// One listener serves every row, because the clicked position comes from the tag that
		// getView sets.
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A click selects the row and redraws the list before the listener hears of it.
				selectedPos = (Integer) view.getTag();
				// Redraws so the previously selected row loses its red text and background.
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	/**
	 * Marks the row at pos as selected without redrawing the list; -1 selects none.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		// The caller must redraw the list, for example with notifyDataSetChanged, before the
		// change shows.
		selectedPos = pos;
	}

	/**
	 * Row text size in sp.
	 */
	public void setTextSize(float tSize) {
		// Takes effect on rows bound after this call.
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		// Layout, padding and minimum height are set only when a row view is first made; recycled
		// views keep them.
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int padding = (int) (15 * density + 0.5f);
			view = new TextView(mContext);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setMinHeight((int) (45 * density + 0.5f));
			view.setPadding(padding, 0, padding, 0);
		} else {
			view = (TextView) convertView;
		}
		// Reset on every bind because a recycled view still carries the previous row's tag, text
		// and colours.
		view.setTag(position);
		view.setText(getItem(position));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// With selectedPos 2, only row 2 gets the selected background and red text; every other
		// row is reset to the normal look.
		if (position == selectedPos) {
			view.setBackgroundResource(selectedDrawable);
			view.setTextColor(0xFFE53935);
		} else {
			view.setBackgroundResource(normalDrawable);
			view.setTextColor(0xFF212121);
		}
		view.setOnClickListener(onClickListener);
		return view;
	}

	/**
	 * Told the clicked row's view and position.
	 */
	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
