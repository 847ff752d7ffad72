/*
 * A progress bar for a running truck: four dots, a coloured line over a gray one, and a truck icon
 * that moves along it. setProgress colours the dots up to the current step and splits six
 * LinearLayout weight units between the coloured part and the rest, giving the truck's spacer the
 * same split so the truck sits at the end of the coloured line. Dot colour is chosen inside
 * setProgress from the stored theme, so setTheme has to be called first for the dots to match.
 * setWarning and disable change images that setProgress resets, so they must follow it.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evbefen.xiaomi_t.R;

/**
 * 正在运行的车 进度条View
 */
public class RunningTruckView extends FrameLayout {

	public static final int THEME_GREEN = 0;
	public static final int THEME_RED = 1;

	ImageView grayLine;
	ImageView greenLine;
	View greenGap;

	ImageView dot1;
	ImageView dot2;
	ImageView dot3;
	ImageView dot4;

	ImageView truck;

	View truckGap1;
	View truckGap2;

	int theme = THEME_GREEN;

	/**
	 * Last step passed to setProgress; setWarning reads it to place the flag.
	 */
	int step;
	/**
	 * Only tested for being above zero, which adds half a step to the coloured length.
	 */
	int progress;
	boolean warning;

	public RunningTruckView(Context context) {
		super(context);
		initView();
	}

	public RunningTruckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RunningTruckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_running_truck,
				this);

		grayLine = (ImageView) this.findViewById(R.id.gray_line);
		greenLine = (ImageView) this.findViewById(R.id.green_line);
		greenGap = this.findViewById(R.id.green_gap);

		dot1 = (ImageView) this.findViewById(R.id.running_dot1);
		dot2 = (ImageView) this.findViewById(R.id.running_dot2);
		dot3 = (ImageView) this.findViewById(R.id.running_dot3);
		dot4 = (ImageView) this.findViewById(R.id.running_dot4);

		truck = (ImageView) this.findViewById(R.id.running_truck);

		truckGap1 = this.findViewById(R.id.truck_gap1);
		truckGap2 = this.findViewById(R.id.truck_gap2);
	}

	/**
	 * Called at the start of setProgress so a lower step, or an earlier warning flag or gray
	 * truck, does not leave stale images.
	 */
	void resetView() {
		dot1.setImageResource(R.drawable.line_dot_gray);
		dot2.setImageResource(R.drawable.line_dot_gray);
		dot3.setImageResource(R.drawable.line_dot_gray);
		dot4.setImageResource(R.drawable.line_dot_gray);

		truck.setImageResource(R.drawable.icon_truck_move);
	}

	public void setTheme(int theme) {
		this.theme = theme;

		if (theme == THEME_RED) {
			greenLine.setImageResource(R.drawable.line_red);
		} else {
			greenLine.setImageResource(R.drawable.line_green);
		}
	}

	public void setProgress(int step, int progress) {
		this.step = step;
		this.progress = progress;

		int dotRes;
		if (theme == THEME_RED) {
			dotRes = R.drawable.line_dot_red;
		} else {
			dotRes = R.drawable.line_dot_green;
		}

		resetView();

		// Step k colours dots 1 to k+1; a step outside 0 to 3 leaves all dots gray.
		if (step == 0) {
			dot1.setImageResource(dotRes);
		}
		if (step == 1) {
			dot1.setImageResource(dotRes);
			dot2.setImageResource(dotRes);
		}
		if (step == 2) {
			dot1.setImageResource(dotRes);
			dot2.setImageResource(dotRes);
			dot3.setImageResource(dotRes);
		}
		if (step == 3) {
			dot1.setImageResource(dotRes);
			dot2.setImageResource(dotRes);
			dot3.setImageResource(dotRes);
			dot4.setImageResource(dotRes);
		}

		// Each step covers two weight units and a started step adds one; the coloured side and the
		// rest always sum to 6. For example step 1 with progress 5 gives 3 and 3, and step 2 with
		// progress 0 gives 4 and 2.
		int greenWeight = step * 2;
		if (progress > 0) {
			greenWeight += 1;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = greenWeight;
		greenLine.setLayoutParams(lp);

		// The zero-width, 1-pixel spacers before and after the truck share the line's split, which
		// puts the truck horizontally at the end of the coloured part.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, 1);
		lp1.weight = greenWeight;
		truckGap1.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 1);
		lp2.weight = 6 - greenWeight;
		greenGap.setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, 1);
		lp3.weight = 6 - greenWeight;
		truckGap2.setLayoutParams(lp3);
	}

	public void setWarning(boolean warning) {
		this.warning = warning;

		// The flag replaces the dot right after the last coloured one; step 3 has no next dot, so
		// nothing is flagged.
		if (step == 0) {
			dot2.setImageResource(R.drawable.warning_flag);
		}
		if (step == 1) {
			dot3.setImageResource(R.drawable.warning_flag);
		}
		if (step == 2) {
			dot4.setImageResource(R.drawable.warning_flag);
		}
	}

	/**
	 * resetView in setProgress restores the moving truck image, so a gray truck lasts only until
	 * the next progress update.
	 */
	public void disable(boolean hide) {
		if (hide) {
			truck.setImageResource(R.drawable.running_truck_gray);
		} else {
			truck.setImageResource(R.drawable.icon_truck_move);
		}
	}

}
