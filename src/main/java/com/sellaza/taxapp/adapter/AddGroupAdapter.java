/*
 * Backs a list of group members built from ChildBean entries: each row shows the member's name, a
 * rounded avatar loaded by the shared ImageLoader, and a divider line. The caller's list is held
 * by reference, so the row count and content follow that list as it stands whenever the view asks
 * for them. Avatar paths are relative and become full URLs by joining them with the domain given
 * to the constructor. An empty path shows a bundled default head instead.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.view.CircularImage;

import java.util.List;

public class AddGroupAdapter extends BaseAdapter {
	private Context context;
	private List<ChildBean> listAddressbookBean;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String domain;
	private DisplayImageOptions options;

	public AddGroupAdapter(Context context,
			List<ChildBean> listAddressbookBean, String domain) {
		this.listAddressbookBean = listAddressbookBean;
		this.context = context;
		this.domain = domain;
		// Built once per adapter and reused for every row. Images are cached in memory and on
		// disk, the default head stands in while loading or for an empty URI, and corners are
		// rounded with radius 8.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.expandable_head)
				.showImageOnLoading(R.drawable.expandable_head)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	@Override
	public int getCount() {
		return listAddressbookBean.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its views are looked up once. Recycled rows get them back from
		// the ViewHolder stored as the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addgroup_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_child_text);
			viewHolder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			viewHolder.iv_head= (CircularImage) convertView.findViewById(R.id.iv_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(listAddressbookBean.get(position).getName());
		String url = listAddressbookBean.get(position).getPic();
		// A null or empty picture path skips loading and shows the default head, ending any load
		// still running for the row's earlier member. Otherwise the stored path is combined with
		// the domain through URLs.getURL.
		if (!TextUtils.isEmpty(url)) {
			url = URLs.getURL(domain, url);
			imageLoader.displayImage(url, viewHolder.iv_head, options);
		} else {
			imageLoader.cancelDisplayTask(viewHolder.iv_head);
			viewHolder.iv_head.setImageResource(R.drawable.expandable_head);
		}
		// Only the last row hides its divider; with 5 members, position 4 gets GONE. The else
		// branch is needed because a recycled view may arrive with the line already hidden.
		if (position == listAddressbookBean.size() -1) {
			viewHolder.iv_line.setVisibility(View.GONE);
		} else {
			viewHolder.iv_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;
		private CircularImage iv_head;
		private ImageView iv_line;
	}
}
