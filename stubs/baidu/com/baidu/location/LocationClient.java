/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served by any
 * registry). The device position is a plain stand-in: after start() or requestLocation() the
 * client hands one BDLocation to each registered listener, later, on the main thread. The position
 * is the one set with setDevicePosition (by default one in Shenzhen, Futian). A position without a
 * street (null or "") plays a failed fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final BDLocation DEFAULT_POSITION = new BDLocation("广东省", "深圳市", "福田区",
			"福华一路", 22.5410, 114.0580);

	private static volatile BDLocation sDevicePosition = DEFAULT_POSITION;

	/**
	 * Sets the position every client reports from now on. The address (getAddrStr) is province,
	 * city, district and street joined.
	 */
	public static void setDevicePosition(String province, String city, String district,
			String street, double latitude, double longitude) {
		sDevicePosition = new BDLocation(province, city, district, street, latitude, longitude);
	}

	/** Back to the default position: 广东省深圳市福田区福华一路, 22.5410, 114.0580. */
	public static void resetDevicePosition() {
		sDevicePosition = DEFAULT_POSITION;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;
	private boolean mPending;

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			mPending = false;
			if (!mStarted) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(new BDLocation(sDevicePosition));
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** Accepted and not kept: the stand-in position does not depend on the options. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			post();
		}
	}

	public void stop() {
		mStarted = false;
		mPending = false;
		mHandler.removeCallbacks(mDeliver);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * Asks for a position: 0 when one will be delivered, 1 when the client is not started. A request
	 * while a delivery is still waiting adds none (start() and requestLocation() together give one).
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		post();
		return 0;
	}

	private void post() {
		if (!mPending) {
			mPending = true;
			mHandler.post(mDeliver);
		}
	}
}
