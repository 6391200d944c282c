package com.dalnorel.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动的图片：手指移动时图片跟着移动，图片不超出屏幕（比屏幕大时不留空边）
 */
public class DragImageView extends ImageView {
	private Activity mActivity;
	private int screen_W, screen_H;
	private float lastX, lastY;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The screen showing the image. */
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/** The width the image may move in, in pixels; 0 until the screen knows it. */
	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	/** The height the image may move in (the screen less the status bar), in pixels. */
	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			setTranslationX(bound(getTranslationX() + event.getRawX() - lastX, getLeft(), getWidth(), screen_W));
			setTranslationY(bound(getTranslationY() + event.getRawY() - lastY, getTop(), getHeight(), screen_H));
		}
		lastX = event.getRawX();
		lastY = event.getRawY();
		return true;
	}

	/** The move kept so that the image's side stays between 0 and room less its size (either way round). */
	private static float bound(float move, int start, int size, int room) {
		if (room <= 0) {
			return move;
		}
		float low = Math.min(0, room - size) - start;
		float high = Math.max(0, room - size) - start;
		return Math.max(low, Math.min(high, move));
	}
}
