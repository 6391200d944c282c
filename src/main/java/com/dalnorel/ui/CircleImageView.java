/*
 * Shows its image as a centre-cropped circle, optionally inside a border ring. setup() caches the
 * circle geometry, the border paint and a BitmapShader whose matrix scales and centres the bitmap.
 * It reruns whenever the image or the view size changes. onDraw only paints two circles from those
 * cached values.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnorel.app.R;

/**
 * 圆形图片：把图片按中心裁剪成圆形显示，可带一圈边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = 0xFF000000;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private int mBorderWidth = DEFAULT_BORDER_WIDTH;

	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;
	private float mDrawableRadius;
	private float mBorderRadius;
	private float mCenterX;
	private float mCenterY;

	public CircleImageView(Context context) {
		// With no attributes the border keeps its defaults; a width of 0 means no ring is drawn.
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute, so a theme can supply border_width
		// and border_color.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();
		// Before layout the width is 0, so this call only clears the shader; the real geometry
		// arrives through onSizeChanged.
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// setImageBitmap ends up here.
		mBitmap = getBitmapFromDrawable(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// The bitmap is read back with getDrawable after super has resolved the resource.
		mBitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the centre, the radii and the shader scale, so everything is
		// recomputed.
		setup();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null shader means there is no bitmap or no room, so nothing is drawn.
		if (mBitmapShader == null) {
			return;
		}
		canvas.drawCircle(mCenterX, mCenterY, mDrawableRadius, mBitmapPaint);
		if (mBorderWidth > 0) {
			canvas.drawCircle(mCenterX, mCenterY, mBorderRadius, mBorderPaint);
		}
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables (shapes, colours) are painted onto a bitmap of their own size, or 2x2
		// when they have none.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 2;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 2;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds cover the whole bitmap, so the drawable fills it edge to edge.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Recomputes the circle, the border ring and the shader that scales the bitmap to cover the
	 * circle (centre crop).
	 */
	private void setup() {
		// Padding is excluded, so the circle fits the content box.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mBitmap == null || width <= 0 || height <= 0) {
			mBitmapShader = null;
			invalidate();
			return;
		}

		// Example: a 100×80 content box with a 4px border gives a diameter of 80. The border
		// radius is (80−4)/2 = 38, so the stroke spans 36 to 40 and its outer edge meets the box.
		// The image radius is 40−4 = 36, so it meets the ring's inner edge.
		float diameter = Math.min(width, height);
		mCenterX = getPaddingLeft() + width / 2f;
		mCenterY = getPaddingTop() + height / 2f;
		mBorderRadius = (diameter - mBorderWidth) / 2f;
		mDrawableRadius = diameter / 2f - mBorderWidth;

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);

		// CLAMP would repeat edge pixels past the bitmap, but cover scaling keeps the circle
		// inside it.
		mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		float inner = mDrawableRadius * 2;
		// The larger ratio makes the bitmap cover the circle in both directions. For example, a
		// 72px circle and a 200×100 bitmap give ratios 0.36 and 0.72; taking 0.72 yields 144×72,
		// and the extra width is cropped equally on both sides.
		float scale = Math.max(inner / bitmapWidth, inner / bitmapHeight);
		float dx = mCenterX - bitmapWidth * scale / 2f;
		float dy = mCenterY - bitmapHeight * scale / 2f;
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// postTranslate applies after the scale, so dx and dy are in view pixels.
		mShaderMatrix.postTranslate(dx, dy);
		mBitmapShader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(mBitmapShader);
		invalidate();
	}
}
