/*
 * Styles each RadioButton child as one segment of a joined bar, and leaves children of any other
 * type unstyled. updateBackground gives every button a state-list background, filled with the tint
 * when checked and white with a tint outline when not, plus matching text colours. It runs after
 * inflation and again on each setTintColor call, so buttons added in code later stay unstyled
 * until setTintColor is called. Other children are skipped but still count when deciding which
 * segment is first or last.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 分段选择控件：一排相连的RadioButton，选中的一段填充主色
 */
public class SegmentedGroup extends RadioGroup {

	/**
	 * Default tint and checked-text colours, used until setTintColor replaces them.
	 */
	private int mTintColor = 0xFFE53935;
	private int mCheckedTextColor = 0xFFFFFFFF;

	public SegmentedGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Segments sit side by side unless the layout asks otherwise.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(HORIZONTAL);
		}
	}

	/**
	 * The layout's buttons exist only once inflation ends, so the constructors cannot style them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	/**
	 * tintColor fills the checked segment, outlines the others and colours their text;
	 * checkedTextColor is the checked segment's text colour.
	 */
	public void setTintColor(int tintColor, int checkedTextColor) {
		mTintColor = tintColor;
		mCheckedTextColor = checkedTextColor;
		updateBackground();
	}

	private void updateBackground() {
		float density = getResources().getDisplayMetrics().density;
		float radius = 5 * density;
		// At least 1 pixel; density 0.75 truncates to 0 and becomes 1, while density 2.5 gives 2.
		int stroke = Math.max(1, (int) density);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			RadioButton button = (RadioButton) child;

			// Only the outer corners of the first and last segments are rounded.
			float left = (i == 0) ? radius : 0;
			// i and count index all children, not only RadioButtons.
			float right = (i == count - 1) ? radius : 0;
			float[] radii;
			if (getOrientation() == HORIZONTAL) {
				// Corner radii go top-left, top-right, bottom-right, bottom-left as x,y pairs:
				// horizontally the first segment rounds its left corners and the last its right
				// corners; vertically they round top and bottom.
				radii = new float[] { left, left, right, right, right, right, left, left };
			} else {
				radii = new float[] { left, left, left, left, right, right, right, right };
			}

			GradientDrawable checked = new GradientDrawable();
			checked.setColor(mTintColor);
			checked.setStroke(stroke, mTintColor);
			checked.setCornerRadii(radii);

			GradientDrawable unchecked = new GradientDrawable();
			unchecked.setColor(0xFFFFFFFF);
			unchecked.setStroke(stroke, mTintColor);
			unchecked.setCornerRadii(radii);

			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, checked);
			// The empty state set matches any state, so it must come after the checked entry or it
			// would always win.
			background.addState(new int[] {}, unchecked);

			button.setBackgroundDrawable(background);
			// Removes the radio circle so only the background and the text show the state.
			button.setButtonDrawable(null);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(new ColorStateList(
					new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { mCheckedTextColor, mTintColor }));
		}
	}
}
