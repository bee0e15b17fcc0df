package com.sellaza.taxapp.view.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 热门搜索词的流式布局，排列方式同 com.sellaza.taxapp.view.FlowLayout。
 */
public class FlowLayout extends com.sellaza.taxapp.view.FlowLayout {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
