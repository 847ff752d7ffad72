/*
 * Drives the Mine tab with Robolectric against the test server that AppServer talks to. The first
 * test earns and spends mibi on the server, then opens My mibi and checks the balance, the goods
 * list, the goods detail screen, the paged history and the help link. The second test registers
 * the Contacts provider under the contacts authority, so that InviteFriendsActivity reads a fixed
 * phone book, then checks which contacts are offered and what inviting each one does.
 * Contacts.query reads the static fields friend1, driverPhone and registered, so the invite test
 * sets them before it registers the provider.
 */
package com.evbefen.xiaomi_t.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My mibi with its shop and history, and inviting friends, both from the Mine tab. */
public class MibiTest extends JobTest {

	@Test
	public void myMibiShowsGoodsAndHistoryPages() throws Exception {
		String token = driver(newPhone(), "#310100#320100", 3);
		String shipper = AppServer.login(newPhone());
		// Nine shares of nine distinct orders give 45 mibi, and the shop share below adds 5 more.
		for (int i = 0; i < 9; i++) { // nine orders shared: +5 each
			int order = JSON.parseObject(AppServer.send("POST", "/order/truckorders", shipper, "{\"from_no\":310100,\"to_no\":320100}"))
					.getIntValue("order_id");
			AppServer.send("GET", "/order/truckorders/" + order + "/share", token, null);
		}
		AppServer.send("GET", "/shop/1/share", token, null);
		// ID card verification costs 40 mibi and is the newest entry, so it heads the history list
		// as -40 under its description.
		AppServer.send("POST", "/tool/idcardverirty", token, "{\"user_name\":\"王师傅\",\"id_card_no\":\"11010519491231002X\"}");
		signIn(token);
		IndexActivity a = home();
		a.findViewById(R.id.mine_view).performClick();
		a.findViewById(R.id.mine_exchange_layout).performClick();
		MyMibiActivity m = next(a, MyMibiActivity.class);
		assertEquals("110", text(m, R.id.mibi_count)); // 100 + 9*5 + 5 - 40

		final ListView goods = (ListView) m.findViewById(R.id.list_view_exchange);
		// Each goods row shows its price on its buy button; exactly two goods are expected, in
		// this order.
		assertEquals("[100蜜币, 300蜜币]", rows(goods, R.id.btn_buy).toString());
		// Goods images arrive later than the rows, so the test waits until the first row's image
		// holds a BitmapDrawable before it clicks.
		waitUntil(() -> ((ImageView) goods.getChildAt(0).findViewById(R.id.goods_image)).getDrawable() instanceof BitmapDrawable);
		// Position 1 is the second goods, so the detail screen must show the 300 mibi item.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		GoodsDetailsActivity g = next(m, GoodsDetailsActivity.class);
		assertEquals("车载手机支架", text(g, R.id.fg_goods_detail_full_name));
		assertEquals("300蜜币", text(g, R.id.fg_goods_detail_price));

		m.findViewById(R.id.segment_right).performClick();
		ListView history = (ListView) m.findViewById(R.id.list_view_detail);
		assertEquals(View.VISIBLE, history.getVisibility());
		// The history holds twelve entries: the verification, the shop share, nine order shares
		// and the registration reward. The first page shows only ten of them.
		List<String> amounts = rows(history, R.id.mibi_count);
		assertEquals(10, amounts.size());
		assertEquals("-40", amounts.get(0));
		assertEquals("身份证验证", rows(history, R.id.desc_text).get(0));
		assertEquals("+5", amounts.get(1));
		// With ten rows loaded, index 10 renders the footer. Clicking it asks for the next page,
		// and settle lets the reply fill the list.
		View more = history.getAdapter().getView(10, null, history); // the footer
		more.performClick();
		settle();
		amounts = rows(history, R.id.mibi_count);
		assertEquals(12, amounts.size());
		assertEquals("+100", amounts.get(11)); // the registration reward, oldest
		// Once all twelve entries are loaded, the list drops its footer.
		assertEquals(0, history.getFooterViewsCount());

		m.findViewById(R.id.btn_exchange).performClick();
		assertEquals("http://help.example/actweb/getmibihelp", shadowOf(m).getNextStartedActivity().getStringExtra("url"));
	}

	/** This text of each row the list shows. */
	static List<String> rows(ListView l, int id) {
		// Each row is built fresh with a null convertView, so rows that are off screen are read as
		// well.
		Adapter ad = l.getAdapter();
		List<String> r = new ArrayList<String>();
		// The adapter reports a negative view type for a footer, so only data rows are rendered
		// and read.
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItemViewType(i) >= 0) // not the footer
				r.add(((TextView) ad.getView(i, null, l).findViewById(id)).getText().toString());
		return r;
	}

	/**
	 * friend1 is fixed once, when the class loads; driverPhone is filled in by the invite test.
	 */
	static String friend1 = String.valueOf(newPhone()), driverPhone;

	/** The phone book: two friends, the driver himself, and one who drives for the app already. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every requested column gets the contact's name, except the phone number column, which
		 * gets the number, so the screen reads whatever projection it asks for. The first entry
		 * carries a +86 prefix and a space that the screen has to strip.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			String[][] book = { { "张三", "+86 " + friend1 }, { "自己", driverPhone }, { "李四", String.valueOf(registered) },
					{ "座机", "021-12345678" } };
			MatrixCursor c = new MatrixCursor(p);
			for (String[] e : book) {
				Object[] row = new Object[p.length];
				for (int i = 0; i < p.length; i++)
					row[i] = p[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? e[1] : e[0];
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The invite test sets this to a phone number that it has already made a driver, so the app
	 * knows 李四 as an existing user.
	 */
	static long registered;

	@Test
	public void inviteFriendsFromThePhoneBook() throws Exception {
		long phone = newPhone();
		registered = newPhone();
		// This contact is made a driver before the screen opens, so inviting him gets the toast
		// for someone who already uses the app.
		driver(registered, "#310100", 3);
		driverPhone = String.valueOf(phone);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		signIn(driver(phone, "#310100#320100", 3));
		IndexActivity a = home();
		a.findViewById(R.id.mine_view).performClick();
		a.findViewById(R.id.mine_invite_friends_layout).performClick();
		InviteFriendsActivity f = next(a, InviteFriendsActivity.class);
		ListView toInvite = (ListView) f.findViewById(R.id.list_to_invite);
		// The driver's own number and the landline are left out. The shown phone of 张三 lacks the
		// +86 prefix.
		assertEquals("[张三, 李四]", rows(toInvite, R.id.invite_name).toString());
		assertEquals(friend1, rows(toInvite, R.id.invite_phone).get(0));

		// Row 1 is 李四. The invitation is refused with a toast and his row stays in the list.
		toInvite.getAdapter().getView(1, null, toInvite).findViewById(R.id.invite_btn).performClick();
		settle();
		assertEquals("对方已经在使用小秘了", toast());
		// Inviting 张三 moves him from the to-invite list to the invited list, where his invite
		// button is hidden.
		toInvite.getAdapter().getView(0, null, toInvite).findViewById(R.id.invite_btn).performClick();
		settle();
		assertEquals("已向" + friend1 + "发出邀请", toast());
		assertEquals("[李四]", rows(toInvite, R.id.invite_name).toString());
		ListView invited = (ListView) f.findViewById(R.id.list_invite_success);
		assertEquals("[张三]", rows(invited, R.id.invite_name).toString());
		assertEquals(View.GONE, invited.getAdapter().getView(0, null, invited).findViewById(R.id.invite_btn).getVisibility());
	}
}
