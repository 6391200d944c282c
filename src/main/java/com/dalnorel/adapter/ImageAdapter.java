/*
 * Fills a grid of image cells from a list of URLs. Each cell is either the fixed imageSize square
 * or, when there is only one image, the size StringUtil.getThumbSize derives from that URL. Images
 * are requested through ImageLoader only while scrolling is false.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 社区动态的图片九宫格adapter，列表中是图片地址
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> imageList;
	/**
	 * Side of one square cell in pixels when the post has several images; a single image uses
	 * StringUtil.getThumbSize instead, like the grid's own width.
	 */
	private int imageSize;
	/**
	 * While the list holding the grid scrolls, images are not requested.
	 */
	private boolean scrolling = false;

	public ImageAdapter(Context context, ArrayList<String> imageList, int imageSize) {
		this.context = context;
		this.imageList = imageList;
		this.imageSize = imageSize;
	}

	/**
	 * Setting this back to false does not load the skipped images by itself; they load only when
	 * getView runs again for those cells.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.imageview, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
		int width = imageSize;
		int height = imageSize;
		// With exactly one image, the cell takes its size from getThumbSize. With two or more,
		// every cell is imageSize by imageSize; for example, 3 images at 200 give three 200x200
		// cells.
		if (imageList.size() == 1) {
			Point size = StringUtil.getThumbSize("" + imageList.get(0));
			width = size.x;
			height = size.y;
		}
		imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		if (!scrolling) {
			ImageLoader.getInstance().displayImage(imageList.get(position), imageView, ((AppContext) this.context.getApplicationContext()).getOptions());
		}
		return convertView;
	}

}
