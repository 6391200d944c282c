/*
 * Loads a bitmap for a CircleImageView in the background from the path in its tag. Unlike the
 * other load tasks, it copes with a view that has no tag, and it falls back to the type_icon
 * drawable.
 */
package com.dalnorel.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalnorel.app.R;
import com.dalnorel.ui.CircleImageView;
import com.dalnorel.util.ImageUtil;

public class MyImageLoadTask4 extends
		AsyncTask<CircleImageView, Void, Bitmap> {
	private CircleImageView imageView;
	private Context context;

	public MyImageLoadTask4(Context context) {
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(CircleImageView... params) {
		imageView = (CircleImageView) params[0];
		Object tag = imageView.getTag();
		// When there is no tag, no load is attempted. Returning null sends onPostExecute down the
		// type_icon fallback branch.
		if(tag == null) {
			return null;
		}
		String path = tag.toString();
		return ImageUtil.getBitmapImage(path);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		if (b == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.type_icon);
			imageView.setImageBitmap(bitmap);
			return;
		} else {
			imageView.setImageBitmap(b);
		}
	}
}
