/*
 * Lists the products of an order. Each row shows the product name and a line of the form "count x
 * ￥price", built from the ProductBean.
 */
package com.minelin.qhsm.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.ProductBean;

import com.minelin.qhsm.R;
import com.minelin.qhsm.utils.MTool;

/**
 * 订单详情中的商品：名称，数量 x 单价。
 */
public class OrderDetialsAdapter extends ArrayAdapter<ProductBean> {

	private static final String tag = OrderDetialsAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	public OrderDetialsAdapter(Context context, List<ProductBean> productBeanList) {
		// The resource 0 is never used, because getView inflates item_order_detials itself.
		super(context, 0, productBeanList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_order_detials, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_goods_name);
		TextView numPrice = (TextView) convertView.findViewById(R.id.tv_goods_num_price);
		ProductBean productBean = getItem(position);
		name.setText(productBean.getName());
		// A null price is shown as "0". Any other price is turned into its string form before
		// MTool.doubleFormat formats it. Example: num 2 and price 3.5 give "2 x ￥" followed by
		// doubleFormat("3.5").
		String price = productBean.getPrice() == null ? "0" : productBean.getPrice() + "";
		numPrice.setText(productBean.getNum() + " x ￥" + MTool.doubleFormat(price));
		return convertView;
	}
}
