/*
 * Adds a drawn magnifier on the left of a ClearEditText. The superclass constructor has already
 * run ClearEditText's init, so this init only fills the left slot. It passes the other three slots
 * through, which keeps the clear icon handling intact.
 */
package com.sellaza.taxapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sellaza.taxapp.search.ClearEditText;

/**
 * 搜索框：左边一个放大镜图标（XML 的 drawableLeft，没有则画一个），右边和 ClearEditText 一样
 * 可以一键清空。
 */
public class SearchEditText extends ClearEditText {

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables[0] != null) {
			// An XML drawableLeft wins, and nothing is drawn.
			return;
		}
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 放大镜
		Drawable search = new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				Rect r = getBounds();
				float size = r.width();
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(0x99, 0x99, 0x99));
				paint.setStrokeWidth(size / 9);
				// Example: text size 45 gives a stroke of 5, a lens of radius 13.5 centred 18.9 in
				// from the top-left, and a handle from 28.8 to 41.4 on both axes.
				canvas.drawCircle(r.left + size * 0.42f, r.top + size * 0.42f, size * 0.3f, paint);
				canvas.drawLine(r.left + size * 0.64f, r.top + size * 0.64f,
						r.left + size * 0.92f, r.top + size * 0.92f, paint);
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		};
		int size = (int) getTextSize();
		search.setBounds(0, 0, size, size);
		setCompoundDrawables(search, drawables[1], drawables[2], drawables[3]);
		// Zero counts as unset here; text size 45 then gets 15 pixels between icon and text.
		if (getCompoundDrawablePadding() == 0) {
			setCompoundDrawablePadding(size / 3);
		}
	}
}
