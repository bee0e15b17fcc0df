/*
 * Binds MessageBean items to simple_item rows that show only the message type text. getCount
 * treats a null list as empty, and getView inflates a row once, keeps its single text view in a
 * ViewHolder on the row's tag, and rewrites the text on every bind.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.MessageBean;

import java.util.List;

/**
 * Drop-down of message types ("其他", "会议"); each row shows only the type's name.
 */
public class MessageTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference and may be null; getCount is the only member that checks for null.
	 */
	private List<MessageBean> listMessage;

	public MessageTypeAdapter(Context context, List<MessageBean> listMessage) {
		this.context = context;
		this.listMessage = listMessage;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return listMessage != null ? listMessage.size() : 0;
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
			convertView = inflater.inflate(R.layout.simple_item, null);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list is indexed directly here; rows are only requested for positions below getCount,
		// so a null list never reaches this line.
		viewHolder.tv_type.setText(listMessage.get(position).getMessageType());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_type;
	}

}
