/*
 * Adds nothing to FeedbackDetailRecordAdapter; the constructor hands the context and the Bean list
 * straight to the parent.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;

import com.sellaza.taxapp.bean.Bean;

import java.util.List;

/**
 * 通知历史. The rows are the record rows of FeedbackDetailRecordAdapter, whose detail text opens
 * and closes on a tap.
 */
public class MessageHistoryAdapter extends FeedbackDetailRecordAdapter {

	public MessageHistoryAdapter(Context context, List<Bean> listBean) {
		super(context, listBean);
	}

}
