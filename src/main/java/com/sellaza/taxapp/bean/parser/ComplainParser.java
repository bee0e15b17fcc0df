/*
 * Converts a JSON array of complaint messages into ComplainBean objects, one per element and in
 * array order. listBuilder feeds every element to builder, which fills seven string fields and
 * takes the bean's complain id from message_id. Any JSONException raised while reading elements is
 * printed and rethrown as AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.ComplainBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainParser extends JsonParser<ComplainBean> {
	
	@Override
	public List<ComplainBean> listBuilder(JSONArray jsonArray)
			throws AppException {

		List<ComplainBean> complainBeanList = new ArrayList<ComplainBean>();

		ComplainBean complainBean = null;

		try {
			// Requires a non-null array; an empty array yields an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				complainBean = builder(jsonObject);
				complainBeanList.add(complainBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}

		return complainBeanList;

	}

	@Override
	public ComplainBean builder(JSONObject jsonObject) throws AppException {

		ComplainBean complainBean = new ComplainBean();
		// optString gives an empty string for any absent key.
		complainBean.setComplain_id(jsonObject.optString("message_id"));
		complainBean.setAns_id(jsonObject.optString("ans_id"));
		complainBean.setCate_id(jsonObject.optString("cate_id"));
		complainBean.setAns_read(jsonObject.optString("ans_read"));
		complainBean.setContent(jsonObject.optString("content"));
		complainBean.setSub_time(jsonObject.optString("sub_time"));
		complainBean.setCate_name(jsonObject.optString("cate_name"));

		return complainBean;

	}
}
