package com.evbefen.xiaomi.view.chooseTimeView;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TimeChooseDialog rounds half past 14:25 up to minute index 6 (of six) and hour 15 (or hour 24
 * at 23:xx): a cyclic wheel must wrap such an index round, the day wheel must clamp it.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	static WheelView wheel(final int items, boolean cyclic) {
		WheelView w = new WheelView(RuntimeEnvironment.getApplication(), null);
		w.setCyclic(cyclic);
		w.setAdapter(new WheelAdapter() {
			public int getItemsCount() {
				return items;
			}

			public String getItem(int index) {
				return String.valueOf(index);
			}

			public int getMaximumLength() {
				return 2;
			}
		});
		return w;
	}

	@Test
	public void outOfRangeIndexWrapsOnCyclicWheelAndClampsOtherwise() {
		WheelView minute = wheel(6, true);
		minute.setCurrentItem(6);
		assertEquals(0, minute.getCurrentItem());
		WheelView day = wheel(3, false);
		day.setCurrentItem(3);
		assertEquals(2, day.getCurrentItem());
	}
}
