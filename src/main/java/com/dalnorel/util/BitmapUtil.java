/*
 * Downloads an image through ImageUtil.getBitmap and scales it to a fixed square thumbnail.
 */
package com.dalnorel.util;

import android.graphics.Bitmap;

/**
 * 微信分享用的缩略图
 */
public class BitmapUtil {

	private static final int THUMB_SIZE = 150;	// 缩略图边长(px)

	/**
	 * 下载图片并缩放为 150x150 的缩略图；地址为空或下载失败时返回 null
	 */
	public static Bitmap getBitmapThumb(String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		Bitmap bmp;
		try {
			// Any exception, not only an IOException, ends in null.
			bmp = ImageUtil.getBitmap(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (bmp == null) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		// createScaledBitmap can return the source itself when it already has that size, so
		// recycling then would destroy the result.
		if (thumb != bmp) {
			bmp.recycle();
		}
		return thumb;
	}
}
