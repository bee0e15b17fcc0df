/*
 * Pairs an untyped parent with an initially empty list of untyped entries.
 */
package com.sellaza.taxapp.bean;

import java.util.ArrayList;
import java.util.List;

public class TwoBean {
	public Object parent;
    public List<Object> addressbookBeanListTwo = new ArrayList<Object>();
}
