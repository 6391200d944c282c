/*
 * Drives a ViewPager banner of ads, one page per VImage in adsList. Each page inflates
 * banner_item, shows the ad title and loads the image URL through the shared ImageLoader with the
 * application's display options. It also gets a click listener that routes by the ad's target
 * type. instantiateItem adds the page to the pager and returns that same view, which lets
 * isViewFromObject match by identity and destroyItem remove it by casting the object back.
 * getCount and instantiateItem read adsList, which only the two-argument constructor sets.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.AdActivity;
import com.dalnorel.dalnorel.ComInfoActivity;
import com.dalnorel.dalnorel.GoodsInfoActivity;
import com.dalnorel.model.VImage;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerAdapter extends PagerAdapter {
	private Context context;
	
	/**
	 * The caller's list is kept as passed, not copied, so the page count follows whatever that
	 * list holds when the pager asks.
	 */
	private ArrayList<VImage> adsList;

	/**
	 * Holds the page most recently built by instantiateItem; each call reassigns it before
	 * building, so it only means something within one call.
	 */
	private View rowView;
	
	/**
	 * Records each built page under its position number.
	 */
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();
	
	public BannerAdapter(Context context) {
		this.context = context;
	}
	
	public BannerAdapter(Context context, ArrayList<VImage> adList) {
		this.context = context;
		this.adsList = adList;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}

	@Override
	public int getCount() {
		return adsList.size();
	}



	@Override
	public Object instantiateItem(View container, int position) {
		rowView = rowViews.get(container);
		final VImage image = this.adsList.get(position);
		BannerHolder holder = null;
		if (rowView == null) {
			// New page path: the title is set only here, and the holder is stored as the tag so
			// the image view lookup can be served from it.
			rowView = LayoutInflater.from(this.context).inflate(R.layout.banner_item, null);
			
			TextView adTitle = (TextView)rowView.findViewById(R.id.ad_title);
			adTitle.setText(image.getImageTitle());
			
			holder = new BannerHolder(rowView);
			
			rowView.setTag(holder);
		} else {
			holder = (BannerHolder)rowView.getTag();
		}
		
		ImageView imageView = holder.getImageView();
		
		ImageLoader.getInstance().displayImage(this.adsList.get(position).getImageUrl(), imageView, ((AppContext)this.context.getApplicationContext()).getOptions());
		
		// Keyed by position, so building the same position again replaces the earlier entry.
		rowViews.put(position, rowView);
		
		((ViewPager)container).addView(rowView,0);
		
		// The listener captures this page's VImage, so a click acts on the ad at this position
		// even after rowView is reassigned for another page.
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 1 opens goods details with the target id as goods_id, type 2 opens the
				// merchant page with it as comId, type 3 only shows a toast, and type 4 opens
				// AdActivity with the ad's go URL; any other value does nothing.
				int targetType = image.getTargetType();//1商品，2商家，3套餐，4外链
				
				if (targetType == 1) {
					String targetId = image.getTargetId();
					
					Intent intent = new Intent(context, GoodsInfoActivity.class);
					intent.putExtra("goods_id", targetId);
					context.startActivity(intent);
				} else if (targetType == 2) {
					
					String targetId = image.getTargetId();
					
					Intent intent = new Intent(context, ComInfoActivity.class);
					intent.putExtra("comId", targetId);
					context.startActivity(intent);
					
					
				} else if (targetType == 3) {
					UIHelper.showToast(context, "套餐类型暂未开放");
				} else if (targetType == 4) {
					String goUrl = image.getGoUrl();
					Intent intent = new Intent(context, AdActivity.class);
					intent.putExtra("url", goUrl);
					context.startActivity(intent);
				}

			}
		});
		
		// The returned key is the page view itself, which is what the identity check in
		// isViewFromObject and the cast in destroyItem expect.
		return rowView;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
		
	}

	/**
	 * Caches the page's image view: findViewById runs on the first getImageView call only, and
	 * later calls return the stored reference.
	 */
	private class BannerHolder {
		private View view;
		private ImageView imageview;

		private BannerHolder(View v) {
			this.view = v;
		}

		ImageView getImageView() {
			if (this.imageview == null) {
				this.imageview = 
						((ImageView) this.view.findViewById(R.id.banner));
			}
			return this.imageview;
		}
	}

}
