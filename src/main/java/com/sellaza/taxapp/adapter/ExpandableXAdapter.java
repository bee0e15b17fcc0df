/*
 * Binds a two-level list where each group row shows a name and an arrow for its expanded state,
 * and each child row shows a name, a rounded head image and an invitation control. Groups come
 * from GroupData and children from each group's getchildBeanList, both read at call time. Images
 * load through the shared ImageLoader with the options built in the constructor. A tap on an
 * invitation control hands the row's group and child positions to the callback, with a code picked
 * by tag. The single holder field is reassigned at the start of each bind before use.
 */
package com.sellaza.taxapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.view.CircularImage;

import java.util.List;

public class ExpandableXAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private List<GroupBean> GroupData;
    private IListItemButtonClick mCallback;
    /**
     * Shared by getChildView and getGroupView; each bind sets it first, so it only holds the views
     * of the row being bound.
     */
    private Holder holder;
    private String domain;
    // 图片加载配置
    private DisplayImageOptions options;
    /**
     * Picks the code chcekBoxClick sends: 0 sends "b", 1 sends "x", and any other value sends
     * nothing.
     */
    private int tag;

    public ExpandableXAdapter(Context activity, List<GroupBean> GroupData, IListItemButtonClick callback, int tag, String domain) {
        this.context = activity;
        this.GroupData = GroupData;
        this.inflater = LayoutInflater.from(context);
        this.mCallback = callback;
        this.domain = domain;
        this.tag = tag;
        // Images are cached in memory and on disc, stretched to the view and drawn with corners of
        // radius 8; the default head shows while loading and for an empty address.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .decodingOptions(BitmapUtil.getOptions()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageForEmptyUri(R.drawable.expandable_head).showImageOnLoading(R.drawable.expandable_head)
                .displayer(new RoundedBitmapDisplayer(8)).build();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group first, then its child list; an out-of-range position on either level
        // throws from List.get.
        return GroupData.get(groupPosition).getchildBeanList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat in every group; hasStableIds returns false, so the list is told these
        // ids are not stable.
        return childPosition;
    }

    @SuppressLint("NewApi")
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        final ChildBean childBean = (ChildBean) getChild(groupPosition, childPosition);

        if (convertView == null || convertView.getTag(0x7f020073 + childPosition) == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.expandable_child, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_child_text);
            holder.iv_head = (CircularImage) convertView.findViewById(R.id.iv_head);
            holder.tv_invitation = (TextView) convertView.findViewById(R.id.tv_invitation);
            convertView.setTag(0x7f020073 + childPosition);
        } else
            holder = (Holder) convertView.getTag(0x7f020073 + childPosition);

        holder.tv_name.setText(childBean.getName());
        String url = childBean.getPic();

        // A null or empty pic starts no load, and the head image view shows the default head,
        // not what it showed before.
        if (!TextUtils.isEmpty(url)) {
            // The bean's pic goes with the constructor's domain through URLs.getURL, and that
            // result is the address the loader fetches.
            url = URLs.getURL(domain, url);
            imageLoader.displayImage(url, holder.iv_head, options);
        } else {
            imageLoader.cancelDisplayTask(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.expandable_head);
        }

        // getState must not return null or equals throws; only the exact string "1" gets the fixed
        // text and no click listener.
        if (childBean.getState().equals("1")) {
            holder.tv_invitation.setText("已开通");
        } else {
            // setBackground needs API 16, the call the NewApi suppression on this method covers;
            // the next line sets the same drawable by resource id.
            holder.tv_invitation.setBackground(context.getResources().getDrawable(R.drawable.invitation));
            holder.tv_invitation.setBackgroundResource(R.drawable.invitation);
            // A new listener on every bind makes the tap report this row's current positions, not
            // those of a row the view showed before.
            holder.tv_invitation.setOnClickListener(new chcekBoxClick(groupPosition, childPosition, holder.tv_invitation));
        }
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return GroupData.get(groupPosition).getchildBeanList().size();
    }

    public Object getGroup(int groupPosition) {
        return GroupData.get(groupPosition);
    }

    public int getGroupCount() {
        return GroupData.size();
    }

    public long getGroupId(int groupPosition) {
        // Every group reports id 0; with hasStableIds false the list treats ids as unstable.
        return 0;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupBean groupBean = (GroupBean) getGroup(groupPosition);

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

        if (isExpanded) {
            holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_down);
        } else {
            holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_right);
        }
        holder.tv_group_text.setText(groupBean.getName());
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class Holder {
        private ImageView iv_edit;

        private TextView tv_invitation;

        private TextView tv_group_text;

        private TextView tv_name;

        private ImageView iv_allselect;

        private ImageView iv_unallselect;

        private ImageView iv_icon;

        private CircularImage iv_head;

    }

    /**
     * Made per child row by getChildView with that row's group and child positions and its
     * invitation view.
     */
    class chcekBoxClick implements View.OnClickListener {

        private TextView tv_invitation;
        private int childPosition;
        private int groupPosition;

        public chcekBoxClick(int groupPosition, int childPosition, TextView tv_invitation) {
            this.childPosition = childPosition;
            this.groupPosition = groupPosition;
            this.tv_invitation = tv_invitation;
        }

        @Override
        public void onClick(View view) {
            // For example, with tag 1 a tap on group 2, child 0 calls onListBtnClick(view, "x", 2,
            // 0); with tag 2 no callback runs, but the view is still hidden.
            if (tag == 0) {
                mCallback.onListBtnClick(view, "b", groupPosition, childPosition);
            } else if (tag == 1) {
                mCallback.onListBtnClick(view, "x", groupPosition, childPosition);
            }
            // INVISIBLE keeps the space the control took in the row.
            tv_invitation.setVisibility(View.INVISIBLE);
        }

    }
}
