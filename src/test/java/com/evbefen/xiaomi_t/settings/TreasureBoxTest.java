/*
 * Exercises the treasure box tab of the main screen. Nine nearby-search tiles need a location fix
 * held by CoreData, and the other tiles open web pages, a phone dial or the mileage calculator.
 * The mileage test walks DistanceActivity's checks one field at a time. detail builds
 * DetailAddressActivity from the queued intent, feeds its geocoder shadow one address, picks that
 * address and hands the picker's result back to DistanceActivity through receiveResult, as the
 * system would deliver it.
 */
package com.evbefen.xiaomi_t.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.evbefen.xiaomi_t.search.DetailAddressActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The treasure box tab of the main screen and its mileage calculator. */
public class TreasureBoxTest extends JobTest {

	/**
	 * TILES and TITLES are parallel arrays: the i-th title is the one the i-th tile must send, so
	 * their orders must match.
	 */
	static final int[] TILES = { R.id.icon_box_air, R.id.icon_box_amusement, R.id.icon_box_bank, R.id.icon_box_hotel,
			R.id.icon_box_parking, R.id.icon_box_highway, R.id.icon_box_fix, R.id.icon_box_ticket, R.id.icon_box_gas };
	static final String[] TITLES = { "附近加气站", "附近休闲", "附近银行", "附近住宿", "附近园区", "附近高速", "汽配汽修", "附近投注站", "附近加油站" };

