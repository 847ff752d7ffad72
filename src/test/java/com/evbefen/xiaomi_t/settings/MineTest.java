/*
 * Checks the Mine tab of IndexActivity. With a session, the tab shows the profile and each entry
 * starts its screen; opened() takes each started intent off the shadow activity's queue. Without a
 * session, the entries ask for login first. The update test feeds UmengUpdateAgent a prepared
 * response and resets it in finally. About is the only opened screen actually built here, through
 * next().
 */
package com.evbefen.xiaomi_t.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.bid.RunningTruckActivity;
import com.evbefen.xiaomi_t.login.VerifyMobileActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;

/** The Mine tab of the main screen and the screens it opens (About here; the others in their own tests). */
public class MineTest extends JobTest {

	@Test
	public void mineTabShowsTheProfileAndOpensEachEntry() throws Exception {
		String token = driver(newPhone(), "#310100#320100", 3);
		signIn(token);
		// mibi earned since the app last fetched the profile: the tab shows it once the profile comes again
		AppServer.send("GET", "/shop/1/share", token, null);
		IndexActivity a = home();
		a.findViewById(R.id.mine_view).performClick();
		assertEquals("王师傅", text(a, R.id.mine_name));
		assertEquals("王师傅车队", text(a, R.id.mine_org_name));
		// 105 is the 100 registration reward plus the 5 from the shop share earned before the
		// profile was fetched again.
		assertEquals("105个", text(a, R.id.mibi_count));

		a.findViewById(R.id.mine_info_layout).performClick();
		// Each intent is taken off the queue right after its click, so the next check sees the
		// next screen and not a leftover.
		assertEquals(MyInfoActivity.class.getName(), opened(a).getComponent().getClassName());
		a.findViewById(R.id.mine_exchange_btn).performClick();
		assertEquals(MyMibiActivity.class.getName(), opened(a).getComponent().getClassName());
		a.findViewById(R.id.mine_history_order_layout).performClick();
		Intent it = opened(a);
		assertEquals(RunningTruckActivity.class.getName(), it.getComponent().getClassName());
		// The history entry reuses RunningTruckActivity, and the test requires the ordersType
		// extra to be 1.
		assertEquals(1, it.getIntExtra("ordersType", 0));
		a.findViewById(R.id.mine_invite_friends_layout).performClick();
		assertEquals(InviteFriendsActivity.class.getName(), opened(a).getComponent().getClassName());
		a.findViewById(R.id.mine_check_update_layout).performClick();
		assertEquals("当前已是最新版本", toast());

		a.findViewById(R.id.mine_about_us_layout).performClick();
		AboutActivity about = next(a, AboutActivity.class);
		assertEquals("物流小秘(司机版)", text(about, R.id.app_name));
		// The version text is matched by pattern, so any version name and build number fit.
		assertTrue(text(about, R.id.app_version).matches("版本: V.+\\(Build:.+\\) for Android"));
		about.findViewById(R.id.dial_btn).performClick();
		assertEquals("tel:4006315151", opened(about).getData().toString());
	}

	@Test
	public void signedOutEntriesAskForLogin() throws Exception {
		// With the session cleared, the tab shows the signed-out name and the protected entries
		// open a login prompt instead of their screens.
		CoreData.sharedInstance().clearSession();
		IndexActivity a = home();
		a.findViewById(R.id.mine_view).performClick();
		assertEquals("未登录", text(a, R.id.mine_name));
		a.findViewById(R.id.mine_invite_friends_layout).performClick();
		settle();
		assertNotNull(find(dialog(), "使用此功能需要登录小秘，您要登录吗？"));
		a.findViewById(R.id.mine_info_img).performClick();
		settle();
		// Confirming the prompt opens the mobile verification screen.
		click(dialog(), "确定");
		assertEquals(VerifyMobileActivity.class.getName(), opened(a).getComponent().getClassName());
	}

	@Test
	public void checkUpdateOffersTheNewVersion() throws Exception {
		UpdateResponse r = new UpdateResponse();
		r.version = "9.9.9";
		r.updateLog = "新的抢单页";
		UmengUpdateAgent.setTestUpdate(r);
		CoreData.sharedInstance().setUpdateStatus(-1); // a new start asks the update service
		try {
			signIn(driver(newPhone(), "#310100#320100", 3));
			IndexActivity a = home();
			a.findViewById(R.id.mine_view).performClick();
			a.findViewById(R.id.mine_check_update_layout).performClick();
			settle();
			assertNotNull(find(dialog(), "最新版本：9.9.9\n\n更新内容\n新的抢单页"));
			click(dialog(), "立即升级");
			// The very same response object must reach the download, which shows the dialog passed
			// on what the update service returned.
			assertSame(r, UmengUpdateAgent.getDownload());
		} finally {
			// The fake update is cleared even when an assertion fails, so later tests see no
			// pending update.
			UmengUpdateAgent.setTestUpdate(null);
		}
	}

	static Intent opened(android.app.Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// screen.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing opened", it);
		return it;
	}
}
