/*
 * Loads a bitmap from imagePath with ImageUtil on the background thread, then on the UI thread
 * sets it on the CircleImageView only when loading returned non-null; the bitmap field carries the
 * result between the two steps.
 */
package com.dalnorel.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dalnorel.ui.CircleImageView;
import com.dalnorel.util.ImageUtil;

public class MyImageLoadTask extends AsyncTask<Void, Void, Void> {
	private CircleImageView image;
	private Bitmap bitmap;
	private String imagePath;
	
	public MyImageLoadTask(CircleImageView image, String imagePath) {
		this.image = image;
		this.imagePath = imagePath;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Void result) {
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		bitmap = ImageUtil.getBitmapImage(imagePath);
		return null;
	}
}
