/*
 * Custom vertical picker view that draws the adapter's items around a current one. Touch goes to a
 * GestureDetector. Drags call doScroll, which shifts scrollingOffset and moves currentItem each
 * time a full item height is crossed. Flings run the Scroller, and computeScroll feeds its
 * positions back into doScroll. When a drag ends without a fling, or a fling finishes, justify
 * scrolls the remaining offset to the nearest item. setCurrentItem is the one place where
 * currentItem changes and listeners are notified.
 */
package com.sellaza.taxapp.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view: a vertical wheel of the adapter's items, the one in the middle is the
 * current item. It scrolls with the finger, flings and stops on an item; the label is drawn
 * beside the current item.
 */
public class WheelView extends View {
	/** Visible items count */
	private static final int VISIBLE_ITEMS = 5;
	/** Scrolling duration of the stop on an item */
	private static final int SCROLLING_DURATION = 400;
	private static final int CURRENT_TEXT_COLOR = Color.BLACK;
	private static final int ITEMS_TEXT_COLOR = Color.rgb(0x99, 0x99, 0x99);
	private static final int LINE_COLOR = Color.rgb(0xCC, 0xCC, 0xCC);

	/** Text size (px); callers set it after setup, it is read when measuring and drawing */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	/**
	 * Index into the adapter; while there are items, setAdapter and setCurrentItem keep it within
	 * 0 to count − 1.
	 */
	private int currentItem;
	private boolean isCyclic;
	private String label;

