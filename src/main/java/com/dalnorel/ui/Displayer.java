/*
 * Universal Image Loader displayer that converts each loaded bitmap into a new square bitmap
 * holding a circular centre crop, then sets that on the target view.
 */
package com.dalnorel.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * ImageLoader 的圆形图片显示器（用户头像）：图片居中裁成正方形后显示为圆形，
 * margin 为圆与边缘的距离(px)
 */
public class Displayer implements BitmapDisplayer {

	protected final int margin;

	public Displayer(int marginPixels) {
		this.margin = marginPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(toCircleBitmap(bitmap));
	}

	private Bitmap toCircleBitmap(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		// The square side is the shorter edge of the source.
		int size = Math.min(width, height);

		// ARGB_8888 keeps the area outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the source by half its excess so the middle is kept. For example, 200×100 gives a
		// size of 100 and a translate of (−50, 0), which shows columns 50 to 149.
		matrix.setTranslate(-(width - size) / 2f, -(height - size) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);

		float radius = size / 2f;
		// The radius is shrunk by margin. For example, a size of 100 and a margin of 5 draw a
		// 45px-radius circle centred at 50, leaving a 5px transparent gap.
		canvas.drawCircle(radius, radius, radius - margin, paint);
		return output;
	}
}
