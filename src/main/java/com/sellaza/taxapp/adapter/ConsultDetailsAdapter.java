/*
 * Binds a consultation's messages to consult_details_item rows. Each bind makes the left block,
 * the right block and the picture visible or gone separately from the bean's flags and type, so
 * one row can show any mix of them. Pictures go through the shared ImageLoader with the options
 * built once in the constructor, and views are kept in a ViewHolder on the row's tag for reuse.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.util.BitmapUtil;

import java.util.List;

/**
 * Conversation of a consultation. A row shows the taxpayer's words on the left when isLeft, the
 * staff's words on the right when isRight (both may show in one row), and a sent picture when the
 * type is "2" (content is then a file:// path).
 */
public class ConsultDetailsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ConsultBean> listconsultBean;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ConsultDetailsAdapter(Context context, List<ConsultBean> listconsultBean) {
		this.context = context;
		this.listconsultBean = listconsultBean;
		inflater = LayoutInflater.from(context);
		// Decoded pictures are cached in memory, decoded with BitmapUtil's options and stretched
		// to the view's size; default_load_img shows while loading and when the URI is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.default_load_img)
				.showImageOnLoading(R.drawable.default_load_img).build();
	}

	@Override
	public int getCount() {
		return listconsultBean.size();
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
			convertView = inflater.inflate(R.layout.consult_details_item, null);
			viewHolder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
			viewHolder.tv_left_name = (TextView) convertView.findViewById(R.id.tv_left_name);
			viewHolder.tv_left_content = (TextView) convertView.findViewById(R.id.tv_left_content);
			viewHolder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
			viewHolder.tv_right_name = (TextView) convertView.findViewById(R.id.tv_right_name);
			viewHolder.tv_right_content = (TextView) convertView.findViewById(R.id.tv_right_content);
			viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ConsultBean bean = listconsultBean.get(position);
		// Each block is set to GONE explicitly when its flag is false, because a recycled row may
		// still show a block from the bean it held before.
		if (bean.isLeft()) {
			viewHolder.ll_left.setVisibility(View.VISIBLE);
			viewHolder.tv_left_name.setText(bean.getLeftName());
			viewHolder.tv_left_content.setText(bean.getLeftContent());
		} else {
			viewHolder.ll_left.setVisibility(View.GONE);
		}
		if (bean.isRight()) {
			viewHolder.ll_right.setVisibility(View.VISIBLE);
			viewHolder.tv_right_name.setText(bean.getRightName());
			viewHolder.tv_right_content.setText(bean.getRightContent());
		} else {
			viewHolder.ll_right.setVisibility(View.GONE);
		}
		// 图片
		if ("2".equals(bean.getType())) {
			viewHolder.iv_picture.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bean.getContent(), viewHolder.iv_picture, options);
		} else {
			viewHolder.iv_picture.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private LinearLayout ll_left;
		private TextView tv_left_name;
		private TextView tv_left_content;
		private LinearLayout ll_right;
		private TextView tv_right_name;
		private TextView tv_right_content;
		private ImageView iv_picture;
	}

}
