/*
 * Builds ChatHistoryBean objects from a JSON array of chat messages, and each message carries its
 * own nested array of content items. listBuilder passes each element to builder, which copies the
 * message-level strings and then calls contentListBuilder, which uses contentBuilder for each
 * item. Both lists keep the JSON order. Any element that is not a JSON object ends parsing with an
 * AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.ChatHistoryBean;
import com.sellaza.taxapp.bean.ChatHistoryBean.ChatContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryParser extends JsonParser<ChatHistoryBean> {
	
	@Override
	public List<ChatHistoryBean> listBuilder(JSONArray jsonArray)
			throws AppException {

		List<ChatHistoryBean> list = new ArrayList<ChatHistoryBean>();

		ChatHistoryBean chatHistoryBean = null;

		try {
			// The outer array must be non-null; an empty one yields an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				chatHistoryBean = builder(jsonObject);
				list.add(chatHistoryBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;

	}

	@Override
	public ChatHistoryBean builder(JSONObject jsonObject) throws AppException {

		ChatHistoryBean chatHistoryBean = new ChatHistoryBean();
		
		chatHistoryBean.setQuestionId(jsonObject.optString("message_id"));
		chatHistoryBean.setQuestionFlag(jsonObject.optString("is_question"));
		chatHistoryBean.setDate(jsonObject.optString("ctime"));
		chatHistoryBean.setUserId(jsonObject.optString("user_id"));
		
		// Without a content_list array optJSONArray returns null, and the record has no contents.
		JSONArray jsonArray = jsonObject.optJSONArray("content_list");
		List<ChatContent> contentList = contentListBuilder(jsonArray);
		chatHistoryBean.setContentList(contentList);

		return chatHistoryBean;

	}
	
	/**
	 * Returns an empty, non-null list when jsonArray is null or empty, because the null test sits
	 * in the loop condition. getJSONObject throws JSONException for a non-object item, and that
	 * exception is rethrown as AppException.
	 */
	private List<ChatContent> contentListBuilder(JSONArray jsonArray) throws AppException {
		List<ChatContent> contentList = new ArrayList<ChatContent>();
		try {
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ChatContent chatContent = contentBuilder(jsonObject);
				contentList.add(chatContent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}		
		return contentList;
	}
	
	private ChatContent contentBuilder(JSONObject jsonObject) throws AppException {
		ChatContent chatContent = new ChatContent();
		
		chatContent.setContent(jsonObject.optString("content"));
		chatContent.setType(jsonObject.optString("type"));
		// Adds two single quotes after the duration text. For example, a voice_time of 5 becomes
		// 5'' and a missing key becomes just ''.
		chatContent.setVoiceTime(jsonObject.optString("voice_time") + "''");
		
		return chatContent;
	}

}
