/*
 * Lists the phone book's mobile numbers and sends a Recomend request for the one whose button is
 * tapped. Two instances of FriendAdapter back the two lists: the first shows the invite button,
 * the second hides it. init fills the first list from readContacts. A successful invite moves the
 * Friend from the first adapter to the second; a failure only shows the server's message.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.Recomend;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 邀请好友：通讯录里的手机号，邀请后移到已邀请列表
 */
public class InviteFriendsActivity extends ActivityBase {

	public static void show(Context ctx) {
		ctx.startActivity(new Intent(ctx, InviteFriendsActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("邀请好友");
		loadFragment(new InviteFriendsFragment());
	}

	public static class InviteFriendsFragment extends FragmentBase {
		/**
		 * A contact's display name together with the normalised eleven-digit mobile number.
		 */
		static class Friend {
			String name;
			long phone;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_invite_friend);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			((ListView) rootView.findViewById(R.id.list_to_invite)).setAdapter(adapterToInvite);
			((ListView) rootView.findViewById(R.id.list_invite_success)).setAdapter(adapterInvited);
			adapterToInvite.setDatas(readContacts());
		}

		/**
		 * Mobile numbers of the phone book (a leading 86 dropped), each once, without the user's own.
		 */
		ArrayList<Friend> readContacts() {
			ArrayList<Friend> l = new ArrayList<Friend>();
			HashSet<Long> seen = new HashSet<Long>();
			// Putting the logged-in number into seen first makes the user's own number count as a
			// duplicate, so it is skipped.
			if (coreData.getSession() != null)
				seen.add(coreData.getSession().getPhone());
			Cursor c = null;
			try {
				// Reads only name and number. Any exception, such as a missing contacts
				// permission, ends the scan and returns the friends read so far.
				c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				while (c != null && c.moveToNext()) {
					// Strips every non-digit, so spaces, dashes and a leading plus sign disappear;
					// a null number becomes empty and fails the match below.
					String n = c.getString(1) == null ? "" : c.getString(1).replaceAll("\\D", "");
					// A number longer than eleven digits that starts with 86 keeps only its last
					// eleven digits, e.g. the 13 digits of a +86 number. A longer string without
					// 86 stays as it is and fails the match.
					if (n.length() > 11 && n.startsWith("86"))
						n = n.substring(n.length() - 11);
					// The regex runs first, so parseLong only sees valid numbers. When seen.add
					// returns false, a number already listed is skipped and the first contact's
					// name is kept.
					if (!n.matches("^1\\d{10}$") || !seen.add(Long.parseLong(n)))
						continue;
					Friend f = new Friend();
					f.name = c.getString(0);
					f.phone = Long.parseLong(n);
					l.add(f);
				}
			} catch (Exception e) {
			} finally {
				if (c != null)
					c.close();
			}
			return l;
		}

		void invite(final Friend f) {
			httpRequest(new Recomend(f.phone), new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("已向" + f.phone + "发出邀请");
					// f is the very object the row showed; Friend has no equals override, so any
					// equality check on it compares identity.
					adapterToInvite.remove(f);
					adapterInvited.addDatas(Collections.singletonList(f));
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		class FriendAdapter extends AdapterBase<Friend> {
			boolean canInvite;

			FriendAdapter(boolean canInvite) {
				this.canInvite = canInvite;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null)
					v = View.inflate(getActivity(), R.layout.cell_invite_friend, null);
				final Friend f = getItem(position);
				((TextView) v.findViewById(R.id.invite_name)).setText(f.name);
				((TextView) v.findViewById(R.id.invite_phone)).setText(String.valueOf(f.phone));
				View btn = v.findViewById(R.id.invite_btn);
				btn.setVisibility(canInvite ? View.VISIBLE : View.GONE);
				// A new listener is set on every bind, so a recycled row invites the friend it
				// shows now.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						invite(f);
					}
				});
				return v;
			}
		}

		/**
		 * The first adapter is built with canInvite true and shows the button; the invited list
		 * reuses the class with the button hidden.
		 */
		FriendAdapter adapterToInvite = new FriendAdapter(true), adapterInvited = new FriendAdapter(false);
	}
}
