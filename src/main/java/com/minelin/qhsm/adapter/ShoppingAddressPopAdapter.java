/*
 * Supplies the rows of the saved delivery address pop-up list. Each AddressBean shows its
 * consignee, phone number and address.
 */
package com.minelin.qhsm.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.AddressBean;

import com.minelin.qhsm.R;

/**
 * 历史收货地址弹出框：收货人、电话、地址。
 */
public class ShoppingAddressPopAdapter extends ArrayAdapter<AddressBean> {

	private static final String tag = ShoppingAddressPopAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	public ShoppingAddressPopAdapter(Context context, List<AddressBean> addressBeanList) {
		// The resource 0 is never inflated, because getView inflates item_shopping_address_pop
		// itself.
		super(context, 0, addressBeanList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing row is inflated; a recycled row is refilled with the new position's
			// three texts.
			convertView = layoutInflater.inflate(R.layout.item_shopping_address_pop, parent, false);
		}
		TextView consignee = (TextView) convertView.findViewById(R.id.tv_consignee);
		TextView phone = (TextView) convertView.findViewById(R.id.tv_phone);
		TextView address = (TextView) convertView.findViewById(R.id.tv_address);
		// The bean comes from the list given to the constructor, so later changes to that list
		// show after notifyDataSetChanged.
		AddressBean addressBean = getItem(position);
		consignee.setText(addressBean.getConsignee());
		phone.setText(addressBean.getPhone());
		address.setText(addressBean.getAddress());
		return convertView;
	}
}
