/*
 * Wraps one Baidu LocationClient configured at construction with a cached default option. Callers
 * add and remove listeners themselves. start and stop are guarded by the client's isStarted state.
 * setLocationOption stops a running client before swapping options, so the caller must start it
 * again.
 */
package com.dalnorel.app;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务的封装：在 AppContext 中创建一个实例，各界面注册自己的监听后 start，
 * 收到结果后 stop 并注销监听
 */
public class LocationService {

	private LocationClient client = null;
	private LocationClientOption mOption;
	private Object objLock = new Object();

	public LocationService(Context locationContext) {
		synchronized (objLock) {
			if (client == null) {
				client = new LocationClient(locationContext);
				client.setLocOption(getDefaultLocationClientOption());
			}
		}
	}

	/**
	 * 注册定位监听
	 */
	public boolean registerListener(BDAbstractLocationListener listener) {
		// A null listener registers nothing and yields false.
		boolean isSuccess = false;
		if (listener != null) {
			client.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 注销定位监听
	 */
	public void unregisterListener(BDAbstractLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 设置定位参数（定位中时先停止）
	 */
	public boolean setLocationOption(LocationClientOption option) {
		boolean isSuccess = false;
		if (option != null) {
			// Stopping first means the new option takes effect on the next start; this method
			// never restarts the client.
			if (client.isStarted()) {
				client.stop();
			}
			client.setLocOption(option);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 默认定位参数：低功耗模式，bd09ll 坐标，单次定位，需要地址信息，打开GPS
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built on the first call, then the same instance is returned each time.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			mOption.setCoorType("bd09ll");
			mOption.setScanSpan(0);
			mOption.setIsNeedAddress(true);
			mOption.setOpenGps(true);
		}
		return mOption;
	}

	public void start() {
		synchronized (objLock) {
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}
}
