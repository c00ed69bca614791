/*
 * Supplies the rows of the sort and filter pop-up list, each showing the name of one
 * BusiClassBean.
 */
package com.minelin.qhsm.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.BusiClassBean;

import com.minelin.qhsm.R;

/**
 * 排序、筛选弹出框的选项。
 */
public class PopItemAdapter extends ArrayAdapter<BusiClassBean> {

	private static final String tag = PopItemAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	public PopItemAdapter(Context context, List<BusiClassBean> busiClassBeanList) {
		// The resource 0 is never inflated, because getView inflates item_pop itself for each new
		// row.
		super(context, 0, busiClassBeanList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are created only when there is no recycled view; a reused row just gets its
			// name text set again.
			convertView = layoutInflater.inflate(R.layout.item_pop, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_pop_name);
		name.setText(getItem(position).getName());
		return convertView;
	}
}
