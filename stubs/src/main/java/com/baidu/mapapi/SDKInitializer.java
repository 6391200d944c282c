// Stand-in for the Baidu map SDK: the one-time SDK initialisation. It only keeps the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return context != null;
	}
}
