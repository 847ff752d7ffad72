/*
 * Checks RegionDb lookups after CoreData is loaded: getRegion by numeric id gives names and a
 * display string, an unknown id gives null, and getCityId maps a short city name to its id.
 */
package com.evbefen.xiaomi.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evbefen.xiaomi_t.CoreData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionDbTest {

	@Before
	public void setUp() {
		CoreData.sharedInstance().load(RuntimeEnvironment.getApplication());
	}

	@Test
	public void cityGivesItsNamesAndProvince() {
		Region r = RegionDb.getSingleton().getRegion(440100);
		assertEquals(440100, r.getBestId());
		assertEquals("广东省", r.getRegion1Name());
		assertEquals("广州市", r.getCity());
		// With true the display name joins province and city with a space, but Beijing shows only
		// the city name and id 0 names the whole country.
		assertEquals("广东省 广州市", r.getDisplayName(true));
		assertEquals("北京市", RegionDb.getSingleton().getRegion(110100).getDisplayName(true));
		assertEquals("全国", RegionDb.getSingleton().getRegion(0).getDisplayName(true));
	}

	@Test
	public void unknownIdGivesNull() {
		// An id near a known city but not in the table is not rounded to that city.
		assertNull(RegionDb.getSingleton().getRegion(440199));
	}

	@Test
	public void locatedCityNameGivesItsId() {
		assertEquals(110100, RegionDb.getSingleton().getCityId("北京"));
		assertEquals(440100, RegionDb.getSingleton().getCityId("广州"));
		// A name without a match gives 0, the same id that stands for the whole country above.
		assertEquals(0, RegionDb.getSingleton().getCityId("火星"));
	}
}
