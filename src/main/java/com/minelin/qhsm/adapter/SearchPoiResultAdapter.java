/*
 * Lists map point-of-interest search results. The first line shows the place name, and the second
 * joins its city and address.
 */
package com.minelin.qhsm.adapter;

import java.util.List;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.minelin.qhsm.R;

/**
 * 地点搜索结果：名称，城市和地址。
 * The resource argument is not used; the rows come from item_search_poi_result.
 */
public class SearchPoiResultAdapter extends ArrayAdapter<MKPoiInfo> {

	private static final String tag = SearchPoiResultAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	public SearchPoiResultAdapter(Context context, int resource, List<MKPoiInfo> poiInfoList) {
		super(context, resource, poiInfoList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is nothing to recycle, and both text views are
			// filled again every time.
			convertView = layoutInflater.inflate(R.layout.item_search_poi_result, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_poi_name);
		TextView address = (TextView) convertView.findViewById(R.id.tv_poi_address);
		MKPoiInfo poiInfo = getItem(position);
		name.setText(poiInfo.name);
		// The space is added only when both parts are present. Examples: city "A" with address "B"
		// gives "A B"; an empty city gives just "B"; both empty leave the second line blank.
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(poiInfo.city)) {
			text.append(poiInfo.city);
		}
		if (!TextUtils.isEmpty(poiInfo.address)) {
			if (text.length() > 0) {
				text.append(" ");
			}
			text.append(poiInfo.address);
		}
		address.setText(text);
		return convertView;
	}
}
