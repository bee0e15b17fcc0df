/*
 * Binds CommissionBean items to commission_item rows: a label, the latest content, the time and an
 * unread badge. Views are found once per inflated row and kept in a ViewHolder on the view's tag,
 * and each bind rewrites every field from the bean at that position.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.CommissionBean;

import java.util.List;

/**
 * The home rows 咨询, 审批, 私信反馈 and 投诉举报, each with its latest content, its time and the
 * number of unread items.
 */
public class CommissionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference; getCount and getView read it directly, so changes made by the caller show
	 * after notifyDataSetChanged.
	 */
	private List<CommissionBean> listBean;

	public CommissionAdapter(Context context, List<CommissionBean> listBean) {
		this.context = context;
		this.listBean = listBean;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listBean.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem is null and getItemId is 0 for every row, so callers must read listBean
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.commission_item, null);
			viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			viewHolder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CommissionBean bean = listBean.get(position);
		viewHolder.tv_label.setText(bean.getTypeLable());
		// The time is shown exactly as the bean holds it, with no friendlytime formatting.
		viewHolder.tv_time.setText(bean.getTime());
		viewHolder.tv_content.setText(bean.getContent());
		// 未读数为0时不显示
		String count = bean.getUnreadconut();
		// null, "" and "0" hide the badge, while "3" shows "3"; both branches set the visibility
		// because a recycled row may still carry the badge of an earlier row.
		if (TextUtils.isEmpty(count) || "0".equals(count)) {
			viewHolder.tv_unread.setVisibility(View.GONE);
		} else {
			viewHolder.tv_unread.setText(count);
			viewHolder.tv_unread.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_label;
		private TextView tv_unread;
		private TextView tv_time;
		private TextView tv_content;
	}

}
