/*
 * Adds no behaviour of its own to FeedbackDetailRecordAdapter; the constructor only passes the
 * context and the Bean list up to it.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;

import com.sellaza.taxapp.bean.Bean;

import java.util.List;

/**
 * 会议历史. The rows are the record rows of FeedbackDetailRecordAdapter, whose detail text opens
 * and closes on a tap.
 */
public class MeettingHistoryAdapter extends FeedbackDetailRecordAdapter {

	public MeettingHistoryAdapter(Context context, List<Bean> listBean) {
		super(context, listBean);
	}

}
