/*
 * Tests the in-app web screen. openFromHome signs a driver in, sets the daily redbag flag, opens
 * the main screen, taps the traffic-fine tile and builds the WebActivity from the intent that tap
 * starts; the game test opens it instead through WebActivity.show with the GAME type. The web view
 * is driven through its Robolectric shadow: the chrome client receives titles and JS dialogs, the
 * view client follows links, and history entries are pushed by hand so canGoBack reflects them.
 * The checks cover the title shown, back behaviour for plain pages and for games, and each JS
 * dialog answering its JsResult.
 */
package com.evbefen.xiaomi_t.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Web pages: opened from the main screen's traffic-fine tile. */
public class WebActivityTest extends AppTest {

	/**
	 * Set by openFromHome or by the game test before any helper reads them.
	 */
	WebActivity web;
	WebView view;

	void openFromHome() throws Exception {
		signIn(driver(newPhone(), "#110100#310100", 3));
		CoreData.sharedInstance().getDailyData().redbag = true;
		IndexActivity main = Robolectric.buildActivity(IndexActivity.class).setup().get();
		settle();
		main.findViewById(R.id.cha_wei_zhang).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
		view = (WebView) web.findViewById(R.id.web_view);
	}

	String title() {
		return ((TextView) web.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void pageOpensWithTheUserAndTheGivenTitle() throws Exception {
		openFromHome();
		ShadowWebView sv = shadowOf(view);
		// The loaded page's url carries the signed-in user's id.
		assertEquals("http://chaweizhang.eclicks.cn/webapp/index?appid=APP_ID&user_id="
				+ CoreData.sharedInstance().getProfileData().getUser_id(), sv.getLastLoadedUrl());
		// The page's own title is ignored: the bar keeps the title the intent gave.
		sv.getWebChromeClient().onReceivedTitle(view, "页面标题");
		assertEquals("违章查询", title());
		assertEquals("输入车辆信息", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.title_right_text).getVisibility());
		// a link opens in the page; back leaves the page at once (not a game)
		link(sv, "http://chaweizhang.eclicks.cn/webapp/result");
		web.findViewById(R.id.title_left_image).performClick();
		assertTrue(web.isFinishing());
		assertEquals(0, sv.getGoBackInvocations());
	}

	/** The page follows a link; the web view's history then holds both pages. */
	void link(ShadowWebView sv, String url) {
		// Entries for the current page and for the linked one are pushed around the override,
		// which leaves two entries and makes canGoBack true.
		sv.pushEntryToHistory(sv.getLastLoadedUrl());
		sv.getWebViewClient().shouldOverrideUrlLoading(view, url);
		sv.pushEntryToHistory(sv.getLastLoadedUrl());
		assertTrue(view.canGoBack());
	}

	@Test
	public void gameGoesBackThroughItsPages() throws Exception {
		// For a game, the back arrow steps back one page instead of finishing, and the left text
		// closes the screen.
		WebActivity.show(RuntimeEnvironment.getApplication(), "http://live.app.example/game", false, WebActivity.GAME);
		web = Robolectric.buildActivity(WebActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		view = (WebView) web.findViewById(R.id.web_view);
		ShadowWebView sv = shadowOf(view);
		link(sv, "http://live.app.example/game/2");
		web.findViewById(R.id.title_left_image).performClick();
		assertEquals(1, sv.getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.title_left_text).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void jsDialogsAnswerThePage() throws Exception {
		openFromHome();
		WebChromeClient chrome = shadowOf(view).getWebChromeClient();
		// The receiver ignores the results; each JsResult keeps its own for the asserts.
		JsResult.ResultReceiver page = x -> {};

		JsResult alert = new JsResult(page);
		assertTrue(chrome.onJsAlert(view, "", "已保存", alert));
		// The alert shows a DialogCommon fragment, and its OK confirms the result.
		shown().getView().findViewById(R.id.btn_ok).performClick();
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(page);
		chrome.onJsConfirm(view, "", "确定删除吗？", confirm);
		DialogCommon d = shown();
		assertEquals("确定删除吗？", ((TextView) d.getView().findViewById(R.id.content_view)).getText().toString());
		d.getView().findViewById(R.id.btn_cancel).performClick();
		// Cancelling the confirm dialog cancels the JsResult.
		assertTrue(shadowOf(confirm).wasCancelled());

		JsPromptResult prompt = new JsPromptResult(page);
		// The prompt uses a platform AlertDialog with an edit field, and its positive button
		// passes the typed text back to the page.
		chrome.onJsPrompt(view, "", "车牌号", "京A", prompt);
		AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) a.findViewById(R.id.EditText_PROM)).setText("京A12345");
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("京A12345", prompt.getStringResult());
	}

	/**
	 * Settles first, then returns the last DialogCommon fragment that has a view, or null if there
	 * is none.
	 */
	DialogCommon shown() throws Exception {
		settle();
		DialogCommon d = null;
		for (Fragment f : web.getSupportFragmentManager().getFragments())
			if (f instanceof DialogCommon && f.getView() != null) d = (DialogCommon) f;
		return d;
	}
}
