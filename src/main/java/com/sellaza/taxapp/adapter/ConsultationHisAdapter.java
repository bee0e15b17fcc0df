/*
 * Reuses ConsultationAdapter unchanged for past consultations; the constructor passes its context,
 * list, callback and domain straight to the parent, so rows, avatars and unread badges behave the
 * same.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;

import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.bean.ConsultBean;

import java.util.List;

/**
 * Past consultations; the rows are those of ConsultationAdapter.
 */
public class ConsultationHisAdapter extends ConsultationAdapter {

	public ConsultationHisAdapter(Context context, List<ConsultBean> listConsultation,
			IListItemButtonClick callback, String domain) {
		super(context, listConsultation, callback, domain);
	}

}
