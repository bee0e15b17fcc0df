/*
 * Backs a two-level expandable list in which each ThreeChildBean is a group holding its own
 * Child_ChildBean list. Group rows show the name, an arrow that follows expansion, and a
 * select/unselect icon pair of which only one is visible, chosen by the group bean's checked flag.
 * Child rows show the name and a checkbox set from the child bean. Taps change a bean through
 * changeChecked and call notifyDataSetChanged, so the list rebinds its rows from bean state.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.Child_ChildBean;
import com.sellaza.taxapp.bean.ThreeChildBean;

import java.util.List;

public class ThreeChildMyAdapter extends BaseExpandableListAdapter {

	private Context ctx;
	private List<ThreeChildBean> threeChildBeanList;

	public ThreeChildMyAdapter(Context ctx,
			List<ThreeChildBean> threeChildBeanList) {
		this.ctx = ctx;
		this.threeChildBeanList = threeChildBeanList;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getGroupCount() {
		return threeChildBeanList.size();
	}

	/**
	 * Every group's child list must be non-null, because its size is read without a check.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return threeChildBeanList.get(groupPosition).getChild_ChildBeanList()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return threeChildBeanList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return threeChildBeanList.get(groupPosition).getChild_ChildBeanList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions, and hasStableIds returns false, so the list does not rely on them
	 * to track items across data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	LayoutInflater inflater;
	/**
	 * holder is shared by group views only and is reassigned on each getGroupView call, while
	 * child views use a local holder.
	 */
	Holder holder = null;

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ThreeChildBean groupBean = (ThreeChildBean) getGroup(groupPosition);
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.addressbook_expandable_group,
					null);
			holder.tv_group_text = (TextView) convertView
					.findViewById(R.id.tv_text);
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.iv_allselect = (ImageView) convertView
					.findViewById(R.id.iv_allselect);
			holder.iv_unallselect = (ImageView) convertView
					.findViewById(R.id.iv_unallselect);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_group_text.setText(groupBean.getName());

		// New listeners are made on every bind, so they hold the bean now at this position rather
		// than the one the recycled view first showed. Tag 0 marks the select icon and tag 1 the
		// unselect icon.
		holder.iv_allselect.setOnClickListener(new OnClick(holder.iv_allselect,
				holder.iv_unallselect, groupBean, 0));
		holder.iv_unallselect.setOnClickListener(new OnClick(
				holder.iv_allselect, holder.iv_unallselect, groupBean, 1));

		// A checked group shows iv_unallselect and hides iv_allselect. INVISIBLE rather than GONE
		// keeps both icons' space, so the row layout does not shift.
		if (groupBean.isChecked()) {
			holder.iv_allselect.setVisibility(View.INVISIBLE);
			holder.iv_unallselect.setVisibility(View.VISIBLE);
		} else {
			holder.iv_allselect.setVisibility(View.VISIBLE);
			holder.iv_unallselect.setVisibility(View.INVISIBLE);
		}
		if (isExpanded) {
			holder.iv_icon
					.setImageResource(R.drawable.expandable_icon_lable_down);
		} else {
			holder.iv_icon
					.setImageResource(R.drawable.expandable_icon_lable_right);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Child_ChildBean childBean = (Child_ChildBean) getChild(groupPosition,
				childPosition);
		Holder holderChild;
		if (convertView == null) {
			holderChild = new Holder();
			convertView = inflater.inflate(R.layout.addressbook_expandable_child,
					null);
			holderChild.tv_child_text = (TextView) convertView
					.findViewById(R.id.tv_child_text);
			holderChild.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holderChild.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holderChild);
		} else {
			holderChild = (Holder) convertView.getTag();
		}
		holderChild.tv_child_text.setText(childBean.getName());
		// The checkbox is set from the bean on every bind, so a recycled row does not keep the
		// previous child's tick. Taps are handled on rl and change the bean, and the box follows
		// on the next bind.
		holderChild.checkBox1.setChecked(childBean.isChecked());
		holderChild.rl.setOnClickListener(new chcekBoxClick(groupPosition,
				childPosition));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class Holder {
		private TextView tv_child_text;
		private TextView tv_group_text;
		private ImageView iv_icon;
		private ImageView iv_edit;
		private ImageView iv_allselect;
		private ImageView iv_unallselect;
		private CheckBox checkBox1;
		private RelativeLayout rl;
	}

	// 点击子项切换选中状态所用点击方法
	class chcekBoxClick implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		public chcekBoxClick(int groupPosition, int childPosition) {
			super();
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// The child is looked up again by position at tap time, so it is whichever bean sits
			// at that position then.
			Child_ChildBean child_ChildBean = threeChildBeanList.get(
					groupPosition).getChild_ChildBeanList().get(childPosition);
			child_ChildBean.changeChecked();

			ThreeChildMyAdapter.this.notifyDataSetChanged();
		}

	}

	class OnClick implements View.OnClickListener {
		private ImageView iv_allselect;
		private ThreeChildBean groupBean;
		private ImageView iv_unallselect;
		private int tag;

		public OnClick(ImageView iv_allselect, ImageView iv_unallselect,
				ThreeChildBean groupBean, int tag) {
			super();
			this.iv_allselect = iv_allselect;
			this.iv_unallselect = iv_unallselect;
			this.groupBean = groupBean;
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			// After the bean changes, the icons are also switched here: tag 0 (select tapped)
			// shows the unselect icon, and tag 1 does the reverse. The rebind requested by
			// notifyDataSetChanged then sets them again from isChecked.
			groupBean.changeChecked();
			ThreeChildMyAdapter.this.notifyDataSetChanged();

			if (tag == 0) {
				iv_allselect.setVisibility(View.INVISIBLE);
				iv_unallselect.setVisibility(View.VISIBLE);
			} else {
				iv_allselect.setVisibility(View.VISIBLE);
				iv_unallselect.setVisibility(View.INVISIBLE);
			}
		}
	}
}
