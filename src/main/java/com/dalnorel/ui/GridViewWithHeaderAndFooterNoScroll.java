package com.dalnorel.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可加底部视图（如“加载更多”）的GridView，按全部内容的高度测量，自身不滚动。
 * 每个底部视图独占一整行，排在所有数据格之后；数据格的位置不变（第一格仍是0）。
 */
public class GridViewWithHeaderAndFooterNoScroll extends GridView {

	private ArrayList<View> mFooterViews = new ArrayList<View>();
	private ArrayList<FullWidthLayout> mFooterHolders = new ArrayList<FullWidthLayout>();
	private FooterAdapter mFooterAdapter;
	// No initializer: GridView's constructor may call setNumColumns before the fields are set up.
	private int mRequestedNumColumns;

	public GridViewWithHeaderAndFooterNoScroll(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooterNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes GridView take the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mRequestedNumColumns = numColumns;
		super.setNumColumns(numColumns);
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds v as a full-width row below the data. Works before or after setAdapter.
	 */
	public void addFooterView(View v) {
		FullWidthLayout holder = new FullWidthLayout(getContext());
		holder.addView(v);
		mFooterViews.add(v);
		mFooterHolders.add(holder);
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes a footer added by addFooterView; returns false if v is not one.
	 */
	public boolean removeFooterView(View v) {
		int index = mFooterViews.indexOf(v);
		if (index < 0) {
			return false;
		}
		mFooterViews.remove(index);
		// Freed from its holder so the same view can be added again later.
		mFooterHolders.remove(index).removeView(v);
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
		return true;
	}

	public int getFooterViewCount() {
		return mFooterViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mFooterAdapter != null) {
			mFooterAdapter.release();
			mFooterAdapter = null;
		}
		if (adapter != null) {
			mFooterAdapter = new FooterAdapter(adapter);
		}
		super.setAdapter(mFooterAdapter);
	}

	private int getColumns() {
		if (mRequestedNumColumns > 0) {
			return mRequestedNumColumns;
		}
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	/**
	 * Holds a footer and measures it as wide as the whole grid, not just one column.
	 */
	private class FullWidthLayout extends FrameLayout {

		public FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooterNoScroll grid = GridViewWithHeaderAndFooterNoScroll.this;
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * An empty cell that takes the height of the cell before it in its row, so that the row keeps
	 * the height of its real content.
	 */
	private static class PlaceholderView extends View {

		private View mTarget;

		public PlaceholderView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = mTarget == null ? 0 : mTarget.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * Wraps the caller's adapter: its items first, then, when there are footers, empty cells to
	 * finish the last row, then one row per footer (the footer in the first cell, empty cells
	 * after it). Only the caller's items are enabled.
	 */
	private class FooterAdapter extends BaseAdapter {

		private final ListAdapter mAdapter;
		private View mLastView;
		private final DataSetObserver mObserver = new DataSetObserver() {

			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		FooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int getDataCountPadded() {
			int count = mAdapter.getCount();
			if (mFooterViews.isEmpty()) {
				return count;
			}
			int columns = getColumns();
			return (count + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return getDataCountPadded() + mFooterViews.size() * getColumns();
		}

		@Override
		public Object getItem(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mFooterViews.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			// One more type for the empty cells.
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int count = mAdapter.getCount();
			if (position < count) {
				return mAdapter.getItemViewType(position);
			}
			int padded = getDataCountPadded();
			if (position >= padded && (position - padded) % getColumns() == 0) {
				// Footers are never recycled.
				return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return mAdapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int count = mAdapter.getCount();
			if (position < count) {
				mLastView = mAdapter.getView(position, convertView, parent);
				return mLastView;
			}
			int padded = getDataCountPadded();
			if (position >= padded && (position - padded) % getColumns() == 0) {
				mLastView = mFooterHolders.get((position - padded) / getColumns());
				return mLastView;
			}
			PlaceholderView placeholder;
			if (convertView instanceof PlaceholderView) {
				placeholder = (PlaceholderView) convertView;
			} else {
				placeholder = new PlaceholderView(parent.getContext());
			}
			// GridView builds a row left to right, so mLastView is the cell just before this one.
			placeholder.mTarget = mLastView;
			return placeholder;
		}
	}
}
