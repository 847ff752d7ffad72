/*
 * Shows a rating from 0 to 5, including fractions, by setting the width of the star row in the
 * inflated layout so it covers the full stars plus the rated part of the next one. The width comes
 * from the star image's pixel width and a fixed 3 dp gap between stars.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.R;

public class StarView extends FrameLayout {

	/**
	 * Ratings above this are reduced to it before the width is computed.
	 */
	static final int MAX_RATING = 5;

	LinearLayout top_stars;

	float rating;

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StarView(Context context) {
		super(context);
		initView();
	}

	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_star, this);
		top_stars = (LinearLayout) this.findViewById(R.id.top_stars);
	}

	public void setRating(float rating) {
		if (rating > MAX_RATING) {
			rating = MAX_RATING;
		}

		this.rating = rating;

		// Decoded on each call only to read the star's pixel width; the layout's stars must use
		// this same image and the 3 dp gap for the width to line up.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rating_star);

		int starWidth = bitmap.getWidth();
		int gap = AppUtil.dp2px(getContext(), 3.0F);

		// Splits the rating, for example 2.5 into 2 full stars and a 0.5 part.
		int full = (int) rating;
		float part = rating - full;

		// Width of the full stars plus the visible fraction of the next one
		int w = (int) ((full + 1) * (starWidth + gap) - starWidth + starWidth * part);

		// With a 40 px star, a 6 px gap and rating 2.5: 3 times 46 minus 40 plus 20 gives 118,
		// that is two stars with their gaps plus half a star.
		FrameLayout.LayoutParams param = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
		top_stars.setLayoutParams(param);

	}

}
