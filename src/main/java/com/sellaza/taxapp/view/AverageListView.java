package com.sellaza.taxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 平分高度的 ListView：每一行的高度都是列表高度（去掉内边距和分隔线）除以行数，几行正好
 * 铺满列表。没有数据或还没有高度时和普通 ListView 一样。
 */
public class AverageListView extends ListView {

	public AverageListView(Context context) {
		super(context);
	}

	public AverageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AverageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		ListAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		int rowHeight = (getHeight() - getListPaddingTop() - getListPaddingBottom()
				- getDividerHeight() * (count - 1)) / count;
		if (rowHeight <= 0) {
			return;
		}
		// The rows keep their layout params, so a row measured once at this height stays so. Rows
		// of another height get it and are laid out again, which may bring in further rows.
		for (int pass = 0; pass < count && setRowHeight(rowHeight); pass++) {
			super.layoutChildren();
		}
	}

	/**
	 * @return whether a row had another height
	 */
	private boolean setRowHeight(int rowHeight) {
		boolean changed = false;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			ViewGroup.LayoutParams p = row.getLayoutParams();
			if (p.height != rowHeight) {
				p.height = rowHeight;
				row.forceLayout();
				changed = true;
			}
		}
		return changed;
	}
}
