/*
 * Builds a single-choice list row entirely in code: an icon, a text that takes the leftover width,
 * and a radio circle at the right end. The checked state lives only in the radio button, so
 * setChecked, isChecked and toggle all delegate to it. Callers fill the row through setText and
 * reach the icon through getmImageView to set its image.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 单选列表的一行：左边图标、中间文字、右边单选圈。
 * 实现Checkable，所以单选模式的ListView会勾选它。
 */
public class ChoiceView extends FrameLayout implements Checkable {

	private ImageView mImageView;
	private TextView mTextView;
	private RadioButton mRadioButton;

	public ChoiceView(Context context) {
		super(context);
		init(context);
	}

	public ChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounded to nearest; for example, density 1.5 gives 10 × 1.5 + 0.5
		// = 15.5, truncated to 15.
		int padding = (int) (10 * density + 0.5f);
		int iconSize = (int) (30 * density + 0.5f);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		row.addView(mImageView, new LinearLayout.LayoutParams(iconSize, iconSize));

		mTextView = new TextView(context);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTextView.setTextColor(0xFF212121);
		// Width 0 with weight 1 gives the text all the width left after the icon and the radio,
		// which pushes the radio to the right edge.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		textParams.leftMargin = padding;
		row.addView(mTextView, textParams);

		// The radio only shows the state; the list row takes the clicks.
		mRadioButton = new RadioButton(context);
		mRadioButton.setClickable(false);
		mRadioButton.setFocusable(false);
		// The radio keeps its natural size, so long text is squeezed rather than the circle.
		row.addView(mRadioButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The row fills the frame's width so the radio sits at the list's right edge.
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public ImageView getmImageView() {
		return mImageView;
	}

	@Override
	public void setChecked(boolean checked) {
		// There is no separate checked field; the radio button's state is the row's state.
		mRadioButton.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return mRadioButton.isChecked();
	}

	@Override
	public void toggle() {
		// RadioButton.toggle() never unchecks, so flip the state directly.
		mRadioButton.setChecked(!mRadioButton.isChecked());
	}
}
