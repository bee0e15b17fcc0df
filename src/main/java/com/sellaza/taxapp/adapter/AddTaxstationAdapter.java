/*
 * Lists ChildBean entries by name with a check box per row, and loads no images. The checked state
 * is held on each bean: binding copies it into the check box, and a click toggles the bean and
 * redraws the list.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.bean.ChildBean;

import java.util.HashMap;
import java.util.List;

public class AddTaxstationAdapter extends BaseAdapter {
	private Context context;
	private List<ChildBean> listTaxpayerBean;
	private static HashMap<Integer, Boolean> isSelected;
	public AddTaxstationAdapter(Context context,
			List<ChildBean> listAddressbookBean) {
		this.listTaxpayerBean = listAddressbookBean;
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return listTaxpayerBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listTaxpayerBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up only when a row is inflated, then cached in the tag's ViewHolder for
		// reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addtaxpayer_child, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_child_text);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(listTaxpayerBean.get(position).getName());
		// Setting the tick from the bean on every bind keeps recycled rows from showing another
		// entry's state.
		viewHolder.checkBox.setChecked(listTaxpayerBean.get(position)
				.isChecked());
		viewHolder.checkBox.setOnClickListener(new chcekBoxClick(position));
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;
		private CheckBox checkBox;
	}
	
	/**
	 * Holds only a position and fetches the bean when clicked, so the toggle acts on whatever
	 * entry sits at that index in the list at that moment.
	 */
	class chcekBoxClick implements View.OnClickListener {
		private int childPosition;

		public chcekBoxClick(int childPosition) {
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			ChildBean taxpayerBean = listTaxpayerBean.get(childPosition);
			taxpayerBean.changeChecked();
			notifyDataSetChanged();
		}
	}
}
