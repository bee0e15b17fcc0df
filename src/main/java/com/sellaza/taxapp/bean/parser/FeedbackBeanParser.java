/*
 * Reads a JSON array of feedback messages into FeedbackBean objects in array order. listBuilder
 * delegates each element to builder, which copies eight string fields and takes the bean's
 * complain id from message_id. A JSONException from an element that is not an object is printed
 * and rethrown as AppException, so no partial list is returned.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackBeanParser extends JsonParser<FeedbackBean> {

	@Override
	public List<FeedbackBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<FeedbackBean> list = new ArrayList<FeedbackBean>();

		FeedbackBean feedbackBean = null;
		try {
			// Needs a non-null array; empty input gives an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				feedbackBean = builder(jsonObject);
				list.add(feedbackBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	@Override
	public FeedbackBean builder(JSONObject jsonObject) throws AppException {
		FeedbackBean feedbackBean = new FeedbackBean();
		// optString turns each absent key into an empty string.
		feedbackBean.setComplain_id(jsonObject.optString("message_id"));
		feedbackBean.setContent(jsonObject.optString("content"));
		feedbackBean.setCate_name(jsonObject.optString("cate_name"));
		feedbackBean.setCate_id(jsonObject.optString("cate_id"));
		feedbackBean.setAns_id(jsonObject.optString("ans_id"));
		feedbackBean.setAns_read(jsonObject.optString("ans_read"));
		feedbackBean.setTransimit_name(jsonObject.optString("transimit_name"));
		feedbackBean.setSub_time(jsonObject.optString("sub_time"));

		return feedbackBean;
	}

}
