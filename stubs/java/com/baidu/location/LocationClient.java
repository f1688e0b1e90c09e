// Stand-in for Baidu location LocationClient: the device position is the city named by the system
// property stubs.city (default 深圳市), posted to the listeners on the main looper on start() and
// requestLocation() while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(System.getProperty("stubs.city", "深圳市"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}
}
