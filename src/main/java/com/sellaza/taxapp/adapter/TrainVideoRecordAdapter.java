/*
 * Supplies one train_video_record_item row per TrainBean in the list given to the constructor.
 * Only the list size is used: each row is inflated or recycled through a ViewHolder tag and
 * returned without binding bean data.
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
import com.sellaza.taxapp.bean.TrainBean;

import java.util.ArrayList;
import java.util.List;

public class TrainVideoRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layout;
	/**
	 * The initial empty list is replaced by the constructor's argument, which is kept by
	 * reference, so later changes to the caller's list change getCount.
	 */
	private List<TrainBean> listTrainBean = new ArrayList<TrainBean>();

	public TrainVideoRecordAdapter(Context context, List<TrainBean> listTrainBean) {
		this.context = context;
		this.listTrainBean = listTrainBean;
		this.layout = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {

		return listTrainBean.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null and id 0 for every position, so item lookups have to go through the
		// caller's own list.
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
		// A row is inflated only when there is none to recycle, so scrolling reuses the same few
		// views.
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
		private TextView video_label;
	}

}//<==================================end of class TrainVideoRecordAdapter===========================>
