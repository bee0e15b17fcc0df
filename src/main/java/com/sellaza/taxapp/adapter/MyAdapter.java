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
import com.sellaza.taxapp.activity.AddressbookActivity;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;

import java.util.List;

/**
 * Expandable list of groups, each holding a child list. Check state lives in GroupBean and
 * ChildBean, so every bind redraws the rows from the beans.
 */
public class MyAdapter extends BaseExpandableListAdapter {
	private Context ctx;
	private List<GroupBean> groupBeanList;
	LayoutInflater inflater;

	Holder holder = null;

	public MyAdapter(Context ctx, List<GroupBean> groupBeanList) {
		super();
		this.ctx = ctx;
		this.groupBeanList = groupBeanList;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getGroupCount() {
		// Every GroupBean must return a non-null list from getchildBeanList, or counting and
		// binding throw.
		return groupBeanList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupBeanList.get(groupPosition).getchildBeanList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupBeanList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupBeanList.get(groupPosition).getchildBeanList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids repeat across groups, because the first child of every group is 0. This works only
	 * because hasStableIds reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupBean groupBean = (GroupBean) getGroup(groupPosition);
		// The Holder is kept in the view tag, so findViewById runs only when a row is first
		// inflated.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.addressbook_expandable_group, null);
			holder.tv_group_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.iv_allselect = (ImageView) convertView.findViewById(R.id.iv_allselect);
			holder.iv_unallselect = (ImageView) convertView.findViewById(R.id.iv_unallselect);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_group_text.setText(groupBean.getName());
		// Listeners are replaced on every bind because a recycled row may last have shown another
		// group. Tag 0 is the all-select image and 1 is the unselect image.
		holder.iv_allselect.setOnClickListener(new OnClick(holder.iv_allselect,holder.iv_unallselect, groupBean, 0,groupPosition));
		holder.iv_unallselect.setOnClickListener(new OnClick(holder.iv_allselect,holder.iv_unallselect, groupBean, 1,groupPosition));
		
		// Exactly one of the two images is visible. INVISIBLE keeps its space, so switching them
		// does not change the row layout.
		if (groupBean.isChecked()) {
			holder.iv_allselect.setVisibility(View.INVISIBLE);
			holder.iv_unallselect.setVisibility(View.VISIBLE);
		} else {
			holder.iv_allselect.setVisibility(View.VISIBLE);
			holder.iv_unallselect.setVisibility(View.INVISIBLE);
		}
		
		if(isExpanded){
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_down);
		}else{
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_right);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildBean childBean = (ChildBean) getChild(groupPosition, childPosition);
		Holder holderChild;
		if (convertView == null) {
			holderChild = new Holder();
			convertView = inflater.inflate(R.layout.addressbook_expandable_child, null);
			holderChild.tv_child_text = (TextView) convertView.findViewById(R.id.tv_child_text);
			holderChild.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holderChild.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holderChild);
		} else {
			holderChild = (Holder) convertView.getTag();
		}
		holderChild.tv_child_text.setText(childBean.getName());
		// setChecked does not fire the OnClickListener, so restoring a recycled row's state never
		// toggles a bean.
		holderChild.checkBox1.setChecked(childBean.isChecked());
		// A click on either the box or the whole row toggles the same child.
		holderChild.checkBox1.setOnClickListener(new chcekBoxClick(groupPosition, childPosition));
		holderChild.rl.setOnClickListener(new chcekBoxClick(groupPosition, childPosition));
		return convertView;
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
		private CheckBox checkBox1;
		private RelativeLayout rl;
		private ImageView iv_icon;
	}

	/**
	 * Positions are captured at bind time. The bean is looked up on click, so the handler acts on
	 * whatever child is at that position then.
	 */
	class chcekBoxClick implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		public chcekBoxClick(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			ChildBean childBean = groupBeanList.get(groupPosition).getchildBeanList().get(childPosition);
			// The bean is flipped first, so the redraw from notifyDataSetChanged and the grid
			// refresh both see the new state. AddressbookActivity.activity must be set before any
			// click.
			childBean.changeChecked();
			notifyDataSetChanged();
			AddressbookActivity.activity.reFlashGridView();
		}

	}

	class OnClick implements View.OnClickListener {
		private ImageView iv_allselect;
		private ImageView iv_unallselect;
		private GroupBean groupBean;

		private int tag;
		private int groupPosition;

		public OnClick(ImageView iv_allselect, ImageView iv_unallselect, GroupBean groupBean, int tag, int groupPosition) {
			super();
			this.iv_allselect = iv_allselect;
			this.iv_unallselect = iv_unallselect;
			this.groupBean = groupBean;
			this.tag = tag;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			groupBean.changeChecked();
			notifyDataSetChanged();
			AddressbookActivity.activity.reFlashGridView();
			// Tag 0 is visible only when the group is unchecked, so clicking it means the group is
			// now checked. The swap then matches what the redraw from isChecked shows.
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
