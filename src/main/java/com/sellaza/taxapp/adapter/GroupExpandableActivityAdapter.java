/*
 * Binds a two-level list of TreeNode groups, where group and child rows show the toString of their
 * objects. Check boxes on children and an all-select icon on groups appear only when the "change"
 * preference, read once in the constructor, is 1. Checked state lives in checkedChilds keyed by
 * packed position, so each bind resets a recycled box to its own child. Every bound box is also
 * appended to checkBoxList, which the change listener scans to recount num and clear checkAllFlag.
 * The static groupExpandableActivityAdapter field keeps the last adapter built.
 */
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
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupExpandableActivityAdapter extends BaseExpandableListAdapter {

    /**
     * Shared by both bind methods and reassigned at the start of each before any use.
     */
    private Holder holder = null;
    // 列表项
    public static class Holder {
        private CheckBox checkBox1;

        private TextView tv_child_text;

        private ImageView iv_edit;

        private TextView tv_group_text;

        private ImageView iv_allselect;

        private ImageView iv_unallselect;

        private ImageView iv_icon;
    }

    // 左内边距
    public static final int PaddingLeft = 18;
    // item高度
    public static final int ItemHeight = 50;

    private Context context;

    /**
     * When this is 1, every child row bound afterwards is checked. Any other value leaves each
     * row as its child was checked.
     */
    public int checkAllFlag;

    private LayoutInflater inflater;

    /**
     * Gets one entry per child bind, not per box, so a box bound three times appears three times.
     */
    private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

    /** The checked children, by their packed position, so a rebound box shows its own child. */
    private Set<Long> checkedChilds = new HashSet<Long>();

    List<TreeNode> treeNodes = new ArrayList<TreeNode>();

    private SharedPreferencesUtils sp;

    /**
     * Set by the child change listener to the number of checked entries in checkBoxList; for
     * example, one box listed twice and checked adds 2.
     */
    private int num;

    /**
     * Points at the most recently constructed adapter; each constructor call overwrites it.
     */
    public static GroupExpandableActivityAdapter groupExpandableActivityAdapter = null;

    /**
     * Read once from the preferences at construction, so a later change to "change" does not reach
     * this adapter.
     */
    private int changeTag;

    public GroupExpandableActivityAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        groupExpandableActivityAdapter = this;
        sp = SharedPreferencesUtils.getSharedPreferencesUtil(context);
        changeTag = sp.getInt("change");
    }

    // 获取数据
    public List<TreeNode> getTreeNode() {
        return treeNodes;
    }

    // 更新数据
    public void updateTreeNode(List<TreeNode> nodes) {
        // Replaces the reference without copying, so later edits to nodes show here. checkedChilds
        // is kept, so a checked packed position stays checked for whatever child now sits there.
        treeNodes = nodes;
    }

    public void removeAll() {
        // Clears the current list in place; after updateTreeNode that is the caller's own list,
        // which empties too.
        treeNodes.clear();
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the node, then its childs; out-of-range positions throw from List.get.
        return treeNodes.get(groupPosition).childs.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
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
        // Packed positions are unique per group and child pair, so group 1 child 2 and group 2
        // child 1 get different keys in the set.
        final long child = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        if (checkAllFlag == 1) {
            checkedChilds.add(child);
        }
        // The listener of this view's previous child goes first, so setChecked leaves that child's
        // state alone.
        holder.checkBox1.setOnCheckedChangeListener(null);
        holder.checkBox1.setChecked(checkedChilds.contains(child));
        // 判断是否点击更改
        if (changeTag == 1) {
            holder.checkBox1.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox1.setVisibility(View.GONE);
        }
        // Attached after setChecked above, so only a tap on the box runs it. It keeps the child's
        // state; num counts checked entries, and duplicates count each time.
        holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedChilds.add(child);
                } else {
                    checkedChilds.remove(child);
                }
                num = 0;
                // Any unchecked box in the list turns checkAllFlag off. For example, with boxes A,
                // A, B listed and only A checked, num is 2 and checkAllFlag becomes 0.
                for (int i = 0; i < checkBoxList.size(); i++) {
                    CheckBox checkBox = checkBoxList.get(i);
                    if (!checkBox.isChecked()) {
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
        // Group ids equal group positions and child ids equal child positions; hasStableIds below
        // reports them as stable.
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.expandable_group, null);
            holder.tv_group_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
            holder.iv_allselect = (ImageView) convertView.findViewById(R.id.iv_allselect);
            holder.iv_unallselect = (ImageView) convertView.findViewById(R.id.iv_unallselect);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.iv_allselect.setVisibility(View.VISIBLE);
        holder.tv_group_text.setText(getGroup(groupPosition).toString());
        holder.iv_allselect.setOnClickListener(new Click(holder.iv_edit, holder.iv_allselect, holder.iv_unallselect));
        holder.iv_unallselect.setOnClickListener(new Click(holder.iv_edit, holder.iv_allselect, holder.iv_unallselect));
        if (isExpanded) {
            holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_down);
        } else {
            holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_right);
        }

        // This check overrides the VISIBLE set near the top of the method, so the all-select icon
        // shows only when changeTag is 1.
        if (changeTag == 1) {
            holder.iv_allselect.setVisibility(View.VISIBLE);
        } else {
            holder.iv_allselect.setVisibility(View.GONE);
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 二层数组对象
    public static class TreeNode {
        /**
         * Its toString becomes the group text, as each entry of childs gives a child's text.
         */
        public Object parent;
        public List<Object> childs = new ArrayList<Object>();
    }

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
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_allselect:
                    break;
            }
            switch (view.getId()) {
                case R.id.iv_unallselect:

                    break;
            }
        }
    }
}
