/*
 * Binds a list of ApprovalBean to approval_item rows of a ListView. getView inflates a row only
 * when no recycled view is offered, keeps the row's five text views in a ViewHolder stored as the
 * view's tag, and on reuse only rewrites the texts from the bean at that position.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ApprovalBean;
import com.sellaza.taxapp.util.Date_Time;

import java.util.List;

/**
 * Applications to approve: taxpayer name and code, applicant, tax station and submit time.
 */
public class ApprovalAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference; getCount follows its size, so the caller changes this list and then calls
	 * notifyDataSetChanged.
	 */
	private List<ApprovalBean> listAudit;

	public ApprovalAdapter(Context context, List<ApprovalBean> listAudit) {
		this.context = context;
		this.listAudit = listAudit;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listAudit.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem is null and getItemId is 0 for every row, so callers must read listAudit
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
			// Inflated without a parent, so the row is not attached here and gets no parent-based
			// layout params.
			convertView = inflater.inflate(R.layout.approval_item, null);
			viewHolder.tv_taxpayer_name = (TextView) convertView.findViewById(R.id.tv_taxpayer_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_taxpayer_code = (TextView) convertView.findViewById(R.id.tv_taxpayer_code);
			viewHolder.tv_send_name = (TextView) convertView.findViewById(R.id.tv_send_name);
			viewHolder.tv_taxstation_name = (TextView) convertView.findViewById(R.id.tv_taxstation_name);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row reuses its holder; every field is set again below, so no text from
			// the row it showed before is left behind.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ApprovalBean bean = listAudit.get(position);
		viewHolder.tv_taxpayer_name.setText(bean.getTaxpayer_name());
		// The raw time is passed through Date_Time.friendlytime instead of being shown as
		// received.
		viewHolder.tv_time.setText(Date_Time.friendlytime(bean.getTime()));
		viewHolder.tv_taxpayer_code.setText(bean.getTaxpayer_code());
		viewHolder.tv_send_name.setText(bean.getSend_name());
		viewHolder.tv_taxstation_name.setText(bean.getTaxstation_name());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_taxpayer_name;
		private TextView tv_time;
		private TextView tv_taxpayer_code;
		private TextView tv_send_name;
		private TextView tv_taxstation_name;
	}

}
