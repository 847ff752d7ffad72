/*
 * Shows the paged list of special-offer trucks in a fragment, lets the user share an offer to the
 * WeChat timeline, and opens the cargo release screens. A pushed offer arrives as a JSON extra. On
 * creation it waits in newOrder until the first page loads; on a later intent it goes straight to
 * the top of the list. Pages come from SpecialOffer requests: page 1 replaces the rows, and later
 * pages are appended behind a load-more footer. Sharing takes two OfferShare requests, one for the
 * page data before sending to WeChat and one after the sharesuccess broadcast to record the share.
 */
package com.evbefen.xiaomi_t.bargain;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.BroadcastDialog;
import com.evbefen.xiaomi.protocol.OfferShare;
import com.evbefen.xiaomi.protocol.SpecialOffer;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi_t.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;

/**
 * 特价车列表
 */
public class SellListActivity extends ActivityBase {
	/**
	 * Kept so that onNewIntent can pass later pushed offers to the same fragment.
	 */
	SellListFragment fg;

	public static void show(Context ctx) {
		ctx.startActivity(new Intent(ctx, SellListActivity.class));
	}

	/**
	 * order: the pushed offer as JSON; it is put at the top of the list.
	 */
	public static void showNewOrder(Context ctx, String order) {
		Intent it = new Intent(ctx, SellListActivity.class);
		// With SINGLE_TOP, an instance already on top receives onNewIntent instead of a new
		// activity being started.
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("order", order);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fg = new SellListFragment();
		// The fragment's view does not exist yet, so the offer is parked and inserted once the
		// first page arrives.
		fg.newOrder = parseOrder(getIntent());
		addNavTitle("特价车", "刷新", new OfferListRefreshClickListener(fg));
		loadFragment(fg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SpecialOffer.OfferData offer = parseOrder(intent);
		if (offer != null)
			fg.addNewOrder(offer);
	}

	/**
	 * Returns null when the extra is missing or empty.
	 */
	static SpecialOffer.OfferData parseOrder(Intent it) {
		String order = it.getStringExtra("order");
		return TextUtils.isEmpty(order) ? null : JSON.parseObject(order, SpecialOffer.OfferData.class);
	}

	public static class SellListFragment extends FragmentBase {
		ListView listView;
		View loadMore;
		SpecialOffer.OfferData newOrder;
		OfferCountDownTimer timer;
		/**
		 * Page number of the last loaded page, and the total row count reported by the server.
		 */
		int index, total;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_sell_list);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			listView = (ListView) rootView.findViewById(R.id.listView);
			loadMore = getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestOfferList(true);
				}
			});
			// The footer is added before setAdapter, which older ListView versions require.
			listView.addFooterView(loadMore);
			listView.setAdapter(adapter);
			rootView.findViewById(R.id.imageView).setOnClickListener(new BroadcastDialogClickListener(this));
			rootView.findViewById(R.id.release_cargo_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReleaseCargoActivity.show(getActivity());
				}
			});
			rootView.findViewById(R.id.release_cargo_records_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReleaseRecordsActivity.show(getActivity());
				}
			});
			hideMe();
			requestOfferList(false);
			timer = new OfferCountDownTimer(this, 1471228928L, 1000L);
			// Ticks every second; cancelled in onDestroy.
			timer.start();
		}

		@Override
		public void onDestroy() {
			timer.cancel();
			super.onDestroy();
		}

		@Override
		protected void refresh() {
			requestOfferList(false);
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			String action = intent.getAction();
			if ("com.evbefen.xiaomi.refresh_offer_list".equals(action))
				requestOfferList(false);
			else if ("com.evbefen.xiaomi_t.sharesuccess".equals(action))
				requestShareData(Integer.parseInt(intent.getStringExtra("offer_id")), true);
		}

		/**
		 * more: the page after the last one shown; otherwise the first page again.
		 */
		void requestOfferList(boolean more) {
			// Page numbers start at 1.
			httpRequest(new SpecialOffer(more ? index + 1 : 1), new OfferListHttpResult(this));
		}

		void onOfferList(SpecialOffer.SpecialOfferData data) {
			if (data == null)
				return;
			index = data.getIndex();
			total = data.getTotal();
			// Page 1 replaces the rows and then puts any parked pushed offer on top; later pages
			// are appended.
			if (index <= 1) {
				adapter.setDatas(data.getItems());
				if (newOrder != null)
					addNewOrder(newOrder);
			} else {
				adapter.addDatas(data.getItems());
			}
			// The footer comes back only while rows are fewer than the total: with total 25, it
			// shows after 20 rows and is gone after 25.
			listView.removeFooterView(loadMore);
			if (adapter.getCount() < total)
				listView.addFooterView(loadMore);
			if (adapter.getCount() == 0)
				showEmptyNote("暂无特价车信息", 0);
			else
				hideEmptyNote();
		}

		/**
		 * Puts a pushed offer first, in place of the row it may already have.
		 */
		void addNewOrder(SpecialOffer.OfferData offer) {
			// Cleared so the parked offer is inserted only once.
			newOrder = null;
			ArrayList<SpecialOffer.OfferData> list = new ArrayList<SpecialOffer.OfferData>();
			list.add(offer);
			// Rows with the pushed offer's id are dropped, so the pushed copy replaces them: rows
			// 5 and 7 with pushed 7 give pushed 7, then 5.
			for (int i = 0; i < adapter.getCount(); i++)
				if (adapter.getItem(i).getOffer_id() != offer.getOffer_id())
					list.add(adapter.getItem(i));
			adapter.setDatas(list);
			hideEmptyNote();
		}

		void showBroadcastDialog() {
			new BroadcastDialog().show(getFragmentManager(), "");
		}

		/**
		 * shared false: fetch the offer's page and share it to WeChat's timeline; true: WeChat
		 * reported the share, which is recorded and may earn mibi.
		 */
		void requestShareData(final int offerId, final boolean shared) {
			OfferShare req = new OfferShare(offerId, shared);
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					OfferShare.ShareData sd = (OfferShare.ShareData) data;
					// Ignored once the fragment has left its activity.
					if (sd == null || getActivity() == null)
						return;
					if (!shared) {
						shareToWX(offerId, sd);
					} else if (sd.getMibi_count() > 0) {
						showToast("分享成功，获得" + sd.getMibi_count() + "蜜币");
						// Marks the cached profile stale so that it is fetched again.
						coreData.setProfileInvalid(true);
						SoundUtil.playMibiSound();
					} else {
						showToast("微信分享成功");
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		void shareToWX(int offerId, OfferShare.ShareData sd) {
			if (!AppUtil.canShareTip(getActivity()))
				return;
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = sd.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = sd.getShare_title();
			msg.description = sd.getShare_desc();
			msg.thumbData = ImageUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.logo), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// WXEntryActivity hands "bargainshare:<id>" back here as the sharesuccess broadcast.
			req.transaction = "bargainshare:" + offerId;
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// sendReq returning false means the request did not reach WeChat.
			if (!coreData.getWXAPI().sendReq(req))
				showToast("分享失败");
		}

		/**
		 * Made once per inflated row and stored as the row view's tag; its listeners are made once
		 * and read the current offer from the tags that setInfo sets.
		 */
		static class ViewHolder {
			SellListFragment fragment;
			TextView from_name, to_name, time, truck_len_type, special_price, org_name, message;
			PlayVoiceView voice_message;
			View share_btn, bid_btn;

			ViewHolder(SellListFragment fragment, View v) {
				this.fragment = fragment;
				from_name = (TextView) v.findViewById(R.id.seek_cargo_from_name);
				to_name = (TextView) v.findViewById(R.id.seek_cargo_to_name);
				time = (TextView) v.findViewById(R.id.seek_cargo_time);
				truck_len_type = (TextView) v.findViewById(R.id.seek_cargo_truck_len_type);
				special_price = (TextView) v.findViewById(R.id.seek_cargo_special_price);
				org_name = (TextView) v.findViewById(R.id.seek_cargo_org_name);
				message = (TextView) v.findViewById(R.id.seek_cargo_message);
				voice_message = (PlayVoiceView) v.findViewById(R.id.seek_cargo_voice_message);
				share_btn = v.findViewById(R.id.seek_cargo_share_btn);
				bid_btn = v.findViewById(R.id.seek_cargo_bid_btn);
				OfferItemClickListener listener = new OfferItemClickListener(this);
				share_btn.setOnClickListener(listener);
				bid_btn.setOnClickListener(listener);
				voice_message.setOnClickListener(new VoiceClickListener(this));
			}

			/**
			 * Time left to the offer's end as hh:mm:ss; hours do not wrap at 24.
			 */
			void setTimeRemain(long ms, int position) {
				if (ms <= 0) {
					time.setText("已结束");
					return;
				}
				long s = ms / 1000;
				// Example: 90061000 ms is 90061 s, shown as "剩余25:01:01".
				time.setText(String.format("剩余%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
			}

			void setInfo(SpecialOffer.OfferData item, int position) {
				from_name.setText(item.getFrom_name());
				to_name.setText(" → " + item.getTo_name());
				// Measured against the clock when the row is bound.
				setTimeRemain(item.getEnd_time().getTime() - System.currentTimeMillis(), position);
				// Cargo type 2 is priced per cubic metre, 1 per ton; otherwise a whole truck.
				if (item.getCargo_type() == 2) {
					truck_len_type.setText("泡货 " + item.getCargo_amount() + "方");
					special_price.setText("￥" + item.getPrice() + "/方");
				} else if (item.getCargo_type() == 1) {
					truck_len_type.setText("重货 " + item.getCargo_amount() + "吨");
					special_price.setText("￥" + item.getPrice() + "/吨");
				} else {
					truck_len_type.setText("整车 " + item.getTruck_length() + "  " + item.getTruck_type());
					special_price.setText("￥" + item.getPrice() + "/车");
				}
				org_name.setText(item.getOrg_name());
				// A missing message is shown as an empty string after the label.
				message.setText(item.getUser_name() + " 留言：" + (item.getMsg() == null ? "" : item.getMsg()));
				if (TextUtils.isEmpty(item.getVoice_name())) {
					voice_message.setVisibility(View.GONE);
				} else {
					voice_message.setVisibility(View.VISIBLE);
					voice_message.setVoice_duration(item.getVoice_duration());
				}
				// Rows are recycled, so each bind tags the views with the offer it now shows.
				voice_message.setTag(item);
				share_btn.setTag(item);
				bid_btn.setTag(item);
			}
		}

		AdapterBase<SpecialOffer.OfferData> adapter = new AdapterBase<SpecialOffer.OfferData>() {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				// A row is inflated and given a holder only when the list has no view to recycle.
				if (v == null) {
					v = View.inflate(getActivity(), R.layout.cell_seek_cargo, null);
					v.setTag(new ViewHolder(SellListFragment.this, v));
				}
				((ViewHolder) v.getTag()).setInfo(getItem(position), position);
				return v;
			}
		};
	}
}
