/*
 * Draws a vertical wheel of adapter strings, with the current item centred in a highlighted band
 * and neighbouring items above and below it. currentItem is the centred item and offset is how far
 * the strip is pulled from rest; scrollItems adds pixel deltas to offset and changes currentItem
 * each time the offset passes half a row. Drags feed scrollItems directly. Flings and the settling
 * move run a Scroller, whose positions computeScroll turns into deltas through lastY. justify ends
 * every movement by sliding offset back to zero.
 */
package com.evbefen.xiaomi.view.chooseTimeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evbefen.xiaomi_t.R;

/**
 * Vertical wheel of items: dragged or flung, it comes to rest with one item in the middle band,
 * the current item. A cyclic wheel runs round from the last item to the first.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	/** How far the items are drawn below their resting place, in pixels. */
	private float offset;
	/**
	 * Last Scroller y seen by computeScroll; it is reset to 0 before each new scroll, because
	 * every scroll starts at 0.
	 */
	private int lastY;
	private final float itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector detector;
	private final Drawable bg, centerBg;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Row height is 2.2 times the 18sp text size.
		itemHeight = paint.getTextSize() * 2.2f;
		bg = getResources().getDrawable(R.drawable.wheel_bg);
		centerBg = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so it is negated to move the
				// items with the finger.
				scrollItems(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastY = 0;
				// The fling starts at 0 with wide bounds, so it is not cut short; computeScroll
				// converts its positions into deltas.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The index is applied again so that it fits the new item count.
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel (6 of 6 items is item 0) and is
	 * clamped to the first or last item otherwise.
	 */
	public void setCurrentItem(int index) {
		int n = count();
		if (n == 0)
			index = 0;
		else if (cyclic)
			index = (index % n + n) % n;
		else
			index = Math.max(0, Math.min(n - 1, index));
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void scrollItems(float dy) {
		int n = count();
		if (n == 0)
			return;
		offset += dy;
		// Example with itemHeight 100: offset 0 plus 130 passes 50, so the previous item becomes
		// current and offset drops to 30. A non-cyclic wheel stops stepping at the first item.
		while (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			currentItem = (currentItem - 1 + n) % n;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2 && (cyclic || currentItem < n - 1)) {
			currentItem = (currentItem + 1) % n;
			offset += itemHeight;
		}
		// At either end of a non-cyclic wheel the strip may not be pulled past the item, and a
		// running fling is stopped.
		if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == n - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** Brings the current item back to rest in the middle band. */
	private void justify() {
		// A gap of less than a pixel snaps without animating, which also ends the chain of settles
		// started from computeScroll.
		if (Math.abs(offset) < 1) {
			offset = 0;
		} else {
			lastY = 0;
			scroller.startScroll(0, 0, 0, -Math.round(offset), 200);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollItems(y - lastY);
			lastY = y;
			// Each finished fling or settle ends in justify; rounding leaves under a pixel after a
			// settle, and justify then zeroes it.
			if (scroller.isFinished())
				justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector runs first, so a fling has already started the scroller before the check
		// below; only a release without a fling settles here.
		detector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits the longest item plus two characters, measured by the width of "0";
		// without an adapter two characters are assumed.
		int chars = adapter == null ? 2 : adapter.getMaximumLength();
		int w = (int) (paint.measureText("0") * (chars + 2));
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		float mid = h / 2f;
		centerBg.setBounds(0, (int) (mid - itemHeight / 2), w, (int) (mid + itemHeight / 2));
		centerBg.draw(canvas);
		int n = count();
		// Subtracting half of ascent plus descent from y centres the text vertically on the row
		// line.
		float baseline = (paint.descent() + paint.ascent()) / 2;
		// Draws one row beyond the visible ones on each side, so that rows sliding in by offset
		// are drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic && n > 0)
				index = (index % n + n) % n;
			if (index < 0 || index >= n)
				continue;
			String text = adapter.getItem(index);
			if (text == null)
				continue;
			float y = mid + i * itemHeight + offset;
			// The row within half a row of the middle is drawn dark and the rest grey.
			paint.setColor(Math.abs(y - mid) < itemHeight / 2 ? 0xff333333 : 0xff999999);
			canvas.drawText(text, w / 2f, y - baseline, paint);
		}
	}
}
