/*
 * Shows each string of a list as one simple_item row, reusing recycled rows through a ViewHolder
 * stored in the row's tag. getCount follows the list's size.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.R;

import java.util.List;

/**
 * Plain list of strings, one centred text per row (the address book title drop-down).
 */
public class SimpleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<String> list;

	public SimpleAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem is null and getItemId is 0 for every row, so callers must read list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates the layout and looks up tv_text only for a new row; a recycled row hands back
		// its holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.simple_item, null);
			viewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, since a recycled row still shows the text of the position it had
		// before.
		viewHolder.tv_text.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		private TextView tv_text;
	}

}
