/*
 * Supplies one train_video_record_item row per string in the list given to the constructor. The
 * strings set only the row count; rows are returned as inflated, with a ViewHolder tag for reuse.
 */
package com.sellaza.taxapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.R;

import java.util.List;

public class TrainSearchAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layout;
	/**
	 * Kept by reference; getCount reads its size on every call, and a null list would throw there.
	 */
	private List<String> Strings;

	public TrainSearchAdapter(Context context, List<String> Strings) {
		this.context = context;
		this.Strings = Strings;
		this.layout = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {

		return Strings.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null and id 0 for every position, so callers cannot get the string back through
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder viewHolder;
		// New rows are inflated and tagged; recycled rows are returned without any per-position
		// binding.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.train_video_record_item, null);
			convertView.setTag(viewHolder);
		}
		else {
			 viewHolder = (ViewHolder) convertView.getTag();
		}
		
	
		return convertView;
	}
	class ViewHolder{
		private TextView tv_title,tv_date,tv_code;
	}

}//<==================================end of class TrainSearchAdapter===========================>
