/*
 * Shows one row per TrainBean, each row being train_home_item with its video label text. Views are
 * recycled through a ViewHolder tag, and the row count follows the list passed to the constructor.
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

public class TrainHomeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layout;
	/**
	 * The initial empty list is replaced by the constructor's argument, which is kept by
	 * reference.
	 */
	private List<TrainBean> listTrainBean = new ArrayList<TrainBean>();

	public TrainHomeAdapter(Context context, List<TrainBean> listTrainBean) {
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

		// Returns null for every position, so click handlers have to read the bean from their own
		// copy of the list.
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
		// A row is inflated only when there is none to recycle; either way the label is then set
		// from the bean at this position.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.train_home_item, null);
			viewHolder.video_label = (TextView) convertView
					.findViewById(R.id.video_label);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.video_label.setText(listTrainBean.get(position).getTrainVideoLabel());
		return convertView;
	}
	class ViewHolder{
		private TextView video_label;
	}

}//<==================================end of class TrainHomeAdapter===========================>
