/*
 * Converts a JSON array of notices into NoticeBean objects, one per element and in order.
 * listBuilder calls builder for every element. builder copies six string fields, reading the
 * station name from tax_station and the type from notice_type. An element that is not an object is
 * reported as AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBeanParser extends JsonParser<NoticeBean> {

	@Override
	public List<NoticeBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<NoticeBean> list = new ArrayList<NoticeBean>();

		NoticeBean noticeBean = null;

		try {
			// The array must be non-null; an empty one produces an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				noticeBean = builder(jsonObject);
				list.add(noticeBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	@Override
	public NoticeBean builder(JSONObject jsonObject) throws AppException {
		NoticeBean noticeBean = new NoticeBean();
		noticeBean.setContent(jsonObject.optString("content"));
		noticeBean.setTaxName(jsonObject.optString("tax_station"));
		noticeBean.setNotice_id(jsonObject.optString("notice_id"));
		noticeBean.setTime(jsonObject.optString("ctime"));
		noticeBean.setIsread(jsonObject.optString("isread"));
		noticeBean.setType(jsonObject.optString("notice_type"));
		return noticeBean;
	}

}
