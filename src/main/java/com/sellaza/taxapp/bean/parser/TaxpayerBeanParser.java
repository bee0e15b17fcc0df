/*
 * Maps a JSON array of users into TaxpayerBean objects in array order. listBuilder passes each
 * element to builder, which keeps only user_name and user_id, as strings. An element that is not
 * an object makes listBuilder print the stack trace and throw AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.TaxpayerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxpayerBeanParser extends JsonParser<TaxpayerBean> {

	@Override
	public List<TaxpayerBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<TaxpayerBean> list = new ArrayList<TaxpayerBean>();
		
		TaxpayerBean taxpayerBean = null;
		
		try {
			
			// Requires a non-null array; an empty array returns an empty list.
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				taxpayerBean = builder(jsonObject);
				list.add(taxpayerBean);
			}
		
		} catch(JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		
		return list;
	}

	@Override
	public TaxpayerBean builder(JSONObject jsonObject) throws AppException {
		TaxpayerBean taxpayerBean = new TaxpayerBean();
		taxpayerBean.setName(jsonObject.optString("user_name"));
		taxpayerBean.setUser_id(jsonObject.optString("user_id"));
		return taxpayerBean;
	}

}
