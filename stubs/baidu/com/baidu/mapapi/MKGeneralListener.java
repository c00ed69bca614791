/*
 * Stand-in for com.baidu.mapapi.MKGeneralListener of the Baidu map SDK (not served by any
 * registry): the engine's network and key events (the stand-in engine raises none).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
