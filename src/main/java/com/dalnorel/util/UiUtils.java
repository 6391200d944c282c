/*
 * Fixes a GridView's height to the total height of its content, so it can sit inside a scrolling
 * parent.
 */
package com.dalnorel.util;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 界面尺寸工具
 */
public class UiUtils {

	/**
	 * 按内容设置 GridView 的高度（放在 ScrollView 中时用）：
	 * 每行取该行最高的子项，加上行间距，列宽按屏幕宽度平分
	 */
	public static void getGridViewSelfhetght(GridView gridView, Context context) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int numColumns = gridView.getNumColumns();
		// Clamped to 1 so the column width and the row count below never divide by zero or a
		// negative number.
		if (numColumns < 1) {
			numColumns = 1;
		}
		// Column width is the screen width split evenly and ignores padding and spacing: 1080 px
		// over 3 columns gives 360.
		int columnWidth = context.getResources().getDisplayMetrics().widthPixels / numColumns;
		int widthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
		// UNSPECIFIED lets each item report its natural height at that width.
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int count = adapter.getCount();
		// Rounds up: 7 items in 3 columns make 3 rows.
		int rows = (count + numColumns - 1) / numColumns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int col = 0; col < numColumns; col++) {
				int position = row * numColumns + col;
				if (position >= count) {
					break;
				}
				// Passing null makes the adapter build a fresh view for every item; these views
				// are only measured.
				View item = adapter.getView(position, null, gridView);
				item.measure(widthSpec, heightSpec);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
		}
		// Spacing goes only between rows: 3 rows add 2 gaps.
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// A grid with no layout params yet gets new ones with match_parent width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		} else {
			params.height = totalHeight;
		}
		gridView.setLayoutParams(params);
	}
}
