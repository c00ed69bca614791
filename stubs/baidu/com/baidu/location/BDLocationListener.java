/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK (not served by any
 * registry): what a LocationClient calls with each position.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
