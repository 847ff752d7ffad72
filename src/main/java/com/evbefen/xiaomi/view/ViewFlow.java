/*
 * Shows an adapter's items as a horizontal strip of full-width pages, one on screen at a time,
 * moved by a finger drag, a fling or an auto-advance timer. Only a window of pages around
 * currentIndex exists as children: load builds that window into loaded, reuses views that have
 * left it, and records its first adapter position in firstIndex. The scroll offset is measured
 * from firstIndex, so position p sits at (p - firstIndex) times the width. After load moves the
 * window, requestLayout lets onLayout rebase the scroll. snapTo animates to a page through the
 * Scroller, and computeScroll reloads the window once the animation ends.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal flow of full-width views from an adapter (the home banners): swiped by hand, or moved
 * on by one every time span while the auto-flow timer runs. Only the views within the side buffer
 * of the current position are made.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Called as soon as snapTo picks a different page, before the slide ends; view is null when
	 * that page is not in the loaded window.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int sideBuffer = 2;
	private long timeSpan = 3000;
	private boolean autoFlow;
	/** Adapter position of the first loaded view, and of the current one. */
	private int firstIndex, currentIndex;
	/**
	 * Child pages in adapter order: loaded.get(i) shows position firstIndex + i.
	 */
	private final List<View> loaded = new ArrayList<View>();
	private ViewSwitchListener switchListener;
	private final Scroller scroller;
	private VelocityTracker tracker;
	private float lastX, downX;
	private boolean dragging;
	private final int touchSlop, minFling;
	private final Handler handler = new Handler();
	/**
	 * Moves on one page and reschedules itself. snapTo clamps the index, so once the last page is
	 * current a tick leaves the page unchanged.
	 */
	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			snapTo(currentIndex + 1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// Four times the system minimum, so only a clearly fast swipe moves to the neighbour page;
		// slower releases settle on the nearest page.
		minFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = Math.max(1, sideBuffer);
		setSelection(currentIndex);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		switchListener = l;
	}

	@Override
	public View getSelectedView() {
		// Maps currentIndex into loaded; null when the adapter is empty or the page lies outside
		// the window.
		int i = currentIndex - firstIndex;
		return i >= 0 && i < loaded.size() ? loaded.get(i) : null;
	}

	@Override
	public void setSelection(int position) {
		// The slide is stopped first, because onLayout rebases the scroll only while the scroller
		// is idle; this lets the flow jump straight to the new page.
		scroller.forceFinished(true);
		for (View v : loaded)
			removeViewInLayout(v);
		// With loaded emptied, load keeps and reuses nothing, so every page is fetched fresh from
		// the adapter without a convertView.
		loaded.clear();
		currentIndex = position;
		load();
		requestLayout();
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing first keeps a single pending tick, however often this is called.
		handler.removeCallbacks(flowRunnable);
		handler.postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(flowRunnable);
	}

	/** Loads the views around currentIndex, keeping those already made and reusing the others. */
	private void load() {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0)
			return;
		// Out-of-range positions are clamped; for example, 12 with 10 items becomes 9.
		currentIndex = Math.max(0, Math.min(count - 1, currentIndex));
		int from = Math.max(0, currentIndex - sideBuffer);
		// Summed as long so that a very large sideBuffer cannot overflow int.
		int to = (int) Math.min(count - 1L, (long) currentIndex + sideBuffer);
		List<View> old = new ArrayList<View>(loaded);
		List<View> spare = new ArrayList<View>();
		// Views outside [from, to] become spare. Example: count 10, sideBuffer 2, firstIndex 0,
		// loaded positions 0 to 3 and currentIndex 3 give from 1 and to 5. Position 0 becomes
		// spare, positions 1 to 3 are kept, position 4 is rebuilt from the spare view, and
		// position 5 is built new.
		for (int i = 0; i < old.size(); i++)
			if (firstIndex + i < from || firstIndex + i > to)
				spare.add(old.get(i));
		loaded.clear();
		for (int p = from; p <= to; p++) {
			int o = p - firstIndex;
			View v;
			if (o >= 0 && o < old.size() && !spare.contains(old.get(o))) {
				v = old.get(o);
			} else {
				View convert = spare.isEmpty() ? null : spare.remove(0);
				if (convert != null)
					removeViewInLayout(convert);
				v = adapter.getView(p, convert, this);
				LayoutParams lp = v.getLayoutParams();
				addViewInLayout(v, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
			}
			loaded.add(v);
		}
		for (View v : spare)
			removeViewInLayout(v);
		// Set only after the loop, because the loop reads the old firstIndex to find the views it
		// keeps.
		firstIndex = from;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = 0;
		for (View v : loaded) {
			// Each page is exactly the flow's width; the flow takes the height of its tallest
			// page.
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
			h = Math.max(h, v.getMeasuredHeight());
		}
		setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < loaded.size(); i++)
			loaded.get(i).layout(i * w, 0, (i + 1) * w, b - t);
		if (scroller.isFinished())
			scrollTo((currentIndex - firstIndex) * w, 0);
	}

	private void snapTo(int index) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0 || getWidth() == 0)
			return;
		index = Math.max(0, Math.min(count - 1, index));
		boolean switched = index != currentIndex;
		currentIndex = index;
		// The target is relative to firstIndex: width 1080, firstIndex 1 and index 3 scroll to
		// 2160 over 400 ms.
		int target = (index - firstIndex) * getWidth();
		scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 400);
		invalidate();
		if (switched && switchListener != null)
			switchListener.onSwitched(getSelectedView(), currentIndex);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (scroller.isFinished()) {
				// When a slide ends, the window is re-centred on the new page and the layout
				// request rebases the scroll.
				load();
				requestLayout();
			}
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			// A touch during a slide counts as a drag at once, so the moving page can be caught.
			dragging = !scroller.isFinished();
			handler.removeCallbacks(flowRunnable);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (autoFlow)
				startAutoFlowTimer();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracker == null)
			tracker = VelocityTracker.obtain();
		tracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			handler.removeCallbacks(flowRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			// Keeps parents from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			// Velocity is in pixels per second; a positive value means the finger moved right,
			// which goes back one page.
			float v = tracker.getXVelocity();
			int w = Math.max(1, getWidth());
			// Nearest page by left edge plus half a width: width 1000, firstIndex 2 and scrollX
			// 1600 give 2100 / 1000 = 2, so position 4.
			int near = firstIndex + (getScrollX() + w / 2) / w;
			snapTo(v > minFling ? currentIndex - 1 : v < -minFling ? currentIndex + 1 : near);
			tracker.recycle();
			tracker = null;
			dragging = false;
			if (autoFlow)
				startAutoFlowTimer();
			break;
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow)
			startAutoFlowTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// autoFlow stays set, so onAttachedToWindow resumes the timer.
		handler.removeCallbacks(flowRunnable);
	}
}
