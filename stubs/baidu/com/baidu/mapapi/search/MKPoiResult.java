/*
 * Stand-in for com.baidu.mapapi.search.MKPoiResult of the Baidu map SDK (not served by any
 * registry): the places of one search, all on one page.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {

	private ArrayList<MKPoiInfo> allPoi;

	MKPoiResult(ArrayList<MKPoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	public int getCurrentNumPois() {
		return allPoi.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return allPoi;
	}

	/** Number of other cities with matches; the stand-in searches the given city only. */
	public int getCityListNum() {
		return 0;
	}
}
