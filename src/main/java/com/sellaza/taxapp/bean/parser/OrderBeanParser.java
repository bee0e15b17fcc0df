/*
 * Builds OrderBean objects from a JSON array of tax station entries and keeps the array order.
 * listBuilder hands each element to builder, which copies four values as strings and reads the
 * station id and name from taxstation_id and taxstation_name. A JSONException raised while reading
 * elements is printed and rethrown as AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBeanParser extends JsonParser<OrderBean> {
	
	@Override
	public List<OrderBean> listBuilder(JSONArray jsonArray) throws AppException {
		List<OrderBean> list = new ArrayList<OrderBean>();
		OrderBean orderBean = null;
		try {
			// jsonArray must be non-null; an empty one gives an empty list.
			for(int i=0; i<jsonArray.length();i++) {
			    JSONObject jsonObject = jsonArray.getJSONObject(i);
			    orderBean = builder(jsonObject);
			    list.add(orderBean);
			}
		} catch(JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	@Override
	public OrderBean builder(JSONObject jsonObject) throws AppException {
		OrderBean orderBean = new OrderBean();
		orderBean.setId(jsonObject.optString("id"));
		orderBean.setTax_id(jsonObject.optString("taxstation_id"));
		orderBean.setTax_name(jsonObject.optString("taxstation_name"));
		orderBean.setTaxstation_code(jsonObject.optString("taxstation_code"));
		return orderBean;
	}
	
}
