package com.dalnorel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击在开与关之间切换，并通知OnChangeListener
 */
public class SwitchButton extends View {

	/**
	 * The current state, true for on. Callers may set it directly; the view draws whatever it holds.
	 */
	public boolean mSwitchOn = false;

	private OnChangeListener mOnChangeListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	public void setOnChangeListener(OnChangeListener listener) {
		mOnChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		// Every click flips the state, then the listener hears the new state.
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (mOnChangeListener != null) {
			mOnChangeListener.onChange(this, mSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 52dp x 30dp unless the layout fixes the size.
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (52 * density + 0.5f), widthMeasureSpec);
		int height = resolveSize((int) (30 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		if (right <= left || height <= 0) {
			return;
		}
		float radius = height / 2;

		// Track: green when on, gray when off.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mSwitchOn ? 0xFF4CD964 : 0xFFD6D6D6);
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// Knob: a white circle on the right when on, on the left when off.
		float inset = height / 15;
		float knobRadius = radius - inset;
		float cx = mSwitchOn ? right - radius : left + radius;
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
	}

	/**
	 * Told the new state after each click.
	 */
	public interface OnChangeListener {
		public void onChange(SwitchButton sb, boolean state);
	}
}
