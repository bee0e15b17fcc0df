/*
 * Binds Bean items to simple_item rows that show each bean's type label. A row is inflated only
 * when no recycled view is offered, its text view is kept in a ViewHolder on the row's tag, and
 * every bind rewrites the label from the bean at that position.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.Bean;

import java.util.List;

/**
 * "My releases" menu; each row shows the label of its kind (通知, 会议).
 */
public class MineReleaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference; getCount and getView read it directly, so the caller changes it and then
	 * notifies the adapter.
	 */
	private List<Bean> listBean;

	public MineReleaseAdapter(Context context, List<Bean> listBean) {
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
			convertView = inflater.inflate(R.layout.simple_item, null);
			viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Shares the simple_item layout and its tv_text view with MessageTypeAdapter; only the
		// text source differs.
		viewHolder.tv_label.setText(listBean.get(position).getTypeLable());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_label;
	}

}