	@Test
	public void nearbySearchesNeedTheLocationAndTheOtherTilesOpenTheirPages() throws Exception {
		CoreData.sharedInstance().setLocation(null); // no fix yet
		signIn(driver(newPhone(), "#310100#320100", 3));
		IndexActivity a = home();
		a.findViewById(R.id.nearby_view).performClick();
		// Without a fix, every nearby tile shows the location toast and starts nothing.
		for (int id : TILES) {
			a.findViewById(id).performClick();
			assertEquals("未能获取到您的位置,请确保打开定位功能，稍后重试", toast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}

		Location l = new Location("network"); // a fix, as the location service hands it on
		l.setLongitude(121.47);
		l.setLatitude(31.23);
		// The fix's longitude and then its latitude appear in each url as locations=121.47,31.23.
		CoreData.sharedInstance().setLocation(new AMapLocation(l));
		for (int i = 0; i < TILES.length; i++) {
			a.findViewById(TILES[i]).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(TITLES[i], it.getStringExtra("title"));
			assertTrue(it.getStringExtra("url").startsWith("http://m.amap.com/around/?locations=121.47,31.23&keywords="));
		}
		// The gas tile searches three keywords and passes a default index.
		assertTrue(web(a, R.id.icon_box_gas).contains("keywords=加油站,中石油,中石化&defaultIndex=1"));

		a.findViewById(R.id.icon_box_check).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("违章查询", it.getStringExtra("title"));
		// Besides the title, this page gets a "top" extra.
		assertEquals("输入车辆信息", it.getStringExtra("top"));
		assertTrue(it.getStringExtra("url").startsWith("http://chaweizhang.eclicks.cn/"));
		assertEquals("http://waptianqi.2345.com", web(a, R.id.icon_box_wether));
		a.findViewById(R.id.call_400).performClick();
		assertEquals("tel:4006315151", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.icon_box_calculate).performClick();
		assertEquals(DistanceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static String web(Activity a, int tile) {
		a.findViewById(tile).performClick();
		return shadowOf(a).getNextStartedActivity().getStringExtra("url");
	}

	@Test
	public void mileageCalculatorRefusesMissingInputAndGivesTheRouteLength() throws Exception {
		signIn(driver(newPhone(), "#310100#320100", 3));
		IndexActivity a = home();
		a.findViewById(R.id.nearby_view).performClick();
		a.findViewById(R.id.icon_box_calculate).performClick();
		DistanceActivity d = next(a, DistanceActivity.class);
		// Both next and the start detail field need the start city first, so each click gives the
		// same toast.
		d.findViewById(R.id.usetruck_btn_next).performClick();
		assertEquals("请选择起始地城市", toast());
		d.findViewById(R.id.usetruck_from_detail_action).performClick();
		assertEquals("请选择起始地城市", toast());

		d.findViewById(R.id.usetruck_from_city_action).performClick();
		settle();
		// 上海市 is picked in one step and fills the field alone, while 南京市 takes a province and then
		// a city, giving "江苏省 南京市".
		click(d.findViewById(R.id.usetruck_from_region_view), "上海市");
		assertEquals("上海市", text(d, R.id.usetruck_from_city_action));
		d.findViewById(R.id.usetruck_btn_next).performClick();
		assertEquals("请选择起始地详细地址", toast());
		detail(d, R.id.usetruck_from_detail_action, "人民广场", 31.2304, 121.4737);
		assertEquals("上海市人民广场", text(d, R.id.usetruck_from_detail_action));
		d.findViewById(R.id.usetruck_btn_next).performClick();
		assertEquals("请选择目的地城市", toast());
		d.findViewById(R.id.usetruck_to_detail_action).performClick();
		assertEquals("请选择目的地城市", toast());

		d.findViewById(R.id.usetruck_to_city_action).performClick();
		settle();
		click(d.findViewById(R.id.usetruck_to_region_view), "江苏省");
		click(d.findViewById(R.id.usetruck_to_region_view), "南京市");
		assertEquals("江苏省 南京市", text(d, R.id.usetruck_to_city_action));
		d.findViewById(R.id.usetruck_btn_next).performClick();
		assertEquals("请选择目的地详细地址", toast());
		detail(d, R.id.usetruck_to_detail_action, "新街口", 32.0415, 118.7781);

		d.findViewById(R.id.usetruck_btn_next).performClick();
		settle();
		String km = text(d, R.id.distance_result);
		// The result reads 约, digits, one decimal and 公里.
		assertTrue(km, km.matches("约\\d+\\.\\d公里"));
		// The number is cut out between the first character and the last two: "约270.5公里" has
		// length 8, so substring(1, 6) gives "270.5".
		float v = Float.parseFloat(km.substring(1, km.length() - 2));
		assertTrue(km, v > 260 && v < 280); // as the crow flies, Shanghai to Nanjing

		// a new start city drops the detail address picked in the old one
		d.findViewById(R.id.usetruck_from_city_action).performClick();
		settle();
		click(d.findViewById(R.id.usetruck_from_region_view), "北京市");
		// Changing the start city empties its detail field, so next asks for the detail address
		// again.
		assertEquals("", text(d, R.id.usetruck_from_detail_action));
		d.findViewById(R.id.usetruck_btn_next).performClick();
		assertEquals("请选择起始地详细地址", toast());
	}

	/** Picks a detail address in DetailAddressActivity (the geocoder finds this place) and hands it back. */
	static void detail(DistanceActivity d, int action, String place, double lat, double lon) throws Exception {
		// The click queues the picker's intent. It is taken here and kept, because receiveResult
		// needs it as the request.
		d.findViewById(action).performClick();
		Intent req = shadowOf(d).getNextStartedActivity();
		DetailAddressActivity p = next(d, req);
		Address found = new Address(Locale.CHINA);
		// The address line is the city field's last word plus the place. replaceAll drops
		// everything up to the last space, so "江苏省 南京市" with 新街口 gives 南京市新街口, while 上海市 has no
		// space and stays whole.
		found.setAddressLine(0, text(d, action == R.id.usetruck_from_detail_action ? R.id.usetruck_from_city_action : R.id.usetruck_to_city_action)
				.replaceAll(".* ", "") + place);
		found.setLatitude(lat);
		found.setLongitude(lon);
		// The picker's shadow geocoder returns this one-address list for the next lookup, so
		// typing the place yields exactly one row.
		shadowOf(GeocodeSearch.getGeocoder(p)).setFromLocation(Arrays.asList(found));
		((EditText) p.findViewById(R.id.fg_detail_edit_input)).setText(place);
		settle();
		ListView l = (ListView) p.findViewById(R.id.fg_detail_list_view);
		assertEquals(1, l.getAdapter().getCount());
		// Picking the row sets the picker's result and finishes it.
		l.performItemClick(null, 0, 0);
		assertTrue(p.isFinishing());
		// The picker's result code and data go to DistanceActivity against the original request.
		shadowOf(d).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	static DetailAddressActivity next(DistanceActivity d, Intent req) throws Exception {
		// Unlike JobTest.next, this takes an intent already removed from the queue, because detail
		// needs that intent again for receiveResult.
		assertEquals(DetailAddressActivity.class.getName(), req.getComponent().getClassName());
		DetailAddressActivity p = Robolectric.buildActivity(DetailAddressActivity.class, req).setup().get();
		settle();
		return p;
	}
}
