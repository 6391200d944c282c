/*
 * Feeds a ViewPager image banner from a list of URLs. instantiateItem inflates one page per
 * position, starts its image load and adds it to the pager, and destroyItem removes it again. The
 * page view itself is the key object, which isViewFromObject compares by identity.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品、拼团商品和商家详情页顶部的图片轮播adapter，列表中是图片地址
 */
public class GoodsInfoBannerAdapter extends PagerAdapter {
	private Context context;

	/**
	 * Held by reference, so callers clear and refill it and then call notifyDataSetChanged;
	 * getCount always reads its current size.
	 */
	private ArrayList<String> imageList;

	public GoodsInfoBannerAdapter(Context context, ArrayList<String> imageList) {
		this.context = context;
		this.imageList = imageList;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	/**
	 * The list is refilled in place by the screens, so every page is rebuilt on
	 * notifyDataSetChanged instead of keeping a page for an image that may have changed.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View pageView = LayoutInflater.from(this.context).inflate(R.layout.goods_info_banner_item, null);
		ImageView imageView = (ImageView) pageView.findViewById(R.id.goods_info_banner_image);
		ImageLoader.getInstance().displayImage(this.imageList.get(position), imageView, ((AppContext) this.context.getApplicationContext()).getOptions());
		((ViewPager) container).addView(pageView, 0);
		return pageView;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// This identity check works because instantiateItem returns the inflated page itself as
		// the key.
		return arg0 == arg1;
	}
}
