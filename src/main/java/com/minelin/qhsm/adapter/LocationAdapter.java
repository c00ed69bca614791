/*
 * Lists the saved address search history, one row per HistoryAddressBean, showing its search key
 * and its city.
 */
package com.minelin.qhsm.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minelin.qhsm.R;
import com.minelin.qhsm.model.HistoryAddressBean;

/**
 * 历史地址列表。Uses the caller's list, so rows removed from it go after notifyDataSetChanged.
 */
public class LocationAdapter extends ArrayAdapter<HistoryAddressBean> {

	private static final String tag = LocationAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	public LocationAdapter(Context context, List<HistoryAddressBean> historyAddressBeanList) {
		// The resource 0 is never inflated, because getView inflates item_location itself.
		// ArrayAdapter only supplies the list, getItem and the count.
		super(context, 0, historyAddressBeanList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views, and both texts are overwritten for the new position.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_location, parent, false);
		}
		TextView searchkey = (TextView) convertView.findViewById(R.id.tv_searchkey);
		TextView city = (TextView) convertView.findViewById(R.id.tv_city);
		HistoryAddressBean addressBean = getItem(position);
		searchkey.setText(addressBean.getSearchkey());
		city.setText(addressBean.getCity());
		return convertView;
	}
}
