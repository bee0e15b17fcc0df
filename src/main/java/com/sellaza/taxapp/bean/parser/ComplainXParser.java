/*
 * Fills the same ComplainBean type as ComplainParser, but from a record with different keys: the
 * id comes from complaint_report_id, the read flag from is_read and the reply flag from is_repaly,
 * while ans_id is left unset. listBuilder runs builder over each element in order and wraps any
 * JSONException in AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.ComplainBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainXParser extends JsonParser<ComplainBean> {

	@Override
	public List<ComplainBean> listBuilder(JSONArray jsonArray)
			throws AppException {

		List<ComplainBean> complainBeanList = new ArrayList<ComplainBean>();

		ComplainBean complainBean = null;

		try {
			// jsonArray must be non-null; an empty array gives an empty list.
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
		// optString yields an empty string for an absent key, so builder does not fail on a
		// partial record.
		complainBean.setComplain_id(jsonObject
				.optString("complaint_report_id"));
		complainBean.setCate_id(jsonObject.optString("cate_id"));
		complainBean.setAns_read(jsonObject.optString("is_read"));
		complainBean.setContent(jsonObject.optString("content"));
		complainBean.setSub_time(jsonObject.optString("sub_time"));
		complainBean.setCate_name(jsonObject.optString("cate_name"));
		complainBean.setIsreply(jsonObject.optString("is_repaly"));

		return complainBean;

	}

}
