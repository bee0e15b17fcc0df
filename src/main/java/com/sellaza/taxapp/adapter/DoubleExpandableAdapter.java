package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Expandable list over TreeNode entries. Each group shows its node's parent via toString, with the
 * node's childs as rows below. flag picks the group layout, tag 1 shows the selection controls,
 * and checkAllFlag 1 checks every child box as it is bound; each box otherwise keeps the state
 * its child was given.
 */
public class DoubleExpandableAdapter extends BaseExpandableListAdapter {

	public static final int ItemHeight = 100;

	private LayoutInflater inflater;
	private Holder holder = null;
	private Context context;
	private int num;
	public static final int PaddingLeft = 18;

	private int flag;
	private int tag;

	public int checkAllFlag;

	/**
	 * Holds the most recently constructed instance. It is assigned in the constructor and never
	 * cleared here.
	 */
	public static DoubleExpandableAdapter doubleExpandableAdapter = null;

	/**
	 * Every child CheckBox passed through getChildView is appended on each bind, so a recycled box
	 * can appear more than once.
	 */
	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

	/** The checked children, by their packed position, so a rebound box shows its own child. */
	private Set<Long> checkedChilds = new HashSet<Long>();

	public static class TreeNode {

		public Object parent;

		public List<Object> childs = new ArrayList<Object>();
	}

	List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	public List<TreeNode> getTreeNode() {
		return treeNodes;
	}

	/**
	 * Replaces the reference rather than copying, so a later removeAll clears the very list passed
	 * in here.
	 */
	public void updateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	public void removeAll() {
		treeNodes.clear();
	}

	public DoubleExpandableAdapter(Context context, int flag, int tag) {
		this.context = context;
		this.flag = flag;
		this.tag = tag;
		inflater = LayoutInflater.from(context);
		doubleExpandableAdapter = this;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	/**
	 * The child id is the position within its group, so children of different groups share ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.expandable_child, null);
			holder.tv_child_text = (TextView) convertView.findViewById(R.id.tv_child_text);
			holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		checkBoxList.add(holder.checkBox1);
		holder.tv_child_text.setText(getChild(groupPosition, childPosition).toString());
		final long child = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		if (checkAllFlag == 1) {
			checkedChilds.add(child);
		}
		// The listener left from this view's previous bind goes first, so that setChecked does not
		// report this child's state as that other child's.
		holder.checkBox1.setOnCheckedChangeListener(null);
		holder.checkBox1.setChecked(checkedChilds.contains(child));
		if (tag == 1) {
			holder.checkBox1.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox1.setVisibility(View.GONE);
		}
		// Replaced on every bind. It keeps the child's state, then scans all collected boxes: any
		// unchecked one clears checkAllFlag, and num ends as the count of checked entries,
		// duplicates included.
		holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checkedChilds.add(child);
						} else {
							checkedChilds.remove(child);
						}
						num = 0;
						for (int i = 0; i < checkBoxList.size(); i++) {
							if (!checkBoxList.get(i).isChecked()) {
								checkAllFlag = 0;
							} else {
								num++;
							}
						}
					}
				});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			holder = new Holder();
			if (flag == 0) {
				convertView = inflater.inflate(R.layout.expandable_group, null);
			} else {
				convertView = inflater.inflate(R.layout.expandable_group_group, null);
			}

			holder.tv_group_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.iv_allselect = (ImageView) convertView.findViewById(R.id.iv_allselect);
			holder.iv_unallselect = (ImageView) convertView.findViewById(R.id.iv_unallselect);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_group_text.setText(getGroup(groupPosition).toString());
		// New listeners are made on each bind so they act on the icons of the row being shown now.
		holder.iv_edit.setOnClickListener(new Click(holder.iv_edit, holder.iv_allselect,
				holder.iv_unallselect));
		holder.iv_allselect.setOnClickListener(new Click(holder.iv_edit, holder.iv_allselect,
				holder.iv_unallselect));
		holder.iv_unallselect.setOnClickListener(new Click(holder.iv_edit, holder.iv_allselect,
				holder.iv_unallselect));
		if (isExpanded) {
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_down);
		} else {
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_right);
		}
		// Only the all-select icon follows tag here. iv_unallselect becomes visible only after an
		// iv_edit click.
		if (tag == 1) {
			holder.iv_allselect.setVisibility(View.VISIBLE);
		} else {
			holder.iv_allselect.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class Holder {
		private TextView tv_child_text;
		private TextView tv_group_text;

		private ImageView iv_edit;
		private ImageView iv_allselect;
		private ImageView iv_unallselect;

		private ImageView iv_icon;
		private CheckBox checkBox1;
	}

	/**
	 * One handler serves all three group icons and branches on the clicked view's id. Select all
	 * sets checkAllFlag, unselect all clears it and every child's state, and notifyDataSetChanged
	 * rebinds the visible child boxes to that.
	 */
	class Click implements View.OnClickListener {

		private ImageView iv_edit;
		private ImageView iv_allselect;
		private ImageView iv_unallselect;

		public Click(ImageView iv_edit, ImageView iv_allselect, ImageView iv_unallselect) {
			this.iv_edit = iv_edit;
			this.iv_allselect = iv_allselect;
			this.iv_unallselect = iv_unallselect;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_edit) {
				iv_edit.setVisibility(View.GONE);
				iv_allselect.setVisibility(View.VISIBLE);
				iv_unallselect.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.iv_allselect) {
				checkAllFlag = 1;
				notifyDataSetChanged();
			} else if (v.getId() == R.id.iv_unallselect) {
				checkAllFlag = 0;
				checkedChilds.clear();
				notifyDataSetChanged();
			}
		}

	}
}
