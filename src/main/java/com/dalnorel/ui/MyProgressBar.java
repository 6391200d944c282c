package com.dalnorel.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：水平、细条、0到100
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		// Always the horizontal style, whatever style the layout gives.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
		// A light track with a red bar that grows from the left.
		Drawable track = new ColorDrawable(0xFFE0E0E0);
		Drawable bar = new ClipDrawable(new ColorDrawable(0xFFE53935), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		LayerDrawable layers = new LayerDrawable(new Drawable[] { track, bar });
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.progress);
		setProgressDrawable(layers);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a fixed height from the layout the bar is 3dp high.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
