/*
 * Extends ListView with a footer shown while more rows are being fetched. When the last row
 * scrolls into view, the registered OnLoadMoreListener is called once, and further calls are held
 * back until onLoadMoreComplete clears the loading flag and hides the footer again.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.app.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View footView;
	/**
	 * True from the moment a load is triggered until onLoadMoreComplete is called; until then no
	 * further load fires.
	 */
	private boolean isLoading = false;
	private OnLoadMoreListener loadMoreListener;

	public LoadMoreListView(Context context) {
		super(context);
		initView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	// 上拉加载更多 addFooterView
	private void initView(Context context) {
		//1. 获取listView footView
		footView = View.inflate(context, R.layout.load_more_footer, null);

		//2. 添加到脚布局
		super.addFooterView(footView);

		//3. 隐藏
		hideFootView();
		
		//4. 添加滚动事件
		super.setOnScrollListener(this);
	}

	/**
	 * 显示加载更多
	 */
	private void showFootView() {
		footView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载更多
	 */
	private void hideFootView() {
		footView.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	//判断滑动到最后一条记录
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount 总的item条目数       
		// visibleItemCount ListView停留在屏幕上当前可见的item条目数
		// firstVisibleItem 当前可见的第一个item条目的序号
		// && ！isLoading 是保证不要在数据加载的时候在上拉，避免重复加载。
		if (visibleItemCount == totalItemCount) {
			//所有条目都已显示在屏幕上
			hideFootView();
		} else if(totalItemCount == visibleItemCount + firstVisibleItem && ! isLoading) {
			// Reached when the last item is on screen; for example, with 20 items and 8 visible
			// from index 12, 12 + 8 = 20.
			isLoading = true;
			System.out.println("需要加载更多");
			showFootView();
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	// 加载完成
	public void onLoadMoreComplete() {
		isLoading = false;
		hideFootView();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
