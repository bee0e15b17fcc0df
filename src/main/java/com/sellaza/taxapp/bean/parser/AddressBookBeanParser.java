/*
 * Implements the JsonParser contract for GroupBean without reading any JSON: listBuilder hands
 * back a new empty list whatever the array holds, and builder hands back a GroupBean with nothing
 * set.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookBeanParser extends JsonParser<GroupBean> {
	
	@Override
	public List<GroupBean> listBuilder(JSONArray jsonArray) throws AppException {
		
		List<GroupBean> list = new ArrayList<GroupBean>();
		
		return list;
	}

	@Override
	public GroupBean builder(JSONObject jsonObject) throws AppException {
		
		GroupBean addressBookBean = new GroupBean();
		
		return addressBookBean;
	}

}
