/*
 * Stand-in for com.baidu.mapapi.search.MKSuggestionInfo of the Baidu map SDK (not served by any
 * registry): one suggested place name.
 */
package com.baidu.mapapi.search;

public class MKSuggestionInfo {

	public String key;
	public String city;
}
