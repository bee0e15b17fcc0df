/*
 * Feeds an ExpandableListView with the groups in GroupData and, for each group, the Bean rows at
 * the same index of ChildrenData, each row showing a name, a head image and a check box. Checked
 * state lives in the beans, not in the views. The row and group click handlers flip bean flags and
 * then call notifyDataSetChanged, and each rebind copies those flags back into the check boxes and
 * into the select-all and unselect-all icons. Both lists are the caller's own, held by reference,
 * so edits made to them elsewhere show up on the next rebind.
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
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSelectAdapter extends BaseExpandableListAdapter {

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
	private List<List<Bean>> ChildrenData;

	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

	/**
	 * ChildrenData must run parallel to GroupData: entry g is the child list of group g. getChild
	 * and getChildrenCount fail for any group index that lies past the end of ChildrenData.
	 */
	public ExpandableSelectAdapter(Context activity, List<GroupBean> GroupData,
			List<List<Bean>> ChildrenData, int flag, int tag, String domain) {
		this.context = activity;
		this.ChildrenData = ChildrenData;
		this.GroupData = GroupData;
		this.flag = flag;
		this.tag = tag;
		this.domain = domain;
		inflater = LayoutInflater.from(context);
		// One set of image options is shared by every row. Images are cached in memory and on disc
		// and stretched to fit the view. Corners are rounded with an 8-pixel radius, and the
		// default head drawable is shown both while an image loads and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.expandable_head)
				.showImageOnLoading(R.drawable.expandable_head)
				.displayer(new RoundedBitmapDisplayer(8)).build();

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ChildrenData.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, which shift when the data changes, so hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Bean childBean = (Bean) getChild(groupPosition, childPosition);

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
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(2130837619
					+ childPosition);
		}

		// URLs.getURL combines the stored pic with domain to give the address that is loaded. With
		// a null or empty pic, TextUtils.isEmpty is true, no load starts and iv_head is left as it
		// is.
		String url = childBean.getPic();
		if (!TextUtils.isEmpty(url)) {
			url = URLs.getURL(domain, url);
			imageLoader.displayImage(url, holder.iv_head, options);
		}
		holder.tv_name.setText(childBean.getName());
		// The box is set from the bean on every bind. Its listeners are click listeners, and
		// setChecked does not fire them.
		holder.checkBox1.setChecked(childBean.isChecked());
		// Both the box and the whole row rl toggle the same bean, looked up by the positions of
		// this bind.
		holder.checkBox1.setOnClickListener(new chcekBoxClick(groupPosition,childPosition));
		holder.rl.setOnClickListener(new chcekBoxClick(groupPosition,childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ChildrenData.get(groupPosition).size();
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
		// Listener tag 0 marks the select-all handler and tag 1 the unselect-all one. This is the
		// listener's own field, separate from the adapter field of the same name.
		holder.iv_allselect.setOnClickListener(new OnClick(
				holder.iv_allselect, holder.iv_unallselect, groupBean, 0,
				groupPosition));
		holder.iv_unallselect.setOnClickListener(new OnClick(
				holder.iv_allselect, holder.iv_unallselect, groupBean, 1,
				groupPosition));

		// The icons mirror the group flag: a checked group offers only unselect-all, and an
		// unchecked group offers only select-all. INVISIBLE keeps the hidden icon's space, so the
		// visible icon does not move.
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
		private ImageView iv_head, iv_edit, iv_allselect, iv_unallselect,
				iv_icon;
		private CheckBox checkBox1;
		private RelativeLayout rl;
	}

	/**
	 * Handles one group's select-all or unselect-all icon, holding the bean and position captured
	 * when the group was bound.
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

			// Each child takes the state of the tapped icon: tag 0 checks every child and tag 1
			// clears every child, so individually checked children end uniform. The group flag is
			// flipped once.
			List<Bean> childs = ChildrenData.get(groupPosition);
			for (Bean childBean : childs) {
				if (childBean.isChecked() != (tag == 0)) {
					childBean.changeChecked();
				}
			}
			// The group flag is flipped, not set. Only the icon that matches the flag is visible,
			// so select-all on an unchecked group turns false into true, and unselect-all does the
			// reverse.
			groupBean.changeChecked();

			if (tag==0) {
				iv_allselect.setVisibility(View.INVISIBLE);
				iv_unallselect.setVisibility(View.VISIBLE);
			}else {
				iv_allselect.setVisibility(View.VISIBLE);
				iv_unallselect.setVisibility(View.INVISIBLE);
			}
			
			// The rebind redraws every visible child box from its new flag.
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Toggles one child. The bean is fetched again at click time by the bound positions, so the
	 * lists must not reorder without a rebind in between.
	 */
	class chcekBoxClick implements View.OnClickListener{
		
		private int groupPosition;
		private int childPosition;
		
		public chcekBoxClick(int groupPosition,int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			Bean bean = ChildrenData.get(groupPosition).get(childPosition);
			// Only the child's flag changes; the group flag and icons keep their state. The rebind
			// then overwrites whatever the box showed after the tap with the bean's value.
			bean.changeChecked();
			notifyDataSetChanged();
		}
	}
}
