/*
 * Stand-in for com.baidu.mapapi.search.MKTransitRouteResult of the Baidu map SDK (not served by any registry):
 * only named by MKSearchListener; the stand-in MKSearch never produces one.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
