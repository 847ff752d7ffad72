/*
 * The knob is a square as tall as the view, drawn at an x from 0 (off) to width minus height (on),
 * over a background chosen by which half the knob is in. A touch is either a tap, which goes
 * through performClick and toggles, or a slide past the touch slop, where the knob follows the
 * finger and the release decides the state.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evbefen.xiaomi_t.R;

/**
 * On/off slide switch. A tap or a slide by the user changes the state and tells the listener;
 * setChecked changes it silently.
 */
public class SlidButton extends View {

	public interface OnChangedListener {
		void OnChanged(View v, boolean bChecked);
	}

	private boolean checked;
	private boolean sliding;
	private float downX;
	private float btnX;
	private OnChangedListener listener;
	private Drawable bgOn, bgOff, btn;

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = getResources().getDrawable(R.drawable.sild_bg_on);
		bgOff = getResources().getDrawable(R.drawable.sild_bg_off);
		btn = getResources().getDrawable(R.drawable.sild_bg_btn);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	/**
	 * The listener hears only real changes; redrawing every time lets a slide that ends on the old
	 * side snap back.
	 */
	private void change(boolean c) {
		if (c != checked) {
			checked = c;
			if (listener != null)
				listener.OnChanged(this, c);
		}
		invalidate();
	}

	@Override
	public boolean performClick() {
		change(!checked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(bgOn.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(bgOn.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), max = w - h;
		float x = sliding ? Math.max(0, Math.min(max, btnX)) : checked ? max : 0;
		Drawable bg = x * 2 > max ? bgOn : bgOff;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		btn.setBounds((int) x, 0, (int) x + h, h);
		btn.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		int max = getWidth() - getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Stops a scrolling parent from taking over the horizontal move.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (sliding || Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				sliding = true;
				// Knob offset from its resting side. With width 100 and height 40, max is 60;
				// sliding an off switch 45 px puts btnX at 45, and 45 * 2 > 60 turns it on at
				// release.
				btnX = (checked ? max : 0) + dx;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (sliding) {
				sliding = false;
				change(btnX * 2 > max);
			} else {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			sliding = false;
			invalidate();
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}
}
