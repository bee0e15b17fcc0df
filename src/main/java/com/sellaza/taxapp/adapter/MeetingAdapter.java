/*
 * Binds Bean items to meeting_item_search rows with title, content and time, plus a 查看更多 area that
 * reports clicks to an IListItemButtonClick. Unlike the other adapters here, getItem returns the
 * real Bean and getItemId returns the position. Views are kept in a ViewHolder on the row's tag,
 * and the click listener is replaced on every bind.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.Bean;

import java.util.List;

/**
 * Meetings: title, content and time, with a "查看更多" row that reports its position to the
 * callback.
 */
public class MeetingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Bean> list;
	private IListItemButtonClick mCallback;
	private String domain;

	public MeetingAdapter(Context context, List<Bean> list, IListItemButtonClick callback,
			String domain) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		mCallback = callback;
		this.domain = domain;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// MeetingActivity reads the tapped Bean through getItem.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated against parent without being attached, so the row keeps the layout params
			// of its XML root.
			convertView = inflater.inflate(R.layout.meeting_item_search, parent, false);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_typename);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Bean bean = list.get(position);
		viewHolder.tv_title.setText(bean.getArticleTitle());
		viewHolder.tv_content.setText(bean.getContent());
		viewHolder.tv_time.setText(bean.getTime());
		// The callback gets the row position as its list index.
		viewHolder.rl_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onListBtnClick(v, "", position, 1);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_time;
		private RelativeLayout rl_more;
	}

}
