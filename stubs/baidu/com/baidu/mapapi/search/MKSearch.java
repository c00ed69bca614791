/*
 * Stand-in for com.baidu.mapapi.search.MKSearch of the Baidu map SDK (not served by any registry):
 * a working replacement for place search and suggestions over a small place list (places.txt
 * beside this file, on the class path). Results reach the listener later, on the main thread.
 * A city matches with or without its trailing "市" ("深圳" finds "深圳市").
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MKSearch {

	private static final int TYPE_POI_LIST = 11;
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private static List<MKPoiInfo> sPlaces;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/**
	 * Places of the city whose name contains the key. The listener gets onGetPoiResult(result,
	 * type, 0), or (null, type, 100) when nothing matches. Returns 0, or -1 before init.
	 */
	public int poiSearchInCity(String city, String key) {
		if (mListener == null) {
			return -1;
		}
		final ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		if (!TextUtils.isEmpty(city)) {
			for (MKPoiInfo place : matching(key, city)) {
				found.add(copy(place));
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (found.isEmpty()) {
					mListener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
				} else {
					mListener.onGetPoiResult(new MKPoiResult(found), TYPE_POI_LIST, 0);
				}
			}
		});
		return 0;
	}

	/**
	 * Names of places containing the key, in the city (every city when it is empty). The listener
	 * gets onGetSuggestionResult(result, 0), or (null, 100) when nothing matches. Returns 0, or -1
	 * before init.
	 */
	public int suggestionSearch(String key, String city) {
		if (mListener == null) {
			return -1;
		}
		final ArrayList<MKSuggestionInfo> found = new ArrayList<MKSuggestionInfo>();
		for (MKPoiInfo place : matching(key, city)) {
			MKSuggestionInfo info = new MKSuggestionInfo();
			info.key = place.name;
			info.city = place.city;
			found.add(info);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (found.isEmpty()) {
					mListener.onGetSuggestionResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					mListener.onGetSuggestionResult(new MKSuggestionResult(found), 0);
				}
			}
		});
		return 0;
	}

	/** The places whose name contains the key, in the city (every city when it is empty). */
	private List<MKPoiInfo> matching(String key, String city) {
		List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		if (!TextUtils.isEmpty(key)) {
			for (MKPoiInfo place : places()) {
				if ((TextUtils.isEmpty(city) || sameCity(place.city, city))
						&& place.name.contains(key.trim())) {
					found.add(place);
				}
			}
		}
		return found;
	}

	/** Drops the listener and every result not yet delivered. */
	public void destory() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	private static boolean sameCity(String placeCity, String city) {
		return cityName(placeCity).equals(cityName(city));
	}

	private static String cityName(String city) {
		String name = city.trim();
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	private static MKPoiInfo copy(MKPoiInfo place) {
		MKPoiInfo info = new MKPoiInfo();
		info.name = place.name;
		info.city = place.city;
		info.address = place.address;
		info.pt = new GeoPoint(place.pt.getLatitudeE6(), place.pt.getLongitudeE6());
		return info;
	}

	private static synchronized List<MKPoiInfo> places() {
		if (sPlaces == null) {
			InputStream in = MKSearch.class.getResourceAsStream("places.txt");
			if (in == null) {
				throw new IllegalStateException("places.txt is not on the class path");
			}
			List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,
						StandardCharsets.UTF_8));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() == 0 || line.startsWith("#")) {
							continue;
						}
						// city|name|address|latitude|longitude
						String[] f = line.split("\\|");
						MKPoiInfo info = new MKPoiInfo();
						info.city = f[0];
						info.name = f[1];
						info.address = f[2];
						info.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[3]) * 1e6),
								(int) Math.round(Double.parseDouble(f[4]) * 1e6));
						list.add(info);
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("places.txt cannot be read", e);
			}
			sPlaces = Collections.unmodifiableList(list);
		}
		return sPlaces;
	}
}
