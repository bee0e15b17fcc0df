/*
 * Binds a list of NoticeBean rows into notice_item views for a list-style parent. getCount follows
 * the list's size, and getView fills either a new row or a recycled one through a ViewHolder kept
 * in the row's tag. Each row gets a title picked from the bean's type, an unread mark, a friendly
 * time from Date_Time, the publishing unit and the content. The list is held by reference, so a
 * caller that changes it should call notifyDataSetChanged before the next layout.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.NoticeBean;
import com.sellaza.taxapp.util.Date_Time;

import java.util.List;

/**
 * Notices and meetings of the user: kind, publishing tax station, content, time, and an unread
 * mark while isread is "0".
 */
public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<NoticeBean> listNoticeBean;
	private IListItemButtonClick mCallback;
	private String domain;

	public NoticeAdapter(Context context, List<NoticeBean> listNoticeBean,
			IListItemButtonClick callback, String domain) {
		this.context = context;
		this.listNoticeBean = listNoticeBean;
		inflater = LayoutInflater.from(context);
		// callback and domain may be null or "" (NoticeActivity passes both so); no row uses them.
		mCallback = callback;
		this.domain = domain;
	}

	@Override
	public int getCount() {
		return listNoticeBean.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem is null and getItemId is 0 for every row, so callers must read their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its five TextViews are cached in the tag. Otherwise the cached holder is reused, so
		// findViewById runs only for new rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null root, so no parent is used to build layout params for
			// notice_item's root.
			convertView = inflater.inflate(R.layout.notice_item, null);
			viewHolder.tv_title_notice = (TextView) convertView.findViewById(R.id.tv_title_notice);
			viewHolder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_typename = (TextView) convertView.findViewById(R.id.tv_typename);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NoticeBean bean = listNoticeBean.get(position);
		// "0" 会议, "2" 税局内部通知, any other type 纳税人通知
		if ("0".equals(bean.getType())) {
			viewHolder.tv_title_notice.setText("会议");
		} else if ("2".equals(bean.getType())) {
			viewHolder.tv_title_notice.setText("税局内部通知");
		} else {
			viewHolder.tv_title_notice.setText("纳税人通知");
		}
		// Both branches set visibility because a recycled row may still carry the mark of the row
		// it showed before. A null isread, or any value other than "0", hides the mark.
		if ("0".equals(bean.getIsread())) {
			viewHolder.tv_unread.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_unread.setVisibility(View.GONE);
		}
		// The raw time string goes through Date_Time.friendlytime, which decides the format and
		// how a null time is handled.
		viewHolder.tv_time.setText(Date_Time.friendlytime(bean.getTime()));
		viewHolder.tv_typename.setText(bean.getTaxName());
		viewHolder.tv_content.setText(bean.getContent());
		return convertView;
	}

	/**
	 * Per-row cache of the five views, stored with setTag and read back with getTag.
	 */
	class ViewHolder {
		private TextView tv_title_notice;
		private TextView tv_unread;
		private TextView tv_time;
		private TextView tv_typename;
		private TextView tv_content;
	}

}
