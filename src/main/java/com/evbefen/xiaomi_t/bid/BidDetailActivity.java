/*
 * Shows the full details of one order the driver has bid on. show packs the BidOrder into the
 * intent as JSON, and onCreate parses it back into the fragment's order field before loading the
 * fragment. init fills the layout from that order and the region table, then asks the server for
 * the shipper's details. A successful reply replaces the organisation name and sets up the call
 * button, and refresh repeats only that request.
 */
package com.evbefen.xiaomi_t.bid;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.OrderInfo;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi_t.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An order the driver has bid on: the order itself and the shipper, whom he can call.
 */
public class BidDetailActivity extends ActivityBase {

	public static void show(Activity act, BidOrders.BidOrder order) {
		Intent it = new Intent(act, BidDetailActivity.class);
		// The order travels as a JSON string in the "order" extra, and onCreate parses it back
		// into the same class.
		it.putExtra("order", JSON.toJSONString(order));
		act.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("订单详情");
		BidDetailFragment fg = new BidDetailFragment();
		// order has to be set before loadFragment, because init dereferences it without a null
		// check.
		fg.order = JSON.parseObject(getIntent().getStringExtra("order"), BidOrders.BidOrder.class);
		loadFragment(fg);
	}

	public static class BidDetailFragment extends FragmentBase {
		BidOrders.BidOrder order;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			setContentView(R.layout.fragment_bid_detail);
			init(savedInstanceState);
			return rootView;
		}

		void setText(int id, String text) {
			((TextView) rootView.findViewById(id)).setText(text);
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			setText(R.id.fg_bid_detail_text_time, DateUtil.MDHMFromUTC(order.getOrder_time()));
			// As in the list: truck length and type, or heavy cargo in tons, or bulky cargo in cubic metres.
			if (order.getCargo_type() == 0) {
				setText(R.id.fg_bid_detail_text_truck_length, order.getTruck_length());
				setText(R.id.fg_bid_detail_text_truck_type, order.getTruck_type());
			} else {
				setText(R.id.fg_bid_detail_text_truck_length, order.getCargo_type() == 1 ? "重货" : "泡货");
				// Cargo type 1 with amount 12 shows 重货 and "12吨"; any other non-zero type is shown
				// as bulky cargo in 方.
				setText(R.id.fg_bid_detail_text_truck_type, order.getCargo_amount() + (order.getCargo_type() == 1 ? "吨" : "方"));
			}
			Region regionStart = RegionDb.getSingleton().getRegion(order.getFrom_no());
			Region regionEnd = RegionDb.getSingleton().getRegion(order.getTo_no());
			// A region code missing from RegionDb leaves that city text as the layout set it.
			if (regionStart != null)
				setText(R.id.fg_bid_detail_text_from_city, regionStart.getDisplayName(true));
			if (regionEnd != null)
				setText(R.id.fg_bid_detail_text_to_city, regionEnd.getDisplayName(true));
			setText(R.id.fg_bid_detail_text_from_detail_address, order.getFrom_name());
			setText(R.id.fg_bid_detail_text_to_detail_address, order.getTo_name());
			// The distance to the loading place needs the device location; otherwise the line is hidden.
			if (coreData.getLocation() != null && order.getFrom_lon() > 0) {
				// A from_lon of 0 or less counts as no loading point, which hides the distance
				// line.
				Location locStart = new Location(LocationManager.GPS_PROVIDER);
				locStart.setLatitude(order.getFrom_lat());
				locStart.setLongitude(order.getFrom_lon());
				// distanceTo returns metres, so 12345 m shows as "12.3公里".
				setText(R.id.fg_bid_detail_text_load_distance, String.format("%.1f", locStart.distanceTo(coreData.getLocation()) / 1000.0f) + "公里");
			} else
				rootView.findViewById(R.id.fg_bid_detail_layout_load_distance).setVisibility(View.GONE);
			// Unlike the list, the total distance always shows here, even when km is 0.
			setText(R.id.fg_bid_detail_text_destination_distance, String.format("%.1f", order.getKm()) + "公里");
			setText(R.id.fg_bid_detail_text_message, order.getMsg());
			final PlayVoiceView voice = (PlayVoiceView) rootView.findViewById(R.id.fg_bid_detail_playvoice_message_voice);
			if (!TextUtils.isEmpty(order.getVoice_name())) {
				voice.setVoice_duration(order.getVoice_duration());
				// The clip is downloaded only when tapped; without a voice name the player is
				// hidden.
				voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						voice.downLoad2Play(order.getVoice_name());
					}
				});
			} else
				voice.setVisibility(View.GONE);
			// The order's own org name shows until the shipper reply replaces it with the name
			// plus org name.
			setText(R.id.fg_bid_detail_text_org_name, order.getOrg_name());
			requestOrderInfo();
		}

		@Override
		protected void refresh() {
			// Only the shipper details are fetched again; the fields taken from the intent's order
			// stay as they were.
			requestOrderInfo();
		}

		/**
		 * The shipper of the order: name, praise, address, certificates and the phone to call.
		 */
		void requestOrderInfo() {
			// The success data is cast to FirmInfoData, so the OrderInfo request has to yield that
			// type.
			httpRequest(new OrderInfo(order.getOrder_id()), new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					final FirmInfo.FirmInfoData firm = (FirmInfo.FirmInfoData) data;
					setText(R.id.fg_bid_detail_text_org_name, firm.getName() + " " + firm.getOrg_name());
					setText(R.id.fg_bid_detail_text_zan, "赞 " + firm.getPraise_count());
					setText(R.id.fg_bid_detail_text_org_address, firm.getOrg_address());
					ImageLoader.getInstance().displayImage(firm.getCertimg1(), (ImageView) rootView.findViewById(R.id.fg_bid_detail_img_cert1));
					ImageLoader.getInstance().displayImage(firm.getCertimg2(), (ImageView) rootView.findViewById(R.id.fg_bid_detail_img_cert2));
					// This code sets the call button's listener only here, so after a failed
					// request it sets none.
					rootView.findViewById(R.id.fg_bid_detail_text_make_call).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialPhone(firm.getPhone());
						}
					});
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					// On failure the server's message appears as a toast, and the fields filled
					// from the order stay.
					showToast(content);
				}
			});
		}
	}
}
