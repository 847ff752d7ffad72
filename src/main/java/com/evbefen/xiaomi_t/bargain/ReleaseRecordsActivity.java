/*
 * Shows a paged list of published offers inside a fragment hosted by the activity, with an
 * optional offer_id taken from the launching intent. The fragment asks httpRequest for pages, and
 * onReleaseData either replaces or appends the adapter data and adds or removes the load-more
 * footer. Each row's ViewHolder is stored in the row view's tag. A one-second CountDownTimer,
 * started when data arrives, reads those holders to refresh the countdown on visible rows whose
 * status is 1. Tapping a row fetches the offer's detail before opening the detail screen, and a
 * refresh broadcast reloads page 1.
 */
package com.evbefen.xiaomi_t.bargain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.ReleaseRecords;
import com.evbefen.xiaomi.protocol.ReleaseRecords.ReleaseData;
import com.evbefen.xiaomi.protocol.ReleaseRecords.ReleaseItem;
import com.evbefen.xiaomi.protocol.SpecailOfferDetail;
import com.evbefen.xiaomi.protocol.SpecailOfferDetail.OfferDetailData;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi_t.R;

import java.util.Date;
import java.util.List;

public class ReleaseRecordsActivity extends ActivityBase {
	ReleaseRecordsFragment fg;

	/**
	 * Without an offer_id extra, onCreate reads the default 0 and that value is sent with every
	 * page request.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, ReleaseRecordsActivity.class);
		ctx.startActivity(it);
	}

	public static void show(Context ctx, int offer_id) {
		Intent it = new Intent(ctx, ReleaseRecordsActivity.class);
		it.putExtra("offer_id", offer_id);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("我的发布");
		// fg is an instance field, so on a newly created activity it is always null here and a
		// fresh fragment receives the intent's offer_id before it is loaded.
		if (fg == null) {
			fg = new ReleaseRecordsFragment();
			fg.offer_id = getIntent().getIntExtra("offer_id", 0);
		}
		loadFragment(fg);
	}

	public static class ReleaseRecordsFragment extends FragmentBase {

		ListView listView;
		View loadMore, empty_layout;
		Button btn_release;
		/**
		 * Copied from the intent before the fragment's views exist, and passed unchanged to each
		 * ReleaseRecords page request.
		 */
		int offer_id;

		/**
		 * Created in init and started in onReleaseData, so it only ticks after the first non-null
		 * page has arrived.
		 */
		CountDownTimer timer;

