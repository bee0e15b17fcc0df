/*
 * Shows a pattern string as a small 3 by 3 preview. setPath stores the string and triggers a
 * repaint. onDraw fills each dot whose digit '1' to '9' appears in it and outlines the rest.
 */
package com.sellaza.taxapp.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的小预览：九个小圆点，画过的点（"1".."9"，见 Drawl）填充显示。
 */
public class LockIndicator extends View {
	private String path = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockIndicator(Context context) {
		super(context);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示画过的点；null 或 "" 清空
	 */
	public void setPath(String path) {
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认 36dp 见方
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The cell comes from the smaller of the padded width and height, but the grid is centred
		// in the whole view: for 100 by 60 with no padding, cell 20, left 20, top 0.
		float cell = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
		float left = (getWidth() - cell * 3) / 2;
		float top = (getHeight() - cell * 3) / 2;
		float radius = cell * 0.3f;
		paint.setStrokeWidth(radius / 4);
		for (int i = 0; i < 9; i++) {
			// Only whether a digit is present matters, so the order of drawing and any characters
			// other than '1' to '9' are ignored.
			boolean selected = path.indexOf((char) ('1' + i)) != -1;
			paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(selected ? Color.rgb(0x3D, 0x9B, 0xE9) : Color.rgb(0xB4, 0xB4, 0xB4));
			canvas.drawCircle(left + (i % 3 + 0.5f) * cell, top + (i / 3 + 0.5f) * cell,
					radius, paint);
		}
	}
}
