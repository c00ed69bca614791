/*
 * Stand-in for com.baidu.mapapi.search.MKSuggestionResult of the Baidu map SDK (not served by any
 * registry): the suggestions for one keyword.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {

	private ArrayList<MKSuggestionInfo> allSuggestions;

	MKSuggestionResult(ArrayList<MKSuggestionInfo> allSuggestions) {
		this.allSuggestions = allSuggestions;
	}

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return allSuggestions;
	}
}
