/*
 * Fills a search-result list whose rows use one of five layouts, picked from each ObjBean's type
 * string. getItemViewType maps that string to a type constant. getView inflates the matching
 * layout, binds type name, time and content, and colours the first match of the search key in the
 * content red. It also wires the row's "more" area to the IListItemButtonClick callback with the
 * row's position. The bean list, key, domain and callback are set once in the constructor, and
 * nothing here changes the list afterwards.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ObjBean;

import java.util.List;

public class ServiceSearchAdapter extends BaseAdapter {

	private List<ObjBean> list;
	private IListItemButtonClick mCallback;
	private LayoutInflater mInflater;
	private Context context;
	private String domain;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	final int VIEW_TYPE = 5;// 一共五种类型
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;
	final int TYPE_4 = 4;
	final int TYPE_5 = 5;
	private int width;
	private String key;

	/**
	 * getView matches the key as a plain substring with indexOf, so the key must be non-null
	 * whenever a row has non-empty content.
	 */
	public ServiceSearchAdapter(Context context, List<ObjBean> list,
			IListItemButtonClick callback, String domain, String key) {
		super();
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mCallback = callback;
		this.domain = domain;
		this.width = width;
		this.key = key;

	}

	@Override
	public int getCount() {
		// A null list reports zero rows, and getItem returns null for the same case.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact strings "1" to "4" get their own constants; anything else, such as "7" or
		// "", falls through to TYPE_5. A null type throws, since equals is called on it. The type
		// is read from the bean again on every call.
		return list.get(position).getType().equals("1") ? TYPE_1 : (list.get(
				position).getType().equals("2") ? TYPE_2 : (
				list.get(position).getType().equals("3") ? TYPE_3
						: list.get(position).getType().equals("4") ? TYPE_4
								: TYPE_5));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With a null list nothing is bound, and convertView is returned as passed in.
		if (list != null) {
			final ObjBean bean = list.get(position);
			int type = getItemViewType(position);
			ViewHolder holder = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			ViewHolder4 holder4 = null;
			ViewHolder5 holder5 = null;
			// A new row is built when there is no convertView or it has no keyed tag for this
			// position. The setTag calls below store the Integer key as the view's plain tag, not
			// under the key, and nothing in this adapter sets a keyed tag. So in this code each
			// call takes this branch and binds into the holder it has just created.
			if (convertView == null
					|| convertView.getTag(2130837619 + position) == null) {
				// Each case inflates its own layout against parent without attaching it, looks up
				// the same ids (tv_typename, tv_time, tv_content, rl_more) and fills the holder of
				// that type; only TYPE_5 also looks up tv_title_notice and iv_type.
				switch (type) {
				case TYPE_1:
					convertView = mInflater.inflate(
							R.layout.consultation_item_search, parent, false);
					holder = new ViewHolder();
					holder.tvTitle1 = (TextView) convertView
							.findViewById(R.id.tv_typename);
					holder.tvTime1 = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.tvContent1 = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.rl_more1 = (RelativeLayout) convertView
							.findViewById(R.id.rl_more);
					convertView.setTag(2130837619 + position);
					break;
				case TYPE_2:
					convertView = mInflater.inflate(
							R.layout.meeting_item_search, parent, false);
					holder2 = new ViewHolder2();
					holder2.tvTitle2 = (TextView) convertView
							.findViewById(R.id.tv_typename);
					holder2.tvTime2 = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder2.tvContent2 = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder2.rl_more2 = (RelativeLayout) convertView
							.findViewById(R.id.rl_more);
					convertView.setTag(2130837619 + position);
					break;
				case TYPE_3:
					convertView = mInflater.inflate(
							R.layout.feedback_item_search, parent, false);
					holder3 = new ViewHolder3();
					holder3.tvTitle3 = (TextView) convertView
							.findViewById(R.id.tv_typename);
					holder3.tvTime3 = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder3.tvContent3 = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder3.rl_more3 = (RelativeLayout) convertView
							.findViewById(R.id.rl_more);
					convertView.setTag(2130837619 + position);
					break;
				case TYPE_4:
					convertView = mInflater.inflate(
							R.layout.approval_item_search, parent, false);
					holder4 = new ViewHolder4();
					holder4.tvTitle4 = (TextView) convertView
							.findViewById(R.id.tv_typename);
					holder4.tvTime4 = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder4.tvContent4 = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder4.rl_more4 = (RelativeLayout) convertView
							.findViewById(R.id.rl_more);
					convertView.setTag(2130837619 + position);
					break;
				case TYPE_5:
					convertView = mInflater.inflate(
							R.layout.notice_item_search, parent, false);
					holder5 = new ViewHolder5();
					holder5.tvTitle5 = (TextView) convertView
							.findViewById(R.id.tv_typename);
					holder5.tvTime5 = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder5.tv_title_notice = (TextView) convertView
							.findViewById(R.id.tv_title_notice);
					holder5.iv_type = (ImageView) convertView
							.findViewById(R.id.iv_type);
					holder5.tvContent5 = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder5.rl_more5 = (RelativeLayout) convertView
							.findViewById(R.id.rl_more);
					convertView.setTag(2130837619 + position);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					holder = (ViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					holder3 = (ViewHolder3) convertView.getTag();
					break;
				case TYPE_4:
					holder4 = (ViewHolder4) convertView.getTag();
					break;
				case TYPE_5:
					holder5 = (ViewHolder5) convertView.getTag();
					break;
				}
			}

			// style stays null when the content is empty or lacks the key, and the plain string is
			// shown instead. Example: content "annual tax refund" with key "tax" gives fstart 7
			// and fend 10, so characters 7 to 9 turn red. Only the first occurrence is marked, and
			// an empty key matches at 0 with a zero-length span.
			SpannableStringBuilder style = null;
			String content = bean.getContent();
			if (!TextUtils.isEmpty(content)) {
				int fstart = content.indexOf(key);
				if (fstart != -1) {
					int fend = fstart + key.length();
					style = new SpannableStringBuilder(content);
					style.setSpan(new ForegroundColorSpan(Color.RED), fstart,
							fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}

			// Each case binds into the holder of its own type, so it depends on that holder having
			// been filled above. The content, name and time binding is the same in all five cases.
			switch (type) {
			case TYPE_1:
				if (style == null) {
					holder.tvContent1.setText(content);
				} else {
					holder.tvContent1.setText(style);
				}
				holder.tvTitle1.setText(bean.getTypeName());
				holder.tvTime1.setText(bean.getSub_time());
				holder.rl_more1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every row type sends the same "" and 1 to the callback, so only the
						// position tells the receiver which row was tapped.
						mCallback.onListBtnClick(v, "", position, 1);
					}
				});
				break;
			case TYPE_2:
				if (style == null) {
					holder2.tvContent2.setText(content);
				} else {
					holder2.tvContent2.setText(style);
				}

				holder2.tvTitle2.setText(bean.getTypeName());
				holder2.tvTime2.setText(bean.getSub_time());
				holder2.rl_more2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallback.onListBtnClick(v, "", position, 1);
					}
				});
				break;
			case TYPE_3:
				if (style == null) {
					holder3.tvContent3.setText(content);
				} else {
					holder3.tvContent3.setText(style);
				}
				holder3.tvTitle3.setText(bean.getTypeName());
				holder3.tvTime3.setText(bean.getSub_time());
				holder3.rl_more3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallback.onListBtnClick(v, "", position, 1);
					}
				});
				break;
			case TYPE_4:
				if (style == null) {
					holder4.tvContent4.setText(content);
				} else {
					holder4.tvContent4.setText(style);
				}
				holder4.tvTitle4.setText(bean.getTypeName());
				holder4.tvTime4.setText(bean.getSub_time());
				holder4.rl_more4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallback.onListBtnClick(v, "", position, 1);
					}
				});
				break;
			case TYPE_5:
				if (style == null) {
					holder5.tvContent5.setText(content);
				} else {
					holder5.tvContent5.setText(style);
				}
				// Only typenotice "2" changes the icon and the notice title; other values leave
				// both views as the inflated layout has them, and a null typenotice throws here.
				if (bean.getTypenotice().equals("2")) {// 税务内部通知
					holder5.iv_type.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.nashuiren));
					holder5.tv_title_notice.setText("税局内部通知");
				}

				holder5.tvTitle5.setText(bean.getTypeName());
				holder5.tvTime5.setText(bean.getSub_time());
				holder5.rl_more5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallback.onListBtnClick(v, "", position, 1);
					}
				});
				break;

			}

		}

		return convertView;
	}

	/**
	 * Each holder keeps the views found in one row layout. The five classes mirror each other
	 * field by field with a numeric suffix, and ViewHolder5 adds the notice icon and title for the
	 * TYPE_5 layout.
	 */
	class ViewHolder {

		public TextView tvFirstTitle1;
		public TextView tvTitle1;
		public TextView tvContent1;
		public TextView tvTime1;
		public RelativeLayout rl_more1;

	}

	public class ViewHolder2 {
		public TextView tvFirstTitle2;
		public TextView tvTitle2;
		public TextView tvContent2;
		public TextView tvTime2;
		public RelativeLayout rl_more2;

	}

	public class ViewHolder3 {
		public TextView tvFirstTitle3;
		public TextView tvTitle3;
		public TextView tvContent3;
		public TextView tvTime3;
		public RelativeLayout rl_more3;
	}

	public class ViewHolder4 {
		public TextView tvFirstTitle4;
		public TextView tvTitle4;
		public TextView tvContent4;
		public TextView tvTime4;
		public RelativeLayout rl_more4;

	}

	public class ViewHolder5 {
		public ImageView iv_type;
		public TextView tvFirstTitle5;
		public TextView tvTitle5;
		public TextView tvContent5;
		public TextView tvTime5;
		public RelativeLayout rl_more5;
		public TextView tv_title_notice;
	}

}
