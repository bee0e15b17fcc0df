/*
 * Hosts a single Drawl, built from the stored pattern and the callback, and sizes it as the
 * largest square that fits the width and, when limited, the height. The square is then centred
 * inside this view.
 */
package com.sellaza.taxapp.gesture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 手势密码的容器：把九宫格（Drawl）放成一个居中的正方形。
 */
public class ContentView extends ViewGroup {
	private Drawl drawl;

	/**
	 * @param passWord the stored pattern to check against, or null/"" to set a new one
	 */
	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) {
		super(context);
		drawl = new Drawl(context, passWord, callBack);
		addView(drawl);
	}

	/**
	 * 加入到外部容器中，占满其宽度
	 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A square as wide as the parent, unless the height allows less.
		int side = width;
		// Example: width 1080 with height AT_MOST 900 gives a side of 900; with UNSPECIFIED height
		// the side stays 1080.
		if (heightMode != MeasureSpec.UNSPECIFIED && height < side) {
			side = height;
		}
		int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		drawl.measure(spec, spec);
		// This view keeps the parent's height only when it is EXACTLY; otherwise it is as tall as
		// the square.
		setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? height : side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int side = drawl.getMeasuredWidth();
		// Continuing the example above, a 1080 by 900 box places the 900 square at left 90 and top
		// 0.
		int left = (r - l - side) / 2;
		int top = (b - t - side) / 2;
		drawl.layout(left, top, left + side, top + side);
	}
}
