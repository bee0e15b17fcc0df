/*
 * Binds ComplainBean items, or items of any subtype, to feedback_item rows. getView inflates a row
 * once, keeps its four text views in a ViewHolder on the row's tag, and on each bind sets the
 * category, the unread mark, the friendly time and the content from the bean at that position.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.util.Date_Time;

import java.util.List;

/**
 * Feedback and complaint rows: category, content, time, and an unread mark while ans_read is
 * "0". Takes FeedbackBean lists (feedback records) as well as ComplainBean lists (ComplaintActivity).
 */
public class FeedbackAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The wildcard type lets a list of any ComplainBean subtype be passed; the adapter only reads
	 * from it.
	 */
	private List<? extends ComplainBean> listBean;

	public FeedbackAdapter(Context context, List<? extends ComplainBean> listBean) {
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
		// getItem is null and getItemId is 0 for every row, so callers must read their own list.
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
			convertView = inflater.inflate(R.layout.feedback_item, null);
			viewHolder.tv_typename = (TextView) convertView.findViewById(R.id.tv_typename);
			viewHolder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ComplainBean bean = listBean.get(position);
		viewHolder.tv_typename.setText(bean.getCate_name());
		// Only an ans_read of exactly "0" shows the mark; null, "1" or any other value hides it,
		// which also clears a mark left on a recycled row.
		if ("0".equals(bean.getAns_read())) {
			viewHolder.tv_unread.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_unread.setVisibility(View.GONE);
		}
		// sub_time is formatted through Date_Time.friendlytime before display.
		viewHolder.tv_time.setText(Date_Time.friendlytime(bean.getSub_time()));
		viewHolder.tv_content.setText(bean.getContent());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_typename;
		private TextView tv_unread;
		private TextView tv_time;
		private TextView tv_content;
	}

}
