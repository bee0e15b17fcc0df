/*
 * Text input with a clear icon in the right compound drawable slot. init picks or draws the icon
 * and starts it hidden. The text watcher and the focus override show the icon only while the field
 * has focus and holds text. onTouchEvent clears the text when a tap lands on that slot. Hiding
 * means removing the drawable, so the touch check relies on the slot being empty while the icon is
 * hidden.
 */
package com.sellaza.taxapp.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：有焦点且有内容时右边显示删除图标（XML 的 drawableRight，没有则画一个
 * 灰色圆形的 ×），点击图标清空内容。
 */
public class ClearEditText extends EditText {
	// 删除按钮
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// EditText's own two-argument constructor keeps the editTextStyle look
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable from XML; the other slots are left as found.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mClearDrawable = new Drawable() {
				@Override
				public void draw(Canvas canvas) {
					Rect r = getBounds();
					// Example: text size 48 gives a 48×48 box, radius 24, a white stroke of 4.8
					// and cross arms reaching 9.6 from the centre each way.
					float radius = r.width() / 2f;
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.rgb(0xB4, 0xB4, 0xB4));
					canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, paint);
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(radius / 5);
					float d = radius * 0.4f;
					canvas.drawLine(r.exactCenterX() - d, r.exactCenterY() - d,
							r.exactCenterX() + d, r.exactCenterY() + d, paint);
					canvas.drawLine(r.exactCenterX() - d, r.exactCenterY() + d,
							r.exactCenterX() + d, r.exactCenterY() - d, paint);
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
			// setCompoundDrawables uses the drawable's own bounds, so the drawn icon is sized to
			// the text here, and an XML one below gets its intrinsic size if its bounds are empty.
			int size = (int) getTextSize();
			mClearDrawable.setBounds(0, 0, size, size);
		} else if (mClearDrawable.getBounds().isEmpty()) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
					mClearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole text after the change, so the setText("") in onTouchEvent hides
				// the icon as well.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 获得焦点且有内容时显示删除图标
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	/**
	 * 点在删除图标上（右边 drawable 的区域）时清空内容；setText 让 TextWatcher 都收到
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit zone is the icon plus the drawable padding: width 300, padding 10, icon 40
			// and drawable padding 8 give an x between 242 and 290.
			if (event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		// The event still goes to EditText, so focus and cursor handling run after a clear.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		// Slots 0, 1 and 3 are passed back unchanged, so a left icon such as SearchEditText's
		// survives the swap.
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null,
				drawables[3]);
	}
}
