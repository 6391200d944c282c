// Stand-in for the Baidu location SDK: the location client. start() takes the newest fix that
// Android's LocationManager holds and reports it once, on the main thread, to every registered
// listener; when there is none it reports a failed fix (TypeServerError).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		// One fix only, whatever the option's scan span, where the real client repeats fixes at
		// that interval when it is 1000 ms or more.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		Location best = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location fix = manager.getLastKnownLocation(provider);
					if (fix != null && (best == null || fix.getTime() > best.getTime())) {
						best = fix;
					}
				} catch (SecurityException e) {
					// no permission for this provider
				}
			}
		}
		if (best == null) {
			result.setLocType(BDLocation.TypeServerError);
			return result;
		}
		result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		// Coordinates are not converted to the option's coordinate type, as the real client does.
		result.setLatitude(best.getLatitude());
		result.setLongitude(best.getLongitude());
		return result;
	}
}
