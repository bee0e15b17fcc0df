/*
 * Binds a two-level list of groups and their children. Each group row shows a name, an expand
 * arrow and an edit icon; each child row shows a name, a rounded head image and an invitation
 * control. A tap on the edit icon opens AddGroupActivity for that group through the static
 * MainActivity.activity, with its name, id and child list, and waits for a result under request
 * code 10. A tap on an invitation control always reports the code "g" with the row's positions.
 * Data is read from GroupData at call time, and the holder field is reassigned at the start of
 * each bind.
 */
package com.sellaza.taxapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.sellaza.taxapp.activity.AddGroupActivity;
import com.sellaza.taxapp.activity.MainActivity;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.GroupBean;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.view.CircularImage;

import java.io.Serializable;
import java.util.List;

public class ExpandableXGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private List<GroupBean> GroupData;
    private IListItemButtonClick mCallback;
    /**
     * Shared by both bind methods and set at the start of each, so it only refers to the row
     * currently being bound.
     */
    private Holder holder;
    private String domain;
    // 图片加载配置
    private DisplayImageOptions options;

    public ExpandableXGroupAdapter(Context activity, List<GroupBean> GroupData, IListItemButtonClick callback, String domain) {
        this.context = activity;
        this.GroupData = GroupData;
        this.inflater = LayoutInflater.from(context);
        this.mCallback = callback;
        this.domain = domain;

        // Memory and disc caching, stretch scaling and corner radius 8; the default head shows
        // both while loading and for an empty address.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .decodingOptions(BitmapUtil.getOptions()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageForEmptyUri(R.drawable.expandable_head).showImageOnLoading(R.drawable.expandable_head)
                .displayer(new RoundedBitmapDisplayer(8)).build();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group, then its child list; either index out of range throws from List.get.
        return GroupData.get(groupPosition).getchildBeanList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups; hasStableIds returns false, so the list is told they are not
        // stable.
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
            // result is what the loader fetches.
            url = URLs.getURL(domain, url);
            imageLoader.displayImage(url, holder.iv_head, options);
        } else {
            imageLoader.cancelDisplayTask(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.expandable_head);
        }

        // A null state throws here; only the exact string "1" gets the fixed text and no listener.
        if (childBean.getState().equals("1")) {
            holder.tv_invitation.setText("已开通");
        } else {
            // setBackground requires API 16, the call covered by the NewApi suppression; the next
            // line sets the same drawable by resource id.
            holder.tv_invitation.setBackground(context.getResources().getDrawable(R.drawable.invitation));
            holder.tv_invitation.setBackgroundResource(R.drawable.invitation);
            // Rebuilt on each bind, so the listener carries this row's positions rather than those
            // of the view's previous row.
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

        holder.iv_edit.setVisibility(View.VISIBLE);
        // Set on every bind, not only at inflation, so a recycled group view opens the group it
        // now shows.
        holder.iv_edit.setOnClickListener(new MyClick(groupPosition));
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
     * Holds a group position fixed at bind time and opens AddGroupActivity for that group.
     */
    class MyClick implements View.OnClickListener {

        private int groupPosition;

        public MyClick(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View view) {
            // MainActivity.activity must be set before a tap, since both the Intent and the launch
            // go through it.
            Intent i = new Intent(MainActivity.activity, AddGroupActivity.class);
            // The extras carry tag "1" and the group's name, id and child list. The cast needs the
            // list's runtime class to be Serializable; otherwise ClassCastException is thrown and
            // the activity is never started.
            i.putExtra("tag", "1");
            i.putExtra("name", GroupData.get(groupPosition).getName());
            i.putExtra("id", GroupData.get(groupPosition).getId());
            i.putExtra("group", (Serializable) GroupData.get(groupPosition).getchildBeanList());
            // Request code 10 is what MainActivity.activity gets back in onActivityResult for this
            // launch; the in and out animations replace the default transition.
            MainActivity.activity.startActivityForResult(i, 10);
            MainActivity.activity.overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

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

            // Every tap reports code "g" with the row's positions, then hides the control while
            // keeping its space.
            mCallback.onListBtnClick(view, "g", groupPosition, childPosition);
            tv_invitation.setVisibility(View.INVISIBLE);
        }
    }

}
