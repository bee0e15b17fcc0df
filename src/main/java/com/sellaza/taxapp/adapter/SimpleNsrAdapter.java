/*
 * Lists taxpayers from ChildBean entries, one row each with a name, a head image loaded through
 * the shared ImageLoader, and an invitation label. A state of "1" only labels the row as opened.
 * Any other state turns the label into a button that reports the row position to the
 * IListItemButtonClick callback and then hides itself.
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
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.view.CircularImage;

import java.util.List;

/*
 * 纳税人列表
 * */
public class SimpleNsrAdapter extends BaseAdapter {

	private List<ChildBean> listNsr;
	private IListItemButtonClick mCallback;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * holder is one field that each getView call overwrites, so it refers to the row being bound
	 * only during that call.
	 */
	private Holder holder;
	private String domain;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public SimpleNsrAdapter(Context context, List<ChildBean> listNsr,
			IListItemButtonClick callback, String domain) {
		super();
		this.listNsr = listNsr;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mCallback = callback;
		this.domain = domain;
		// Images are cached in memory and on disk and stretched to the view. The default head is
		// shown while loading or for an empty URI, and corners are rounded by 8 pixels.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.expandable_head)
				.showImageOnLoading(R.drawable.expandable_head)
				.displayer(new RoundedBitmapDisplayer(8)).build();

	}

	@Override
	public int getCount() {

		// listNsr must be non-null, because getCount does not guard against null.
		return listNsr.size();
	}

	@Override
	public Object getItem(int position) {

		// This returns the position itself, not the ChildBean, so callers must index listNsr
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The else branch stores the Integer key as the plain tag, not under the key, and no
		// Holder is stored under the key anywhere here, so each call inflates and binds a new row.
		if (convertView != null
				&& convertView.getTag(2130837619 + position) != null) {
			holder = (Holder) convertView.getTag(2130837619 + position);
		} else {
			holder = new Holder();
			// With a null parent, the row root's layout attributes from the XML are not applied at
			// inflation.
			convertView = inflater.inflate(R.layout.expandable_child, null);

			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_child_text);
			holder.iv_head = (CircularImage) convertView
					.findViewById(R.id.iv_head);
			holder.tv_invitation = (TextView) convertView
					.findViewById(R.id.tv_invitation);
			convertView.setTag(2130837619 + position);
		}
		holder.tv_name.setText(listNsr.get(position).getName());

		String url = listNsr.get(position).getPic();

		// An empty pic starts no load, and iv_head shows the default head, not its old one. A
		// non-empty pic is first combined with domain into a full URL.
		if (!TextUtils.isEmpty(url)) {
			url = URLs.getURL(domain, url);
			imageLoader.displayImage(url, holder.iv_head, options);
		} else {
			imageLoader.cancelDisplayTask(holder.iv_head);
			holder.iv_head.setImageResource(R.drawable.expandable_head);
		}

		// A null state throws here, since equals is called on it.
		if (listNsr.get(position).getState().equals("1")) {
			holder.tv_invitation.setText("已开通");
		} else {

			holder.tv_invitation.setBackgroundResource(R.drawable.invitation);
			holder.tv_invitation.setOnClickListener(new chcekBoxClick(position,
					holder.tv_invitation));

		}
		return convertView;
	}

	public static class Holder {
		private CircularImage iv_head;
		private TextView tv_name;
		private ImageView iv_icon;
		private TextView tv_group_text;
		private ImageView iv_edit;
		private ImageView iv_allselect;
		private ImageView iv_unallselect;
		private TextView tv_invitation;
	}

	// 点击邀请按钮所用点击方法
	class chcekBoxClick implements View.OnClickListener {
		private int groupPosition;
		private TextView tv_invitation;

		public chcekBoxClick(int groupPosition, TextView tv_invitation) {
			super();
			this.groupPosition = groupPosition;
			this.tv_invitation = tv_invitation;

		}

		@Override
		public void onClick(View v) {
			// The callback receives the tag "n", the row position and 0, and then the label that
			// was tapped is hidden.
			mCallback.onListBtnClick(v, "n", groupPosition, 0);
			tv_invitation.setVisibility(View.INVISIBLE);
		}

	}
}
