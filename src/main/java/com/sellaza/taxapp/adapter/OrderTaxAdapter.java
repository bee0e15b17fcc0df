package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.OrderBean;

import java.util.List;

/**
 * Each row shows only the tax name of the OrderBean at its position.
 */
public class OrderTaxAdapter extends BaseAdapter {
	private LayoutInflater layout;
	private Context context;
	private List<OrderBean> orderBeanList;
	
	public OrderTaxAdapter(Context context ,  List<OrderBean> orderBeanList ){
		this.context =  context;
		this.orderBeanList = orderBeanList;
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orderBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem is null and getItemId is 0 for every row, so callers must read orderBeanList
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The ViewHolder is kept in the tag, so recycled rows skip the view lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = layout.inflate(R.layout.order_tax_item, null);
			viewHolder.tv_tax = (TextView) convertView.findViewById(R.id.tv_tax);
			viewHolder.iv_state =(ImageView)convertView.findViewById(R.id.iv_state);
			viewHolder.etax_list_line = (ImageView) convertView.findViewById(R.id.etax_list_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_tax.setText(orderBeanList.get(position).getTax_name());

		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_tax;
		private ImageView iv_state;
		private ImageView etax_list_line;
	}
	
	
}
