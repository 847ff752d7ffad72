package com.evbefen.xiaomi.view.chooseTimeView;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	/** Length in characters of the longest item; the wheel is made that wide. */
	int getMaximumLength();
}
