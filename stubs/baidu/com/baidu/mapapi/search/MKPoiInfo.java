/*
 * Stand-in for com.baidu.mapapi.search.MKPoiInfo of the Baidu map SDK (not served by any registry):
 * one place of a MKPoiResult.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public String name;
	public String city;
	public String address;
	/** Position in microdegrees. */
	public GeoPoint pt;
}
