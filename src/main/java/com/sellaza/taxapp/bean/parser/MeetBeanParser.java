/*
 * Turns a JSON array into a list with one MeetBean per element, in array order. builder creates
 * each MeetBean without copying any field from its JSON object, so only the number of elements
 * carries over. An element that is not an object raises AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.MeetBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetBeanParser extends JsonParser<MeetBean> {
	
	@Override
	public List<MeetBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		
		List<MeetBean> list = new ArrayList<MeetBean>();
		
		MeetBean meetBean = null;
				
		try {
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				meetBean = builder(jsonObject);
				list.add(meetBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
		
	}

	@Override
	public MeetBean builder(JSONObject jsonObject) throws AppException {
		MeetBean meetBean = new MeetBean();
		
		return meetBean;
	}

}
