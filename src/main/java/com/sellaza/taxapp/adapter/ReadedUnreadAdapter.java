package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.Bean;

import java.util.List;

/**
 * Rows are grouped by tax name, and only the previous row is compared. The list must keep equal
 * tax names adjacent, or a name gets a header more than once.
 */
public class ReadedUnreadAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Bean> listBean;
	
	public ReadedUnreadAdapter(Context context ,  List<Bean> listBean){
		this.context = context;
		this.listBean = listBean;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listBean.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.readed_unread_item, null);
			viewHolder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
			viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			viewHolder.tv_tax_name = (TextView) convertView.findViewById(R.id.tv_tax_name);
			viewHolder.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
			viewHolder.iv_head =(ImageView)convertView.findViewById(R.id.iv_head);
			viewHolder.iv_sendmessage =(ImageView)convertView.findViewById(R.id.iv_sendmessage);
			viewHolder.iv_telephone =(ImageView)convertView.findViewById(R.id.iv_telephone);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The first row always shows the header block and line, but hides tv_label.
		if(position==0){
			viewHolder.rl.setVisibility(View.VISIBLE);
			viewHolder.tv_label.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.VISIBLE);
		}else if(listBean.get(position).getTaxName().equals(listBean.get(position-1).getTaxName())){
				viewHolder.rl.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.GONE);
				viewHolder.tv_label.setVisibility(View.GONE);
		}else{
			viewHolder.tv_label.setVisibility(View.VISIBLE);
			viewHolder.rl.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		
		viewHolder.tv_tax_name.setText(listBean.get(position).getTaxName());
		viewHolder.tv_name.setText(listBean.get(position).getName());
		
		return convertView;
	}
	
	class ViewHolder {
		private RelativeLayout rl;
		private TextView tv_label;
		private TextView tv_tax_name;
		private TextView tv_name;
		private ImageView iv_sendmessage;
		private ImageView iv_telephone;
		private ImageView iv_head;
		private ImageView line;
	
	}
	
	
}
