package com.evbefen.xiaomi.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class StartAnimatorUtils {

	/**
	 * Floats the image at imageUrl into the bottom right corner of container: it slides in from
	 * the right and then bobs up and down. Tapping it runs onClick. A container that already holds
	 * its floating image keeps that one.
	 */
	public static void startAanimator(Context context, ViewGroup container, String imageUrl, View.OnClickListener onClick) {
		if (container.findViewWithTag(StartAnimatorUtils.class) != null)
			return;
		int size = AppUtil.dp2px(context, 72);
		ImageView iv = new ImageView(context);
		iv.setOnClickListener(onClick);
		iv.setTag(StartAnimatorUtils.class);
		container.addView(iv, new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM));
		ImageLoader.getInstance().displayImage(imageUrl, iv);
		ObjectAnimator in = ObjectAnimator.ofFloat(iv, "translationX", size * 2, 0);
		in.setDuration(600);
		ObjectAnimator bob = ObjectAnimator.ofFloat(iv, "translationY", 0, -size / 4);
		bob.setDuration(800);
		bob.setRepeatCount(ValueAnimator.INFINITE);
		bob.setRepeatMode(ValueAnimator.REVERSE);
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(in, bob);
		set.start();
	}
}
