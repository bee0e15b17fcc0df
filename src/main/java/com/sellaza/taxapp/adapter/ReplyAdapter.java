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
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.view.CircularImage;

import java.util.List;

/**
 * List of replies, each with a name, time, content and a rounded avatar loaded through Universal
 * Image Loader.
 */
public class ReplyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Bean> listBean;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String domain;
	private DisplayImageOptions options;

	public ReplyAdapter(Context context, List<Bean> listBean, String domain) {
		this.context = context;
		this.listBean = listBean;
		inflater = LayoutInflater.from(context);
		this.domain = domain; 
		// Images are cached in memory and on disk, and expandable_head shows while loading.
		// RoundedBitmapDisplayer(8) rounds the corners with a radius of 8 pixels.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.expandable_head)
				.showImageOnLoading(R.drawable.expandable_head)
				.displayer(new RoundedBitmapDisplayer(8)).build();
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

		if (convertView == null || convertView.getTag(2130837619+position) == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_item, null);
			viewHolder.tv_replyName = (TextView) convertView.findViewById(R.id.tv_child_text);
			viewHolder.tv_replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iv_head = (CircularImage)convertView.findViewById(R.id.iv_head);
			convertView.setTag(Integer.valueOf(2130837619+position));
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag(2130837619+position);
		}
		
		// A pic value is joined with domain through URLs.getURL before loading. A null or empty
		// pic skips the loader call and shows the default head.
		String url=listBean.get(position).getPic();
		if(!TextUtils.isEmpty(url)){
			url=URLs.getURL(domain, url);
			imageLoader.displayImage(url,
					viewHolder.iv_head, options);
		} else {
			imageLoader.cancelDisplayTask(viewHolder.iv_head);
			viewHolder.iv_head.setImageResource(R.drawable.expandable_head);
		}
		viewHolder.tv_replyName.setText(listBean.get(position).getName());
		viewHolder.tv_time.setText(listBean.get(position).getTime());
		viewHolder.tv_replyContent.setText(listBean.get(position).getContent());

		return convertView;
	}

	class ViewHolder {
		private TextView tv_replyContent;
		private TextView tv_time;
		private TextView tv_replyName;
		private CircularImage iv_head;
	}

}
