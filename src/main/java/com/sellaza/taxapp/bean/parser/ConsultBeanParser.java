/*
 * Builds ConsultBean objects from a JSON array of consultation records and keeps the array order.
 * listBuilder calls builder for each element. builder copies seven values as strings, mapping
 * user_name to the sender name, user_icon to the picture and unread_num to the unread count. An
 * element that is not an object aborts the list with an AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.ConsultBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultBeanParser extends JsonParser<ConsultBean> {
	
	@Override
	public List<ConsultBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		
		List<ConsultBean> list = new ArrayList<ConsultBean>();
		
		ConsultBean consultBean = null;
		
		try {
			// The array must be non-null; an empty array returns an empty list.
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				consultBean = builder(jsonObject);
				list.add(consultBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		
		return list;
		
	}

	@Override
	public ConsultBean builder(JSONObject jsonObject) throws AppException {
		
		ConsultBean consultBean = new ConsultBean();
		consultBean.setConsult_id(jsonObject.optString("consult_id"));
		consultBean.setSend_name(jsonObject.optString("user_name"));
		consultBean.setContent(jsonObject.optString("content"));
		consultBean.setIsreply(jsonObject.optString("isreply"));
		consultBean.setSub_time(jsonObject.optString("sub_time"));
		consultBean.setPic(jsonObject.optString("user_icon"));
		consultBean.setUnreadcount(jsonObject.optString("unread_num"));
		
		return consultBean;
	}

}