		OnItemClickListener listener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The load-more footer sits past the items and loads on its own click.
				if (position >= adapter.getCount())
					return;
				// The list has no header views, so the click position indexes the adapter
				// directly; the detail screen opens only after requestOfferDetail succeeds.
				ReleaseItem item = adapter.getItem(position);
				requestOfferDetail(item.getOffer_id());

			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_release_records);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops further ticks, since onTick reads listView and the adapter of this fragment.
			timer.cancel();
		}

		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			if (intent != null) {
				String action = intent.getAction();
				// Reloads from page 1, where a new offer comes.
				if ("com.evbefen.xiaomi.refresh_offer_list".equals(action)) {
					requestRecords(1);
				}
			}
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			listView = (ListView) rootView.findViewById(R.id.listView);
			empty_layout = rootView.findViewById(R.id.empty_layout);
			btn_release = (Button) rootView.findViewById(R.id.btn_release);
			listView.setAdapter(adapter);
			// The footer is inflated once and kept in loadMore, so onReleaseData can remove it and
			// later add back the same view.
			loadMore = getActivity().getLayoutInflater().inflate(
					R.layout.list_footer_loadmore, null);
			listView.addFooterView(loadMore);
			loadMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for the page after the last index the server reported, so a page the
					// server did not confirm is never skipped past.
					requestRecords(index + 1);
				}
			});

			// hideMe here is paired with showMe in onReleaseData, which is called only once a
			// non-null response has arrived.
			hideMe();
			requestRecords(1);
			btn_release.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ReleaseCargoActivity.show(getActivity());
				}
			});
			listView.setOnItemClickListener(listener);
			// The second argument makes onTick run about once per second; onFinish does nothing,
			// so updates simply stop when the duration runs out.
			timer = new CountDownTimer(1471228928L, 1000L) {

				@Override
				public void onTick(long millisUntilFinished) {

					Log.v("hb", "ontimer");
					long now_long = new Date().getTime();
					// Visible positions match adapter positions because there are no headers, and
					// the loop bound excludes the footer position.
					int firstVisibleItem = listView.getFirstVisiblePosition();
					int lastVisibleItem = listView.getLastVisiblePosition();
					for (int i = firstVisibleItem; i <= lastVisibleItem
							&& i < adapter.getCount(); i++) {
						ReleaseItem item = adapter.getItem(i);
						// child views are indexed from the first visible row
						View row = listView.getChildAt(i - firstVisibleItem);
						// getChildAt can return null while the list is laying out, so such rows
						// are skipped until the next tick.
						if (row != null) {
							ViewHolder vh = (ViewHolder) row.getTag();
							// Only rows with status 1 show a live countdown; rows in other states
							// keep the end time set by setInfo.
							if (vh != null
									&& item.getOffer_status() == 1) {

								vh.setTimeRemain(item.getDead_time().getTime()
										- now_long, i);
							}
						}

					}

				}

				@Override
				public void onFinish() {
				}
			};
		}

		final void requestOfferDetail(int offerId) {
			// The boolean flag is passed as-is to the request; on success the result is cast to
			// OfferDetailData and handed to OfferDetialActivity.
			SpecailOfferDetail req = new SpecailOfferDetail(offerId, true);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					OfferDetailData detailData = (OfferDetailData) data;
					OfferDetialActivity.show(getActivity(), detailData, true);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * index is the page number last reported by the server and total is the server's item
		 * count; both are overwritten on every successful page.
		 */
		int index = 1;
		int total;

		private void requestRecords(int page) {
			ReleaseRecords req = new ReleaseRecords(page, offer_id);
			// Failures only show a toast, so the list and footer keep their previous state.
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					ReleaseData rd = (ReleaseData) data;
					onReleaseData(rd);

				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});

		}

		protected void onReleaseData(ReleaseData rd) {
			// A null response shows the empty layout but leaves the list, footer and timer
			// untouched.
			if (rd == null) {
				empty_layout.setVisibility(View.VISIBLE);
				return;
			}

			showMe();
			timer.start();
			// 列表刷新
			List<ReleaseItem> items = rd.getItems();
			total = rd.getTotal();
			// The response's own index decides between replace and append, not the page that was
			// requested.
			index = rd.getIndex();
			if (index == 1) {
				adapter.setDatas(items);
			} else {
				adapter.addDatas(items);
			}
			// Visibility is judged by the items of this response, not by how many the adapter
			// already holds.
			if (items != null && items.size() > 0) {
				empty_layout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				empty_layout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			// Once all items are loaded the footer is removed; a reload from page 1 brings it back.
			if (adapter.getCount() >= total) {
				listView.removeFooterView(loadMore);
			} else if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadMore);
			}

		}

		/**
		 * A non-static inner class, so it reads the fragment's adapter and resources. The adapter
		 * creates one holder per inflated row and keeps it in the row's tag for onTick to find.
		 */
		class ViewHolder {
			TextView from_name, to_name, time, truck_len_type, full_truck,
					heavy_cargo, bulky_cargo, org_name, message,
					special_price, share_count, deal_msg, share_text,deal_status;
			PlayVoiceView voice_message;
			ImageView bid_btn;
			Drawable drawable;

			public ViewHolder(View convertView) {
				from_name = (TextView) convertView
						.findViewById(R.id.seek_cargo_from_name);

				to_name = (TextView) convertView
						.findViewById(R.id.seek_cargo_to_name);

				time = (TextView) convertView.findViewById(R.id.seek_cargo_time);

				truck_len_type = (TextView) convertView
						.findViewById(R.id.seek_cargo_truck_len_type);
				full_truck = (TextView) convertView
						.findViewById(R.id.seek_cargo_full_truck);

				heavy_cargo = (TextView) convertView
						.findViewById(R.id.seek_cargo_heavy_cargo);

				bulky_cargo = (TextView) convertView
						.findViewById(R.id.seek_cargo_bulky_cargo);

				org_name = (TextView) convertView
						.findViewById(R.id.seek_cargo_org_name);
				message = (TextView) convertView
						.findViewById(R.id.seek_cargo_message);
				special_price = (TextView) convertView
						.findViewById(R.id.seek_cargo_special_price);

				share_count = (TextView) convertView
						.findViewById(R.id.seek_cargo_share_count);
				voice_message = (PlayVoiceView) convertView
						.findViewById(R.id.seek_cargo_voice_message);

				deal_msg = (TextView) convertView
						.findViewById(R.id.seek_cargo_deal_msg);
				
				bid_btn = (ImageView) convertView
						.findViewById(R.id.seek_cargo_bid_btn);
				
				share_text = (TextView) convertView
						.findViewById(R.id.share_text);
				
				deal_status = (TextView) convertView
						.findViewById(R.id.deal_status);
				
				// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
				// are set once here to the drawable's minimum size.
				drawable = getResources().getDrawable(
						R.drawable.timer);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

			
			}

			/**
			 * Looks up the item again by position so it can show the end time once the deadline
			 * has passed.
			 */
			protected void setTimeRemain(long millisUntilFinished, int position) {
				ReleaseItem item = adapter.getItem(position);
				if (millisUntilFinished <= 0) {
					setEndTimeText(item);
				} else {

					// Worked example: 3723500 ms gives s=3723, h=1, m=2, se=3, which prints as
					// 01:02:03. Hours do not wrap at 24, so 100 hours prints as 100.
					int s = (int) (millisUntilFinished / 1000);
					int h = s / 3600;
					int m = (s / 60) % 60;
					int se = s % 60;
					String hh, mm, ss;
					// The >= 0 checks always hold here, because only positive input reaches this
					// branch.
					if (h < 10 && h >= 0) {
						hh = "0" + h;
					} else {
						hh = h + "";
					}
					if (m < 10 && m >= 0) {
						mm = "0" + m;
					} else {
						mm = m + "";
					}
					if (se < 10 && se >= 0) {
						ss = "0" + se;
					} else {
						ss = se + "";
					}
					time.setCompoundDrawables(drawable, null, null, null);
					time.setText(hh + ":" + mm + ":" + ss);
				}
			}

			void setEndTimeText(ReleaseItem item) {
				time.setText(DateUtil.getOrderTime(item.getEnd_time()));
				time.setCompoundDrawables(null, null, null, null);
			}

			public void setInfo(int position) {
				ReleaseItem item = adapter.getItem(position);
				if (item != null) {
					// Status 1 gets the live countdown and red text, 3 gets gray text with a
					// status label, 4 and 2 each get their own icon, and any other status shows
					// only the end time.
					if (item.getOffer_status() == 1) {
						setTimeRemain(
								item.getDead_time().getTime() - new Date().getTime(),
								position);
						deal_status.setText("待成交");
						bid_btn.setVisibility(View.GONE);
						deal_status.setVisibility(View.VISIBLE);
						deal_status.setTextColor(getResColor(R.color.red));
						deal_msg.setTextColor(getResColor(R.color.red));
						
					} else if (item.getOffer_status() == 3) {
						setEndTimeText(item);
						deal_status.setText("已成交");
						bid_btn.setVisibility(View.GONE);
						deal_status.setVisibility(View.VISIBLE);
						deal_status.setTextColor(getResColor(R.color.gray_level1));
						deal_msg.setTextColor(getResColor(R.color.gray_level2));
						
					}else if(item.getOffer_status() == 4){
						setEndTimeText(item);
						deal_status.setVisibility(View.GONE);
						bid_btn.setVisibility(View.VISIBLE);
						bid_btn.setImageResource(R.drawable.icon_out_date);
						deal_msg.setTextColor(getResColor(R.color.gray_level2));
					}else if(item.getOffer_status() == 2){
						setEndTimeText(item);
						deal_status.setVisibility(View.GONE);
						bid_btn.setVisibility(View.VISIBLE);
						bid_btn.setImageResource(R.drawable.icon_forbiden);
						deal_msg.setTextColor(getResColor(R.color.gray_level2));
					}else{
						setEndTimeText(item);
						deal_status.setVisibility(View.GONE);
						bid_btn.setVisibility(View.GONE);
						deal_msg.setTextColor(getResColor(R.color.gray_level2));
					}
					
					from_name.setText(item.getFrom_name());
					to_name.setText(item.getTo_name());
					deal_msg.setText(item.getMsg());
					share_text.setText("累计奖赏出" + item.getCost_mibi_count()
							+ "蜜币");
					// Cargo type 2 is priced per cubic unit and 1 per ton; any other type is a
					// whole-truck offer, whose price and truck line are set only when the offer
					// type is 3 and emptied otherwise.
					if (item.getCargo_type() == 2) {// 零担
													// 论方
						bulky_cargo.setVisibility(View.VISIBLE);
						full_truck.setVisibility(View.GONE);
						heavy_cargo.setVisibility(View.GONE);
						truck_len_type.setText(item.getCargo_amount() + "方");
						special_price.setText("￥" + item.getPrice() + "/方");
					} else if (item.getCargo_type() == 1) {// 零担
															// 论吨
															// 重货
						heavy_cargo.setVisibility(View.VISIBLE);
						full_truck.setVisibility(View.GONE);
						bulky_cargo.setVisibility(View.GONE);
						truck_len_type.setText(item.getCargo_amount() + "吨");
						special_price.setText("￥" + item.getPrice() + "/吨");
					} else {// 整车
						if (item.getOffer_type() == 3) {
							full_truck.setVisibility(View.VISIBLE);
							heavy_cargo.setVisibility(View.GONE);
							bulky_cargo.setVisibility(View.GONE);
							truck_len_type.setText(item.getTruck_length()
									+ "  " + item.getTruck_type());
							special_price.setText("￥" + item.getPrice() + "/车");
						} else {
							full_truck.setVisibility(View.GONE);
							bulky_cargo.setVisibility(View.GONE);
							heavy_cargo.setVisibility(View.GONE);
							truck_len_type.setText("");
							special_price.setText("");
						}
					}
					org_name.setText(item.getOrg_name());

					// A voice name switches the message line to a caption and shows the player.
					// The click handler reads the item from the view's tag, which is reset on
					// every bind, so a recycled row plays its current item's voice.
					if (!TextUtils.isEmpty(item.getVoice_name())) {
						message.setText(item.getUser_name() + " 留言：");
						voice_message.setVisibility(View.VISIBLE);
						voice_message.setTag(item);
						voice_message
								.setVoice_duration(item.getVoice_duration());
						voice_message.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ReleaseItem item = (ReleaseItem) v.getTag();
								voice_message.downLoad2Play(item
										.getVoice_name());
							}
						});
					} else {
						voice_message.setVisibility(View.GONE);
						message.setText("联系人：" + item.getUser_name());
					}
					share_count.setText("(已被" + item.getShare_count() + "人领取)");
				}
			}
		}

		AdapterBase<ReleaseItem> adapter = new AdapterBase<ReleaseItem>() {
			// Shared across getView calls; the holder each row actually keeps is the one stored in
			// its tag.
			ViewHolder vh;

			@Override
			public View getView(int position, View v, ViewGroup arg2) {
				// A null view means the row is new, so a layout is inflated and gets its holder;
				// recycled views reuse the holder from their tag, and both paths are re-bound
				// through setInfo.
				if (v == null) {
					v = View.inflate(getActivity(),
							R.layout.cell_release_records, null);
					vh = new ViewHolder(v);
					v.setTag(vh);
				} else {
					vh = (ViewHolder) v.getTag();
				}
				vh.setInfo(position);
				return v;
			}

		};
	}
}
