package com.dalnorel.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * 筛选标签栏：一排标签按钮，点击一个就在栏下弹出它对应的筛选视图，再点一次或按返回收起
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<String> mTextArray = new ArrayList<String>();
	private ArrayList<RelativeLayout> mViewArray = new ArrayList<RelativeLayout>();
	private ArrayList<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
	private ToggleButton selectedButton;
	private Context mContext;
	private int displayWidth;
	private int displayHeight;
	private PopupWindow popupWindow;
	private int selectPosition;

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFFFFFFFF);
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Builds one tab per entry: textArray.get(i) is the tab's first title and viewArray.get(i)
	 * the filter view it opens. Call once; both lists must be the same length.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		mTextArray = textArray;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < viewArray.size(); i++) {
			// The filter view fills a panel 60% of the screen high.
			RelativeLayout panel = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (displayHeight * 0.6));
			panel.addView(viewArray.get(i), rl);
			mViewArray.add(panel);

			ToggleButton tButton = new ToggleButton(mContext);
			tButton.setBackgroundColor(0xFFFFFFFF);
			tButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tButton.setTextColor(new ColorStateList(
					new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { 0xFFE53935, 0xFF212121 }));
			tButton.setSingleLine(true);
			setButtonText(tButton, mTextArray.get(i));
			tButton.setTag(i);
			tButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The button has already flipped its own checked state.
					ToggleButton tButton = (ToggleButton) view;
					if (selectedButton != null && selectedButton != tButton) {
						selectedButton.setChecked(false);
					}
					selectedButton = tButton;
					selectPosition = (Integer) tButton.getTag();
					togglePopup();
				}
			});
			addView(tButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mToggleButton.add(tButton);

			// A thin gray line between tabs, 24dp high. Nothing in the bar matches its height: a
			// plain View asked to match a wrap_content bar takes all the height on offer.
			if (i < viewArray.size() - 1) {
				View line = new View(mContext);
				line.setBackgroundColor(0xFFE0E0E0);
				LayoutParams lineParams = new LayoutParams(Math.max(1, (int) density), (int) (24 * density));
				lineParams.gravity = Gravity.CENTER_VERTICAL;
				addView(line, lineParams);
			}
		}
	}

	/**
	 * Shows the selected tab's panel under the bar when its button is checked, hides it when not.
	 * Switching from one tab to another swaps the panel.
	 */
	private void togglePopup() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mViewArray.get(selectPosition), displayWidth,
					LayoutParams.WRAP_CONTENT);
			// Not focusable, so the back key still reaches the activity, which calls onPressBack.
			popupWindow.setFocusable(false);
		}
		if (selectedButton.isChecked()) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				hideOthers();
			}
			showPopup(selectPosition);
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				hideView();
			}
		}
	}

	private void showPopup(int position) {
		RelativeLayout panel = mViewArray.get(position);
		View tView = panel.getChildAt(0);
		if (tView instanceof ViewBaseAction) {
			((ViewBaseAction) tView).showMenu();
		}
		popupWindow.setContentView(panel);
		popupWindow.showAsDropDown(this, 0, 0);
	}

	/**
	 * Tells every filter view but the selected one that it is hidden.
	 */
	private void hideOthers() {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (i != selectPosition) {
				View tView = mViewArray.get(i).getChildAt(0);
				if (tView instanceof ViewBaseAction) {
					((ViewBaseAction) tView).hideMenu();
				}
			}
		}
	}

	private void hideView() {
		View tView = mViewArray.get(selectPosition).getChildAt(0);
		if (tView instanceof ViewBaseAction) {
			((ViewBaseAction) tView).hideMenu();
		}
	}

	/**
	 * Closes the open panel and unchecks its tab. Returns true if a panel was open, false if
	 * there was nothing to close.
	 */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			hideView();
			if (selectedButton != null) {
				selectedButton.setChecked(false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Sets the title of the tab at position; an index out of range is ignored.
	 */
	public void setTitle(String valueText, int position) {
		if (position >= 0 && position < mToggleButton.size()) {
			setButtonText(mToggleButton.get(position), valueText);
		}
	}

	/**
	 * The title of the tab at position, or "" when there is no such tab.
	 */
	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButton.size() && mToggleButton.get(position).getText() != null) {
			return mToggleButton.get(position).getText().toString();
		}
		return "";
	}

	private void setButtonText(ToggleButton tButton, String text) {
		// A ToggleButton shows textOn or textOff after every toggle, so all three must match.
		tButton.setTextOn(text);
		tButton.setTextOff(text);
		tButton.setText(text);
	}
}
