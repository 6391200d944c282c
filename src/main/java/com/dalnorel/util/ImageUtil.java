/*
 * Fetches an image over HTTP GET and decodes it into a Bitmap. getBitmap throws on a failed
 * connection or a non-200 status, and getBitmapImage turns those IOExceptions into null.
 */
package com.dalnorel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载
 */
public class ImageUtil {

	/**
	 * 下载网络图片，失败时返回 null
	 */
	public static Bitmap getBitmapImage(String imageUrl) {
		try {
			return getBitmap(imageUrl);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以 GET 请求下载网络图片；连接失败或返回码不是 200 时抛出 IOException，
	 * 内容不是图片时返回 null
	 */
	public static Bitmap getBitmap(String imageUrl) throws IOException {
		// The cast holds for http and https addresses, which return HttpURLConnection.
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setDoInput(true);
		try {
			// The connection opens here; each blocking step may wait up to the 20-second timeouts
			// set above.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("图片下载失败:" + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			try {
				// Yields null when the bytes cannot be decoded as an image.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} finally {
			// Runs on every path, including the non-200 throw and a decode failure.
			conn.disconnect();
		}
	}
}
