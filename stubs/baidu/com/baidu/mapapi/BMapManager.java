/*
 * Stand-in for com.baidu.mapapi.BMapManager of the Baidu map SDK (not served by any registry):
 * the engine MKSearch is initialised with; init always succeeds.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
