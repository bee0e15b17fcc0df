/*
 * Shows taxpayers as rows of name, rounded avatar and check box, letting the user mark which ones
 * to add. The checked state lives in each TaxpayerBean, not in the views. getView copies it into
 * the check box, and a click flips the bean and asks the list to redraw, so the state survives
 * view recycling. Avatars come from relative paths joined with the constructor's domain.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.TaxpayerBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.view.CircularImage;

import java.util.HashMap;
import java.util.List;

public class AddTaxpayerAdapter extends BaseAdapter {
	private Context context;
	private List<TaxpayerBean> listTaxpayerBean;
	private static HashMap<Integer, Boolean> isSelected;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String domain;
	private DisplayImageOptions options;
	public AddTaxpayerAdapter(Context context,
			List<TaxpayerBean> listTaxpayerBean, String domain) {
		this.listTaxpayerBean = listTaxpayerBean;
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
		this.domain = domain;

		// Avatar display settings shared by all rows: memory and disk caching, the default head
		// while loading or for an empty URI, and corners rounded with radius 8.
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
		return listTaxpayerBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listTaxpayerBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// View lookups happen only when a row is first inflated; later binds read them back from
		// the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addtaxpayer_child, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_child_text);
			viewHolder.iv_head = (CircularImage) convertView.findViewById(R.id.iv_head);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url = listTaxpayerBean.get(position).getPic();
		// Rows with no picture path send no image request: they show the default head, and a load
		// still running for the row's earlier taxpayer is ended. Other paths are joined with the
		// domain first.
		if (!TextUtils.isEmpty(url)) {
			url = URLs.getURL(domain, url);
			imageLoader.displayImage(url, viewHolder.iv_head, options);
		} else {
			imageLoader.cancelDisplayTask(viewHolder.iv_head);
			viewHolder.iv_head.setImageResource(R.drawable.expandable_head);
		}
		
		viewHolder.tv_name.setText(listTaxpayerBean.get(position).getName());
		// The check box is set from the bean on every bind, so a recycled row never shows the
		// previous taxpayer's tick.
		viewHolder.checkBox.setChecked(listTaxpayerBean.get(position)
				.isChecked());
		// A new listener is attached on every bind so the click acts on this row's position, not
		// the one the recycled view showed before.
		viewHolder.checkBox.setOnClickListener(new chcekBoxClick(position));
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;
		private CircularImage iv_head;
		private CheckBox checkBox;
	}
	
	/**
	 * Click handler bound to one list position. It holds only the index and reads the bean at
	 * click time.
	 */
	class chcekBoxClick implements View.OnClickListener {
		private int childPosition;

		public chcekBoxClick(int childPosition) {
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			listTaxpayerBean.get(childPosition).changeChecked();
			// Redrawing rebinds every visible row from the beans, bringing the check box in line
			// with the flipped flag.
			notifyDataSetChanged();
		}
	}
}
