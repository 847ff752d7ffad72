/*
 * Lists the orders the driver has bid on, fetched with a BidHistory request, and opens
 * BidDetailActivity for the tapped row. The activity only sets the title and hosts
 * HasBidListFragment. The fragment builds its view, attaches the adapter and click handler, hides
 * itself, then requests the bids. Each successful reply replaces the adapter's items, switches
 * between the list and an empty note, and only then calls showMe. refresh repeats the same
 * request.
 */
package com.evbefen.xiaomi_t.bid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.BidHistory;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi_t.R;

/**
 * The orders the driver has bid on today (已抢订单); a row opens its detail.
 */
public class HasBidListActivity extends ActivityBase {

	/**
	 * Takes no extras, since the fragment fetches its own data once it is created.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, HasBidListActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("已抢订单");
		loadFragment(new HasBidListFragment());
	}

	public static class HasBidListFragment extends FragmentBase {

		/**
		 * Shared by the list, the click handler and the reply callback; its items are replaced
		 * only in requestBids.
		 */
		AdapterBase<BidOrders.BidOrder> adapter = new AdapterBase<BidOrders.BidOrder>() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// These visibility changes run only when a cell is first inflated, and a recycled
				// view keeps them. Everything set below depends on the item and is rewritten on
				// each call.
				if (view == null) {
					view = View.inflate(getActivity(), R.layout.cell_bid_list, null);
					view.findViewById(R.id.play_voice).setVisibility(View.GONE);
					view.findViewById(R.id.mibi_tip).setVisibility(View.GONE);
					view.findViewById(R.id.bid_circle).setVisibility(View.GONE);
					view.findViewById(R.id.bid_passed).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.icon_familiar).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.bid_bided).setVisibility(View.VISIBLE);
				}
				BidOrders.BidOrder bid = getItem(position);
				// A region number not found in RegionDb gives null, and the label is then left
				// empty instead of failing.
				Region regionStart = RegionDb.getSingleton().getRegion(bid.getFrom_no());
				Region regionEnd = RegionDb.getSingleton().getRegion(bid.getTo_no());
				((TextView) view.findViewById(R.id.task_start)).setText(regionStart == null ? "" : regionStart.getDisplayName(true));
				((TextView) view.findViewById(R.id.task_end)).setText(regionEnd == null ? "" : regionEnd.getDisplayName(true));
				((TextView) view.findViewById(R.id.task_start_name)).setText(bid.getFrom_name());
				((TextView) view.findViewById(R.id.task_end_name)).setText(bid.getTo_name());
				((TextView) view.findViewById(R.id.company_name)).setText(bid.getOrg_name());
				((TextView) view.findViewById(R.id.order_time)).setText(DateUtil.HMFromUTC(bid.getOrder_time()));
				// The statuses of the list: 3 dealt, 2 taken by another, 4 expired, otherwise bid.
				int s = bid.getOrder_status();
				((TextView) view.findViewById(R.id.bid_bided)).setText(s == 3 ? "已成交" : s == 2 ? "被抢了" : s == 4 ? "已过期" : "已抢过");
				return view;
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			setContentView(R.layout.fragment_hasbid);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			ListView list = (ListView) rootView.findViewById(R.id.fragment_hasbid_list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Hands over the BidOrder object the adapter holds at that position.
					BidDetailActivity.show(getActivity(), adapter.getItem(position));
				}
			});
			// Stays hidden until a successful reply calls showMe; a failure leaves it hidden and
			// shows the network error and the server's text instead.
			hideMe();
			requestBids();
		}

		@Override
		protected void refresh() {
			requestBids();
		}

		void requestBids() {
			httpRequest(new BidHistory(), new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// The cast expects the BidHistory reply to be parsed as BidOrdersData; its
					// items replace any earlier list, and the count below decides which of the
					// list or the empty note is shown.
					adapter.setDatas(((BidOrders.BidOrdersData) data).getItems());
					if (adapter.getCount() > 0)
						hideEmptyNote();
					else
						showEmptyNote("今天还没有抢过订单", 0);
					showMe();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					showNetDataError();
				}
			});
		}
	}
}
