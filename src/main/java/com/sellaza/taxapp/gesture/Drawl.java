/*
 * Turns touches into a gesture pattern. ACTION_DOWN starts a drawing, and each down or move event
 * joins the point whose circle the finger is in. ACTION_UP hands the joined points to finishDraw,
 * which compares them with passWord and calls back. A wrong drawing stays red for 500 ms before
 * clearRunnable clears it. onDraw repaints everything from path, drawing, error and the last touch
 * position.
 */
package com.sellaza.taxapp.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势密码的九宫格：画出九个点，跟随手指把点连成线。
 * A pattern is the point numbers "1".."9" (row by row) in the order they were joined, each once,
 * e.g. "12369".
 */
public class Drawl extends View {
	// 最少连接的点数
	private static final int MIN_POINTS = 4;
	private static final int COLOR_NORMAL = Color.rgb(0xC8, 0xC8, 0xC8);
	private static final int COLOR_SELECTED = Color.rgb(0x3D, 0x9B, 0xE9);
	private static final int COLOR_ERROR = Color.rgb(0xE8, 0x4C, 0x3D);

	/**
	 * The pattern to compare the next drawing with; null or "" means the next drawing is a first
	 * one.
	 */
	private String passWord;
	private GestureCallBack callBack;
	// 已连接的点，按连接顺序
	private StringBuilder path = new StringBuilder();
	/**
	 * Last touch position, used both to find the point under the finger and as the loose end of
	 * the line being drawn.
	 */
	private float moveX, moveY;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; only then is the line to the finger
	 * painted.
	 */
	private boolean drawing;
	/**
	 * True while a refused drawing is shown in red; clear resets it.
	 */
	private boolean error;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Posted after a refused drawing; ACTION_DOWN removes it so that a pending clear cannot wipe a
	 * drawing that has just started.
	 */
	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	Drawl(Context context, String passWord, GestureCallBack callBack) {
		super(context);
		this.passWord = passWord;
		this.callBack = callBack;
	}

	/**
	 * 手势密码的回调
	 */
	public interface GestureCallBack {
		/** The drawing equals the pattern held. */
		void checkedSuccess(String password);

		/** The drawing differs from the pattern held. */
		void checkedFail(String password);

		/** A first drawing of 4 or more points, now held for the confirmation. */
		void fisrt(String password);

		/** A new point was joined. */
		void drawing(String password);

		/** Fewer than 4 points were joined. */
		void minlen(String password);
	}

	/**
	 * The end of a drawing (called by the touch handler with the points joined). Fewer than 4
	 * points are refused; with no pattern held the drawing is held and reported as the first;
	 * otherwise it is compared, and after a match the pattern is dropped so that the next drawing
	 * is a first one again (the change screen draws the new pattern twice after the old one).
	 * 
	 * @return false when the drawing is shown as wrong
	 */
	boolean finishDraw(String pattern) {
		// Example: "123" has 3 points, fewer than 4, so minlen is called and the drawing turns red
		// whatever pattern is held.
		if (pattern.length() < MIN_POINTS) {
			callBack.minlen(pattern);
			return false;
		}
		if (TextUtils.isEmpty(passWord)) {
			passWord = pattern;
			callBack.fisrt(pattern);
			return true;
		}
		// Example: with "12369" held, drawing "12369" succeeds, while "12396" calls checkedFail
		// and turns red.
		if (passWord.equals(pattern)) {
			passWord = null;
			callBack.checkedSuccess(pattern);
			return true;
		}
		callBack.checkedFail(pattern);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch drops any red drawing still waiting for its delayed clear.
			removeCallbacks(clearRunnable);
			clear();
			drawing = true;
			joinPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			joinPoint();
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			// A touch that joined no point is no drawing.
			if (path.length() > 0) {
				// An accepted drawing vanishes at once; a refused one is kept in red so the user
				// can see it.
				if (finishDraw(path.toString())) {
					clear();
				} else {
					// 错误时红色显示一会儿再清除
					error = true;
					postDelayed(clearRunnable, 500);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			clear();
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Joins the point under the finger, if any and not joined yet.
	 */
	private void joinPoint() {
		// Example: width 900 gives a cell of 300; a touch at (450, 480) falls in column 1, row 1,
		// 30 px from the centre (450, 450) and inside the 90 px radius, so point '5' is joined.
		float cell = getWidth() / 3f;
		// Before layout the width is 0, and dividing by a zero cell would give nonsense columns.
		if (cell <= 0) {
			return;
		}
		int col = (int) (moveX / cell);
		int row = (int) (moveY / cell);
		if (col < 0 || col > 2 || row < 0 || row > 2) {
			return;
		}
		float dx = moveX - (col + 0.5f) * cell;
		float dy = moveY - (row + 0.5f) * cell;
		float radius = cell * 0.3f;
		// Numbering is row by row, so row 2, column 0 gives '7'.
		char number = (char) ('1' + row * 3 + col);
		if (dx * dx + dy * dy <= radius * radius
				&& path.indexOf(String.valueOf(number)) == -1) {
			path.append(number);
			callBack.drawing(path.toString());
		}
	}

	private void clear() {
		path.setLength(0);
		error = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 3f;
		float radius = cell * 0.3f;
		int color = error ? COLOR_ERROR : COLOR_SELECTED;
		paint.setStrokeWidth(radius / 8);
		// 点与点之间的连线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		// Lines join the points in the order they were drawn, so "1235" and "5321" show the same
		// dots but different paths.
		for (int i = 1; i < path.length(); i++) {
			canvas.drawLine(centreX(path.charAt(i - 1), cell), centreY(path.charAt(i - 1), cell),
					centreX(path.charAt(i), cell), centreY(path.charAt(i), cell), paint);
		}
		// The loose line from the last joined point to the finger is shown only during a drawing.
		if (drawing && path.length() > 0) {
			char last = path.charAt(path.length() - 1);
			canvas.drawLine(centreX(last, cell), centreY(last, cell), moveX, moveY, paint);
		}
		// 九个点
		for (char number = '1'; number <= '9'; number++) {
			boolean selected = path.indexOf(String.valueOf(number)) != -1;
			float x = centreX(number, cell);
			float y = centreY(number, cell);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(selected ? color : COLOR_NORMAL);
			canvas.drawCircle(x, y, radius, paint);
			if (selected) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, radius / 3, paint);
			}
		}
	}

	private float centreX(char number, float cell) {
		// Example: '6' is index 5, giving column 5 % 3 = 2 and row 5 / 3 = 1.
		return ((number - '1') % 3 + 0.5f) * cell;
	}

	private float centreY(char number, float cell) {
		return ((number - '1') / 3 + 0.5f) * cell;
	}
}
