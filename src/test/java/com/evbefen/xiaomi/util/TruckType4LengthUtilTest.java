/*
 * Checks how TruckType4LengthUtil maps a truck type from Const.TruckType to its allowed lengths
 * from Const.TruckLength, and that its no-limit variants agree with the plain list.
 */
package com.evbefen.xiaomi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbefen.xiaomi_t.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TruckType4LengthUtilTest {

	@Test
	public void typeLimitsLengths() {
		// The first truck type allows only the first two lengths.
		assertEquals(Arrays.asList(Const.TruckLength[0], Const.TruckLength[1]),
				TruckType4LengthUtil.getLengthWithType(Const.TruckType[0]));
		List<String> longOnly = TruckType4LengthUtil.getLengthWithType(Const.TruckType[4]);
		assertEquals("13米", longOnly.get(0));
		// The fifth type starts at 13米 and keeps all but the first 12 lengths, so its list is the
		// tail of TruckLength from index 12.
		assertEquals(Const.TruckLength.length - 12, longOnly.size());
		// The third type keeps every length.
		assertEquals(Const.TruckLength.length, TruckType4LengthUtil.getLengthWithType(Const.TruckType[2]).size());
		// A type that is not in the table gives an empty list.
		assertTrue(TruckType4LengthUtil.getLengthWithType("").isEmpty());
	}

	@Test
	public void noLimitListsAgreeWithPlainOnes() {
		for (String type : Const.TruckType) {
			List<String> plain = TruckType4LengthUtil.getLengthWithType(type);
			assertEquals(type, plain, TruckType4LengthUtil.getLengthWithTypeNoLimit(type));
			List<String> noLimit = new ArrayList<String>(TruckType4LengthUtil.getLengthNoLimit(type));
			// remove drops one 不限 entry; what is left must equal the plain list, so 不限 is the only
			// item added, and the check below shows it comes first.
			noLimit.remove("不限");
			assertEquals(type, plain, noLimit);
		}
		assertEquals("不限", TruckType4LengthUtil.getLengthNoLimit(Const.TruckType[0]).get(0));
	}
}
