/*
 * Maps a JSON array of chat messages onto ChatMsgBean objects in array order. listBuilder
 * delegates each element to builder, which copies five fields as strings. An element that is not
 * an object makes listBuilder print the stack trace and throw AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.ChatMsgBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgParser extends JsonParser<ChatMsgBean> {
	
	@Override
	public List<ChatMsgBean> listBuilder(JSONArray jsonArray) throws AppException {
		
		List<ChatMsgBean> chatMsgBeanList = new ArrayList<ChatMsgBean>();
		
		ChatMsgBean chatMsgBean = null;
		
		try {
			// The array must be non-null; an empty one returns an empty list.
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				chatMsgBean = builder(jsonObject);
				chatMsgBeanList.add(chatMsgBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return chatMsgBeanList;
		
	}

	@Override
	public ChatMsgBean builder(JSONObject jsonObject) throws AppException {
		
		ChatMsgBean chatMsgBean = new ChatMsgBean();
		// Absent keys become empty strings through optString.
		chatMsgBean.setUserId(jsonObject.optString("user_id"));
		chatMsgBean.setTaxId(jsonObject.optString("tax_id"));
		chatMsgBean.setQuestionId(jsonObject.optString("question_id"));
		chatMsgBean.setContent(jsonObject.optString("content"));
		chatMsgBean.setDate(jsonObject.optString("ctime"));
		return chatMsgBean;
		
	}

}
