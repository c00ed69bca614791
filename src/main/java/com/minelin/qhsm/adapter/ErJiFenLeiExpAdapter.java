/*
 * Feeds an expandable list from two parallel lists. Entry i of groupList is a group, and entry i
 * of childList holds that group's children. Every child count and lookup goes through getChildren,
 * which tolerates a missing or shorter childList. Group rows and child rows both show only the
 * bean's type name.
 */
package com.minelin.qhsm.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.ProductCategoryBean;

import com.minelin.qhsm.R;

/**
 * 二级分类：一级分类为组，二级分类为子项。
 * Keeps the caller's lists, so a child list replaced in them shows after notifyDataSetChanged.
 */
public class ErJiFenLeiExpAdapter extends BaseExpandableListAdapter {

	private static final String tag = ErJiFenLeiExpAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;
	private List<ProductCategoryBean> groupList;
	private List<List<ProductCategoryBean>> childList;

	public ErJiFenLeiExpAdapter(Context context, List<ProductCategoryBean> groupList,
			List<List<ProductCategoryBean>> childList) {
		layoutInflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		// A null group list gives an empty list instead of an exception.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ProductCategoryBean> children = getChildren(groupPosition);
		// A group with no matching child list reports zero children, so the list never asks for
		// its children.
		return children == null ? 0 : children.size();
	}

	@Override
	public ProductCategoryBean getGroup(int groupPosition) {
		// The position must be within groupList; the list only asks for positions below
		// getGroupCount().
		return groupList.get(groupPosition);
	}

	@Override
	public ProductCategoryBean getChild(int groupPosition, int childPosition) {
		// Relies on getChildrenCount having limited childPosition, so getChildren returns a list
		// here for every position the list asks for.
		return getChildren(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The ids are plain positions and change whenever the lists change, which is why
		// hasStableIds() returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is set again.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_erji_group, parent, false);
		}
		TextView typeName = (TextView) convertView.findViewById(R.id.tv_type_name);
		typeName.setText(getGroup(groupPosition).getTypeName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_erji_child, parent, false);
		}
		TextView typeName = (TextView) convertView.findViewById(R.id.tv_type_name);
		typeName.setText(getChild(groupPosition, childPosition).getTypeName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private List<ProductCategoryBean> getChildren(int groupPosition) {
		// Example: with three groups but a childList of size 2, group 2 gets null here, so it
		// counts zero children.
		if (childList == null || groupPosition < 0 || groupPosition >= childList.size()) {
			return null;
		}
		return childList.get(groupPosition);
	}
}