	/** Distance the items are moved from their place, less than an item height */
	private int scrollingOffset;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * The last Scroller Y already applied. computeScroll passes only the change since then to
	 * doScroll, so this is reset to the scroller's start whenever a new scroll begins.
	 */
	private int lastScrollY;
	/** The scroller moves to the nearest item (else it flings) */
	private boolean justifying;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		// Converts 16 sp to px with the scaled density; for example, a scaledDensity of 3 gives 48
		// px text and a 96 px item height.
		TEXT_SIZE = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity);
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long press is off so a held finger keeps producing scroll events.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * Sets the items; the current item is kept, or moved to the last item when there are fewer.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// With count 0, currentItem becomes 0; for example, currentItem 30 with a new 28-item
		// adapter becomes 27. No listener is told about this change.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		// requestLayout is needed because the measured width depends on the adapter's maximum
		// length.
		requestLayout();
		invalidate();
	}

	/**
	 * A cyclic wheel goes on from the last item to the first.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item; out of range it goes round on a cyclic wheel, else to the nearest
	 * end.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Floor modulo so negative indexes wrap too: with count 12, index −1 gives (−1 + 12) %
			// 12 = 11, and index 13 gives 1.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners hear only real changes, after currentItem has been updated, and get the old
		// and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size; this sets both the spacing in onDraw and the unit for
		// scrolling.
		return TEXT_SIZE * 2;
	}

	/**
	 * The item's text; a cyclic wheel goes round, else null out of range.
	 */
	private String getItemText(int index) {
		// Needs a non-null adapter with items; onDraw checks this before calling.
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	/** Width of the item texts */
	private float getItemsWidth() {
		int length = adapter == null ? -1 : adapter.getMaximumLength();
		// -1: the default width of two digits
		return paint.measureText("0") * (length > 0 ? length : 2);
	}

	private float getLabelWidth() {
		// The label's width plus a quarter of the text size, matching the gap onDraw leaves before
		// the label.
		return label == null ? 0 : paint.measureText(label) + TEXT_SIZE / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Applied here and again in onDraw because TEXT_SIZE is public and may have changed since
		// the last pass.
		paint.setTextSize(TEXT_SIZE);
		// Width is the items plus the label plus one text size of margin plus padding. Height fits
		// five rows, so 48 px text gives 5 × 96 = 480 px plus padding. resolveSize lets an exact
		// size from the parent, or a smaller at-most size, win.
		int width = (int) Math.ceil(getItemsWidth() + getLabelWidth()) + TEXT_SIZE
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		float centreY = getHeight() / 2f;
		// 中间选中条
		paint.setColor(LINE_COLOR);
		paint.setStrokeWidth(Math.max(1, TEXT_SIZE / 16f));
		// Two lines one item height apart frame the centre row; they are drawn even when there are
		// no items.
		canvas.drawLine(0, centreY - itemHeight / 2f, getWidth(), centreY - itemHeight / 2f, paint);
		canvas.drawLine(0, centreY + itemHeight / 2f, getWidth(), centreY + itemHeight / 2f, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float itemsWidth = getItemsWidth();
		// The items and the label are centred together as one block across the view's width.
		float left = (getWidth() - itemsWidth - getLabelWidth()) / 2;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Offset from a row's centre to the text baseline, so each text is vertically centred on
		// its y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		// Draws one row beyond the visible half on each side, offsets −3 to 3 for five rows, so a
		// row sliding in during a scroll is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// scrollingOffset moves every row together; a positive offset moves the rows down.
			float y = centreY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centreY) / itemHeight;
			// The row within half an item of the centre gets the current colour, even mid-scroll.
			// Alpha is set after setColor, because setColor resets it, and fades with distance: 0
			// rows gives 255, 1 row gives 170, and 2.4 rows or more stays at the floor of 51.
			paint.setColor(distance < 0.5f ? CURRENT_TEXT_COLOR : ITEMS_TEXT_COLOR);
			// 越远越淡
			paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / half)));
			canvas.drawText(text, left + itemsWidth / 2, y + baseline, paint);
		}
		if (label != null) {
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(CURRENT_TEXT_COLOR);
			canvas.drawText(label, left + itemsWidth + TEXT_SIZE / 4f, centreY + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, every touch is consumed and nothing scrolls.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// When the detector reports the UP as handled, a fling has started and its end calls
		// justify instead. An unhandled UP or a CANCEL snaps now, so the wheel never rests between
		// items.
		if ((event.getAction() == MotionEvent.ACTION_UP && !handled)
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any running fling or justify, so the finger takes over at the current
			// offset.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous Y minus the current Y, so it is negated: dragging down
			// gives a positive delta, which moves the rows down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			// Scroller Y is the list position in px: the item index times the item height, minus
			// the offset. For example, item 3 with height 96 and offset 20 gives 268.
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			// A non-cyclic fling is bounded by the first and last item; a cyclic one is
			// effectively unbounded.
			int maxY = isCyclic ? Integer.MAX_VALUE : (adapter.getItemsCount() - 1) * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			justifying = false;
			// The velocity is negated to match the scroller's Y axis and halved to slow the fling.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			invalidate();
			return true;
		}
	};

	/**
	 * Moves the items by delta px (down when positive); each whole item height passed changes the
	 * current item.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Counts whole items passed, truncated toward zero. For example, height 96 and offset 200
		// give a count of 2, so the item two above becomes current.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		// On a non-cyclic wheel at an end, count is cut to the steps actually possible, and the
		// rest is left in the offset for the clamp below.
		if (!isCyclic) {
			// 不循环时停在两端
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		}
		int offset = scrollingOffset;
		setCurrentItem(pos);
		// Keeps what is left after the whole items, clamped to one item height either way. For
		// example, 200 − 2 × 96 = 8. At an end, the clamp stops overscroll beyond one item.
		scrollingOffset = Math.max(-itemHeight, Math.min(offset - count * itemHeight, itemHeight));
		invalidate();
	}

	/**
	 * Moves to the nearest item.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int delta = -scrollingOffset;
		// Past half an item, the wheel snaps on to the neighbour; otherwise it snaps back, and a
		// non-cyclic wheel at an end always snaps back. For example, with height 96 and offset 60,
		// a delta of 36 finishes the step to the next row.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2
				&& (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta != 0) {
			// The scroller runs from 0 to −delta, and computeScroll turns each step's change back
			// into a positive share of delta for doScroll.
			lastScrollY = 0;
			justifying = true;
			scroller.startScroll(0, 0, 0, -delta, SCROLLING_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last frame is applied, because doScroll works with deltas.
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Keeps invalidating while the scroller runs, because each draw pass calls
			// computeScroll again.
			if (!scroller.isFinished()) {
				invalidate();
			} else if (!justifying) {
				// 惯性滚动结束后停在最近的一项
				justify();
			} else {
				// A finished justify only clears the flag, so snapping does not repeat.
				justifying = false;
			}
		}
	}
}
