/*
 * Contract shared by the bean parsers: builder maps one JSON object to a bean, and listBuilder
 * maps a whole array.
 */
package com.sellaza.taxapp.bean.parser;

import com.sellaza.taxapp.AppException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonParser<T> {
	
    public abstract List<T> listBuilder(JSONArray jsonArray) throws AppException;
    
    public abstract T builder(JSONObject jsonObject) throws AppException;
    
}
