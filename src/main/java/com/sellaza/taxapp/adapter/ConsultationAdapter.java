/*
 * Binds ConsultBean items to consultation_item rows with an avatar, name, friendly time, content
 * and unread badge. The constructor builds the image options once, and getView loads the avatar
 * through the shared ImageLoader from a URL built from domain and the bean's pic. Views are found
 * once per inflated row and kept in a ViewHolder on its tag; every bind rewrites all fields so
 * that recycled rows show only the current bean.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Date_Time;
import com.sellaza.taxapp.view.CircularImage;

import java.util.List;

/**
 * Consultations: the taxpayer's avatar and name, the latest content, the submit time and the
 * number of unread messages.
 */
public class ConsultationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference; the adapter only reads it, by size and by position.
	 */
	private List<ConsultBean> listConsultation;
	private IListItemButtonClick mCallback;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String domain;
	private DisplayImageOptions options;

	public ConsultationAdapter(Context context, List<ConsultBean> listConsultation,
			IListItemButtonClick callback, String domain) {
		this.context = context;
		this.listConsultation = listConsultation;
		inflater = LayoutInflater.from(context);
		mCallback = callback;
		this.domain = domain;
		// expandable_head shows while loading and for an empty pic.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.expandable_head)
				.showImageOnLoading(R.drawable.expandable_head)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	@Override
	public int getCount() {
		return listConsultation.size();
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
			convertView = inflater.inflate(R.layout.consultation_item, null);
			viewHolder.iv_head = (CircularImage) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ConsultBean bean = listConsultation.get(position);
		// A pic value is joined with domain through URLs.getURL; an empty pic keeps the default
		// head.
		String url = bean.getPic();
		if (!TextUtils.isEmpty(url)) {
			imageLoader.displayImage(URLs.getURL(domain, url), viewHolder.iv_head, options);
		} else {
			// The placeholder is set directly, without going through ImageLoader, when the bean
			// has no pic.
			viewHolder.iv_head.setImageResource(R.drawable.expandable_head);
		}
		viewHolder.tv_name.setText(bean.getSend_name());
		// sub_time is formatted through Date_Time.friendlytime before display.
		viewHolder.tv_time.setText(Date_Time.friendlytime(bean.getSub_time()));
		viewHolder.tv_content.setText(bean.getContent());
		// 未读数为0时不显示
		String count = bean.getUnreadcount();
		// null, "" and "0" hide the badge; any other value, e.g. "12", is shown as it is, and both
		// branches set visibility for recycled rows.
		if (TextUtils.isEmpty(count) || "0".equals(count)) {
			viewHolder.tv_unread.setVisibility(View.GONE);
		} else {
			viewHolder.tv_unread.setText(count);
			viewHolder.tv_unread.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private CircularImage iv_head;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_content;
		private TextView tv_unread;
	}

}
