/*
 * Pairs an untyped parent with an initially empty, mutable list of adapter tree nodes.
 */
package com.sellaza.taxapp.bean;

import com.sellaza.taxapp.adapter.DoubleExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThreeBean {
	public Object parent;
    public List<DoubleExpandableAdapter.TreeNode> addressbookBeanListThree = new ArrayList<DoubleExpandableAdapter.TreeNode>();
}
