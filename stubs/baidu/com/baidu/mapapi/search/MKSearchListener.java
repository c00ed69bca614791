/*
 * Stand-in for com.baidu.mapapi.search.MKSearchListener of the Baidu map SDK (not served by any
 * registry): the callbacks of MKSearch. The stand-in MKSearch calls onGetPoiResult and
 * onGetSuggestionResult only.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {

	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetSuggestionResult(MKSuggestionResult res, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int error);
}
