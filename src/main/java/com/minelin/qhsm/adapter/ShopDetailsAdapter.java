/*
 * Lists a shop's reviews. Each row shows the reviewer, a score label, the review text and the date
 * string taken from the EvaluationBean.
 */
package com.minelin.qhsm.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.EvaluationBean;

import com.minelin.qhsm.R;

/**
 * 商家评价：用户、评分、内容、时间。
 */
public class ShopDetailsAdapter extends ArrayAdapter<EvaluationBean> {

	private static final String tag = ShopDetailsAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	public ShopDetailsAdapter(Context context, List<EvaluationBean> evaluationBeanList) {
		// The resource 0 is never used, because getView inflates item_shop_details itself.
		super(context, 0, evaluationBeanList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep their four views, and all four texts are set again below for the
			// new position.
			convertView = layoutInflater.inflate(R.layout.item_shop_details, parent, false);
		}
		TextView username = (TextView) convertView.findViewById(R.id.tv_eval_username);
		TextView score = (TextView) convertView.findViewById(R.id.tv_eval_score);
		TextView content = (TextView) convertView.findViewById(R.id.tv_eval_content);
		TextView date = (TextView) convertView.findViewById(R.id.tv_eval_date);
		EvaluationBean evaluationBean = getItem(position);
		username.setText(evaluationBean.getUsername());
		// The score is wrapped in a fixed label. Example: a score of 4 is shown as "评分：4分".
		score.setText("评分：" + evaluationBean.getScore() + "分");
		content.setText(evaluationBean.getContent());
		// The date is shown exactly as the bean gives it; no formatting happens here.
		date.setText(evaluationBean.getDate());
		return convertView;
	}
}
