/*
 * Stand-in for com.baidu.location.GeofenceClient of the Baidu location SDK (not served by any
 * registry): the app only creates one.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
