/*
 * Robolectric tests that show dialog fragments on a bare FragmentActivity and check their views.
 * setUp loads CoreData before each test. show() and close() drive the fragment manager and drain
 * the main looper, so the view exists, or is gone, before anything is asserted. The first test
 * reuses one ActionDialog and one AddBussinessCitiesDialog instance across show and dismiss
 * cycles. The second sets a title before the first show.
 */
package com.evbefen.xiaomi.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The common dialogs as a screen shows them: a kept dialog shown again, a title given before showing. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * Built fresh before each test, so no fragments carry over from an earlier test.
	 */
	FragmentActivity host;

	@Before
	public void setUp() {
		// Run before each test so that the dialogs and RegionDb.getSingleton() find CoreData
		// filled from the Robolectric application.
		CoreData.sharedInstance().load(RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	View show(DialogFragment d) {
		d.show(host.getSupportFragmentManager(), "");
		// show() only commits a fragment transaction, which runs later; idling the main looper
		// runs it, so getView() is non-null when returned.
		shadowOf(Looper.getMainLooper()).idle();
		return d.getView();
	}

	void close(DialogFragment d) {
		d.dismiss();
		// dismiss() also completes on the looper; idling removes the fragment, so the same
		// instance can be shown again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aKeptDialogShownAgainStartsAnew() {
		ActionDialog actions = new ActionDialog();
		actions.setMenus(new ArrayList<String>(Arrays.asList("拍照", "从相册选择")));
		show(actions);
		close(actions);
		// Second show of the same instance: the menus set before the first show must still fill
		// action2 and make it visible.
		View v = show(actions);
		assertEquals(View.VISIBLE, v.findViewById(R.id.action2).getVisibility());
		assertEquals("从相册选择", ((TextView) v.findViewById(R.id.action2)).getText().toString());

		// the business cities: confirmed once, then shown again and left by the back arrow
		Region beijing = RegionDb.getSingleton().getRegion(110100);
		AddBussinessCitiesDialog cities = new AddBussinessCitiesDialog();
		cities.setCities(new ArrayList<Region>(Arrays.asList(beijing)));
		// The looper is idled after the click so work posted by the submit handler runs before
		// isOk() is read.
		show(cities).findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cities.isOk());
		View again = show(cities);
		assertEquals("北京市", ((TextView) again.findViewById(R.id.cell_city1).findViewById(R.id.city_text)).getText().toString());
		again.findViewById(R.id.title_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving by the back arrow turns the earlier submit's ok flag off, while the city list
		// given before showing stays the same.
		assertFalse(cities.isOk());
		assertEquals(Arrays.asList(beijing), cities.getCities());
	}

	@Test
	public void praiseDialogShowsTheTitleItWasGiven() {
		CommonDialogpriase praise = new CommonDialogpriase();
		praise.setTitle("评价本次运输");
		// The title is set before any view exists and must reach dialog_title once the view is
		// created.
		assertEquals("评价本次运输", ((TextView) show(praise).findViewById(R.id.dialog_title)).getText().toString());
	}
}
