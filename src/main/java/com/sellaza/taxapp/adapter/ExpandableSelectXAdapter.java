/*
 * Feeds an ExpandableListView from a list of GroupBean, where each group carries its own ChildBean
 * rows, each drawn with a name, a round head image and a check box. Taps change only the beans:
 * the handlers set or flip checked flags and call notifyDataSetChanged, so the list rebinds from
 * those flags. They then ask AddressbookActivity, through its static activity field, to refresh
 * its grid. Every click therefore needs that field to be set; otherwise the call throws
 * NullPointerException.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.AddressbookActivity;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSelectXAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Holder holder;

	private Context context;
	private int num;

	private int flag;
	private int tag;
	private String domain;

	public int checkAllFlag;

	private DisplayImageOptions options;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private List<GroupBean> GroupData;

	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

	/**
	 * GroupData is the caller's list, held by reference. getchildBeanList is read on each call, so
	 * every group must return a non-null child list.
	 */
	public ExpandableSelectXAdapter(Context activity,
			List<GroupBean> GroupData, int flag, int tag, String domain) {
		this.context = activity;
		this.GroupData = GroupData;
		this.flag = flag;
		this.tag = tag;
		this.domain = domain;
		inflater = LayoutInflater.from(context);
		// Images are cached in memory and on disc, stretched to the view and rounded with an
		// 8-pixel corner radius. The default head drawable stands in while an image loads and for
		// an empty URI.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.expandable_head)
				.showImageOnLoading(R.drawable.expandable_head)
				.displayer(new RoundedBitmapDisplayer(8)).build();

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return GroupData.get(groupPosition).getchildBeanList().get(childPosition);
	}

	/**
	 * Ids are positions, which can shift when the data changes, so hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildBean childBean = (ChildBean) getChild(groupPosition, childPosition);

		// keyed tag lookup based on a resource id offset by position
		if (convertView != null
				&& convertView.getTag(2130837619
						+ childPosition) != null) {
			holder = (Holder) convertView
					.getTag(2130837619
							+ childPosition);
		} else {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.addressbook_expandable_child, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_child_text);
			holder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			// The layout's iv_head must be a CircularImage, or this cast throws
			// ClassCastException.
			holder.iv_head = (CircularImage) convertView.findViewById(R.id.iv_head);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(2130837619
					+ childPosition);
		}

		String url = childBean.getPic();
		// With no pic, no load starts and iv_head shows the default head. A non-empty pic is
		// resolved against domain before loading.
		if (!TextUtils.isEmpty(url)) {
			// The stored pic goes through URLs.getURL with domain, and the resulting string is
			// what gets loaded and cached.
			url = URLs.getURL(domain, url);
			imageLoader.displayImage(url, holder.iv_head, options);
		} else {
			// Cancelling first means a picture requested for this view on an earlier bind cannot
			// arrive after the default head and replace it.
			imageLoader.cancelDisplayTask(holder.iv_head);
			holder.iv_head.setImageResource(R.drawable.expandable_head);
		}
		holder.tv_name.setText(childBean.getName());
		// The box is set from the bean. Only click listeners are attached, so this setChecked call
		// triggers neither of them.
		holder.checkBox1.setChecked(childBean.isChecked());
		// The box and the whole row rl share the toggle, keyed by the positions of this bind.
		holder.checkBox1.setOnClickListener(new chcekBoxClick(groupPosition,childPosition));
		holder.rl.setOnClickListener(new chcekBoxClick(groupPosition,childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return GroupData.get(groupPosition).getchildBeanList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return GroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return GroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupBean groupBean = (GroupBean) getGroup(groupPosition);

		if (convertView != null
				&& convertView.getTag(2130837619
						+ groupPosition) != null) {
			holder = (Holder) convertView
					.getTag(2130837619
							+ groupPosition);
		} else {
			holder = new Holder();

			convertView = inflater.inflate(
					R.layout.addressbook_expandable_group, null);
			holder.tv_group_text = (TextView) convertView
					.findViewById(R.id.tv_text);
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.iv_allselect = (ImageView) convertView
					.findViewById(R.id.iv_allselect);
			holder.iv_unallselect = (ImageView) convertView
					.findViewById(R.id.iv_unallselect);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(2130837619
					+ groupPosition);
		}

		if (isExpanded) {
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_down);
		} else {
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_right);
		}
		holder.tv_group_text.setText(groupBean.getName());
		holder.iv_allselect.setOnClickListener(new OnClick(
				holder.iv_allselect, holder.iv_unallselect, groupBean, 0,
				groupPosition));
		holder.iv_unallselect.setOnClickListener(new OnClick(
				holder.iv_allselect, holder.iv_unallselect, groupBean, 1,
				groupPosition));

		// A checked group shows only unselect-all and an unchecked group shows only select-all.
		// INVISIBLE keeps the hidden icon's layout space.
		if (groupBean.isChecked()) {
			holder.iv_allselect.setVisibility(View.INVISIBLE);
			holder.iv_unallselect.setVisibility(View.VISIBLE);
		} else {
			holder.iv_allselect.setVisibility(View.VISIBLE);
			holder.iv_unallselect.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class Holder {
		private TextView tv_name, tv_invitation, tv_group_text;
		private CircularImage iv_head;
		private ImageView iv_edit, iv_allselect, iv_unallselect, iv_icon;
		private CheckBox checkBox1;
		private RelativeLayout rl;
	}

	/**
	 * Handles the select-all icon (tag 0) or the unselect-all icon (tag 1) of one group, using the
	 * bean and position captured at bind time.
	 */
	class OnClick implements View.OnClickListener {

		private ImageView iv_allselect, iv_unallselect;
		private GroupBean groupBean;
		private int tag, groupPosition;

		public OnClick(ImageView iv_allselect, ImageView iv_unallselect,
				GroupBean groupBean, int tag, int groupPosition) {
			this.iv_allselect = iv_allselect;
			this.iv_unallselect = iv_unallselect;
			this.groupBean = groupBean;
			this.tag = tag;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {

			// Every child is set straight to the tapped icon's state, whatever it held before. For
			// example, with three children of which one is checked, select-all leaves all three
			// checked.
			if (tag == 0) {
				for (ChildBean childBean : groupBean.getchildBeanList()) {
					childBean.setChecked(true);
				}
			}else {
				for (ChildBean childBean : groupBean.getchildBeanList()) {
					childBean.setChecked(false);
				}
			}
			// The group flag is flipped, not set. It relies on the visible icon having been chosen
			// from this flag, so select-all, shown only on an unchecked group, turns false into
			// true.
			groupBean.changeChecked();

			if (tag == 0) {
				iv_allselect.setVisibility(View.INVISIBLE);
				iv_unallselect.setVisibility(View.VISIBLE);
			} else {
				iv_allselect.setVisibility(View.VISIBLE);
				iv_unallselect.setVisibility(View.INVISIBLE);
			}

			// The list rebinds from the updated beans first, and then the activity is asked to
			// refresh its grid.
			notifyDataSetChanged();

			AddressbookActivity.activity.reFlashGridView();
		}

	}
	
	/**
	 * Toggles one child, fetched again at click time by the positions captured at bind time. For
	 * that reason the groups and their child lists must not reorder without a rebind.
	 */
	class chcekBoxClick implements View.OnClickListener {

		private int groupPosition;
		private int childPosition;
		
		public chcekBoxClick(int groupPosition,int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;

		}

		@Override
		public void onClick(View v) {
			GroupBean bean = GroupData.get(groupPosition);
			ChildBean childBean = bean.getchildBeanList().get(childPosition);
			// Only this child's flag flips; the group flag and the group icons stay as they were.
			childBean.changeChecked();
			notifyDataSetChanged();
			AddressbookActivity.activity.reFlashGridView();
		}
	}
}
