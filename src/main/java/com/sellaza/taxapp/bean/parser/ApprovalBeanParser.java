/*
 * Turns a JSON array of approval records into ApprovalBean objects, one per element and in array
 * order. listBuilder hands each element to builder, which copies six values as strings and reads
 * the time from sub_time. An element that is not a JSON object stops the whole list with an
 * AppException.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.ApprovalBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalBeanParser extends JsonParser<ApprovalBean> {
	
	@Override
	public List<ApprovalBean> listBuilder(JSONArray jsonArray) throws AppException {
		List<ApprovalBean> list = new ArrayList<ApprovalBean>();
		ApprovalBean approvalBean = null;
		try {
			// jsonArray must be non-null, since length() is called on it directly; an empty array
			// gives an empty list.
			for(int i=0; i<jsonArray.length();i++) {
			    JSONObject jsonObject = jsonArray.getJSONObject(i);
			    approvalBean = builder(jsonObject);
			    list.add(approvalBean);
			}
		} catch(JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	@Override
	public ApprovalBean builder(JSONObject jsonObject) throws AppException {
		ApprovalBean approvalBean = new ApprovalBean();
		// optString returns an empty string for an absent key, so a partial record still produces
		// a bean.
		approvalBean.setAudit_id(jsonObject.optString("audit_id"));
		approvalBean.setSend_name(jsonObject.optString("send_name"));
		approvalBean.setTaxpayer_name(jsonObject.optString("taxpayer_name"));
		approvalBean.setTaxpayer_code(jsonObject.optString("taxpayer_code"));
		approvalBean.setTaxstation_name(jsonObject.optString("taxstation_name"));
		approvalBean.setTime(jsonObject.optString("sub_time"));
		return approvalBean;
	}

}
