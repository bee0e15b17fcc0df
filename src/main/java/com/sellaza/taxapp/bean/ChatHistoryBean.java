/*
 * One consultation message made of several content parts, passed between components as a
 * Parcelable. writeToParcel writes the four strings and then the parts list, and the private
 * Parcel constructor reads them back in the same order through CREATOR. ChatContent does the same
 * with its three strings. Both sides must keep one order, because a Parcel is read by position.
 */
package com.sellaza.taxapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询的一条消息记录，内容分多段（文字、图片、语音）。轮询服务用广播传递，所以是Parcelable
 */
public class ChatHistoryBean implements Parcelable {

	private String questionId;//消息id
	private String questionFlag;//1：纳税人的提问，0：税务人员的回复
	private String date;
	private String userId;
	/**
	 * Starts as an empty list so readTypedList has a list to fill when unparcelling.
	 * getContentList returns this same list, so changes made through it change the message.
	 */
	private List<ChatContent> contentList = new ArrayList<ChatContent>();

	public ChatHistoryBean() {
	}

	private ChatHistoryBean(Parcel in) {
		questionId = in.readString();
		questionFlag = in.readString();
		date = in.readString();
		userId = in.readString();
		// Must stay last and in step with writeToParcel: the parts are read with
		// ChatContent.CREATOR only after the four strings.
		in.readTypedList(contentList, ChatContent.CREATOR);
	}

	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public void setQuestionFlag(String questionFlag) {
		this.questionFlag = questionFlag;
	}
	/**
	 * 纳税人的提问显示在左边
	 */
	public boolean isQuestion() {
		// Only "1" counts as a question; "0", null or anything else is treated as a reply.
		return "1".equals(questionFlag);
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public List<ChatContent> getContentList() {
		return contentList;
	}
	public void setContentList(List<ChatContent> contentList) {
		this.contentList = contentList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(questionId);
		dest.writeString(questionFlag);
		dest.writeString(date);
		dest.writeString(userId);
		dest.writeTypedList(contentList);
	}

	public static final Parcelable.Creator<ChatHistoryBean> CREATOR = new Parcelable.Creator<ChatHistoryBean>() {
		@Override
		public ChatHistoryBean createFromParcel(Parcel in) {
			return new ChatHistoryBean(in);
		}

		@Override
		public ChatHistoryBean[] newArray(int size) {
			return new ChatHistoryBean[size];
		}
	};

	/**
	 * 消息的一段内容
	 */
	public static class ChatContent implements Parcelable {

		private String content;//文字，或图片、语音的路径
		private String type;//1：文字，2：图片，3：语音
		private String voiceTime;//语音时长

		public ChatContent() {
		}

		/**
		 * Reads content, type and voiceTime in the same order that writeToParcel writes them.
		 */
		private ChatContent(Parcel in) {
			content = in.readString();
			type = in.readString();
			voiceTime = in.readString();
		}

		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getVoiceTime() {
			return voiceTime;
		}
		public void setVoiceTime(String voiceTime) {
			this.voiceTime = voiceTime;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(content);
			dest.writeString(type);
			dest.writeString(voiceTime);
		}

		public static final Parcelable.Creator<ChatContent> CREATOR = new Parcelable.Creator<ChatContent>() {
			@Override
			public ChatContent createFromParcel(Parcel in) {
				return new ChatContent(in);
			}

			@Override
			public ChatContent[] newArray(int size) {
				return new ChatContent[size];
			}
		};
	}
}
