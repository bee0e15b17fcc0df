/*
 * Fills a plain list with one row per Bean, showing its article title, content and time. Each row
 * also has a detail control that shows or hides a second text view on every tap. getView inflates
 * the row layout only when no view is recycled, keeps the found views in a ViewHolder tag, and
 * attaches a new Click bound to that row's detail view on every bind.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.Bean;

import java.util.List;

public class FeedbackDetailRecordAdapter extends BaseAdapter {

    private List<Bean> listBean;

    private Context context;

    private LayoutInflater inflater;

    public FeedbackDetailRecordAdapter(Context context, List<Bean> listBean) {

        this.context = context;
        this.listBean = listBean;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes straight from listBean, so the list must not be null.
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item or id: getItemAtPosition on the list gets null from here, and every
        // id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_detail_record_item, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content1 = (TextView) convertView.findViewById(R.id.tv_content1);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.tv_detail_content = (TextView) convertView.findViewById(R.id.tv_detail_content);
            viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Bean bean = listBean.get(position);
        viewHolder.tv_title.setText(bean.getArticleTitle());
        viewHolder.tv_content1.setText(bean.getContent());
        viewHolder.tv_time.setText(bean.getTime());
        // A new listener on every bind ties the tap to the detail view inside this row's own
        // layout.
        viewHolder.tv_detail.setOnClickListener(new Click(viewHolder.tv_detail_content));
        return convertView;
    }

    class ViewHolder {
        private TextView tv_title;

        private ImageView iv_type;

        private TextView tv_content1;

        private TextView tv_time;

        private TextView tv_detail;

        private TextView tv_detail_content;
    }

    class Click implements View.OnClickListener {

        private TextView tv_detail_content;

        public Click(TextView tv_detail_content) {
            this.tv_detail_content = tv_detail_content;
        }

        @Override
        public void onClick(View view) {
            // isShown is false when this view or any ancestor is not visible, so the tap then
            // makes it VISIBLE; GONE on the other path also gives up its space.
            if (!tv_detail_content.isShown()) {
                tv_detail_content.setVisibility(View.VISIBLE);
            } else {
                tv_detail_content.setVisibility(View.GONE);
            }
        }

    }
}
