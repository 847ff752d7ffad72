/*
 * Drives the red bag flow end to end under Robolectric. A signed-in driver's main screen shows the
 * red bag dialog, and its open button starts RedbagActivity; the intent it started supplies every
 * expected value. The test then checks the award texts and sharing to the WeChat timeline, both
 * without and with WeChat installed. It also checks the share reply handled by WXEntryActivity and
 * the details link, which opens a shareable WebActivity. Two helpers find the live dialog fragment
 * and read a TextView's text.
 */
package com.evbefen.xiaomi_t.redbag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.evbefen.xiaomi_t.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The red bag result screen, reached from the daily red bag of the main screen. */
public class RedbagActivityTest extends AppTest {

	@Test
	public void resultShowsTheAwardAndSharesToTheTimeline() throws Exception {
		// The driver is signed in before the main screen is built, so the screen starts with a
		// session.
		signIn(driver(newPhone(), "#110100#310100", 3));
		final IndexActivity main = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The dialog is not there right after setup, so the test polls until redbag finds it with
		// an inflated view.
		waitUntil(() -> redbag(main) != null);
		redbag(main).getView().findViewById(R.id.openred_btn).performClick();
		// The intent started by the open button is both the input for RedbagActivity and the
		// source of the expected name, level, mibi, url and pic.
		Intent it = shadowOf(main).getNextStartedActivity();
		RedbagActivity r = Robolectric.buildActivity(RedbagActivity.class, it).setup().get();

		int level = it.getIntExtra("level", 0), mibi = it.getIntExtra("mibi_count", 0);
		assertEquals(it.getStringExtra("name"), text(r, R.id.award_name));
		// Exactly one of the two discs is visible: level 4 shows the mibi disc, while level 3
		// shows the big award disc.
		assertEquals(level > 3, r.findViewById(R.id.mibi_award_disc).getVisibility() == View.VISIBLE);
		assertEquals(level <= 3, r.findViewById(R.id.big_award_disc).getVisibility() == View.VISIBLE);
		// The mibi count is shown in tenths using double formatting, so 25 gives 2.5 and 30 gives
		// 3.0 in the text.
		assertEquals("可兑换" + mibi / 10.0 + "元话费", text(r, R.id.mibi_award_disc));

		// without WeChat installed nothing is sent
		WXAPIFactory.sent = null;
		// sent holds the last request given to the WeChat API and was cleared just above, so null
		// after this click proves nothing went out.
		r.findViewById(R.id.share_wx).performClick();
		assertEquals("您还没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.sent);

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Registering a package named com.tencent.mm with the shadow package manager makes WeChat
		// count as installed for the second click.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		r.findViewById(R.id.share_wx).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(it.getStringExtra("url"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The thumbnail must equal the Base64-decoded pic extra, byte for byte.
		assertArrayEquals(AppUtil.decodeBASE64(it.getStringExtra("pic")), req.message.thumbData);

		// WeChat reports the share: no transaction, so no reward, just the toast
		WXEntryActivity wx2 = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("errCode", 0).putExtra("transaction", req.transaction)).setup().get();
		// WXEntryActivity gets errCode 0 and the request's transaction; it shows the success toast
		// and finishes itself.
		assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(wx2.isFinishing());

		r.findViewById(R.id.for_more_details).performClick();
		Intent web = shadowOf(r).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The details URL carries the signed-in user's id from CoreData.
		assertEquals("http://live.app.example/actweb/redbag?user_id=" + CoreData.sharedInstance().getProfileData().getUser_id(),
				web.getStringExtra("url"));
		assertTrue(web.getBooleanExtra("canShare", false));

		// that page takes its title from the page and shares itself to the timeline
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		WebView view = (WebView) page.findViewById(R.id.web_view);
		assertEquals(web.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		// The page's registered WebChromeClient is called directly with a title, as the WebView
		// would call it on load.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "小秘红包活动");
		assertEquals("小秘红包活动", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		page.findViewById(R.id.title_right_text).performClick();
		// The title bar's right text shares again, and req now holds this newer request.
		req = (SendMessageToWX.Req) WXAPIFactory.sent;
		assertEquals(web.getStringExtra("url"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("小秘红包活动", req.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
	}

	/**
	 * Returns the first RedbagDialog among the support fragments whose view has been created, or
	 * null when there is none; the polling above relies on that null.
	 */
	static RedbagDialog redbag(IndexActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof RedbagDialog && f.getView() != null) return (RedbagDialog) f;
		return null;
	}

	/**
	 * The id must name a TextView, or the cast throws.
	 */
	static String text(RedbagActivity r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}
}
