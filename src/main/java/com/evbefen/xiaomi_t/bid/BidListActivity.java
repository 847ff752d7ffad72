package com.evbefen.xiaomi_t.bid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.ForMeOrderDialog;
import com.evbefen.xiaomi.protocol.BidOrder;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.ProfileNotify;
import com.evbefen.xiaomi.protocol.RefreshOrderStatus;
import com.evbefen.xiaomi.protocol.Rejectorder;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.AudioRecorder;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.util.StartAnimatorUtils;
import com.evbefen.xiaomi.view.FilterTitleView;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi_t.Const;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.URLAddress;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The orders open for bidding (用车列表). New orders pushed while the app is in front are added on
 * top, spoken, and can be bid once their 5 s countdown is over.
 */
public class BidListActivity extends ActivityBase {

	/**
	 * A pushed order kept for its notification: the push body and the notification id.
	 */
	public static class LocationNotificationBody {
		public String body;
		public int id;
	}

	BidListFragment fg;

	public static void show(Context ctx) {
		Intent it = new Intent(ctx, BidListActivity.class);
		ctx.startActivity(it);
	}

	/**
	 * A tapped new-order notification: opens the list, or reloads it when it is already in front.
	 * The reload brings the order, so orderJson itself is not needed.
	 */
	public static void showRefresh(Context ctx, String orderJson) {
		Intent it = new Intent(ctx, BidListActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(it);
	}

	/**
	 * A new order pushed while the app is in front. ctx is the application context.
	 */
	public static void showNewOrder(Context ctx, String body) {
		Intent it = new Intent(ctx, BidListActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("new_order", body);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fg = new BidListFragment();
		fg.newOrder = getIntent().getStringExtra("new_order");
		addNavTitle("用车列表", "刷新", fg.refreshListener);
		loadFragment(fg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String body = intent.getStringExtra("new_order");
		if (body != null)
			fg.showNewOrder(body);
		else
			fg.requestFilteredOrder();
	}

	public static class BidListFragment extends FragmentBase {

		FilterTitleView filter_title_view;
		ListView list_view;
		ImageView listen_order_icon;
		TextView listen_order_text;
		AudioRecorder audioRecorder;

		// A pushed order that opened the screen; it is added once the list is loaded.
		String newOrder;
		// The order being spoken, and the new orders waiting to be spoken after it.
		BidOrders.BidOrder speakOrder;
		List<BidOrders.BidOrder> speakOrders = new ArrayList<BidOrders.BidOrder>();
		BidOrders.BidOrder bidOrder;
		List<CDOrder> newCDOrders = new ArrayList<CDOrder>();
		Handler handler;
		Handler cdhandler;

		/**
		 * A new order that cannot be bid yet. startMs stays 0 until the order has been spoken.
		 */
		static class CDOrder {
			int orderId;
			long startMs;
			int cdDown;
		}

		/**
		 * Builds the bid list rows. Views are recycled across orders, so each call sets the fields again
		 * for the current order.
		 */
		AdapterBase<BidOrders.BidOrder> adapter = new AdapterBase<BidOrders.BidOrder>()
		{
			@Override
			public View getView(int position, View view, ViewGroup parent) 
			{
				// A recycled view is reused as it is, so values from the previous order stay unless they
				// are set below.
				if (view == null) 
				{
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					view = inflater.inflate(R.layout.cell_bid_list, null);
				}
				
				BidOrders.BidOrder bid = adapter.getItem(position);
				
				View hilight_frame = view.findViewById(R.id.hilight_frame);
				PlayVoiceView play_voice = (PlayVoiceView)view.findViewById(R.id.play_voice);
				TextView task_start = (TextView)view.findViewById(R.id.task_start);
				TextView task_end = (TextView)view.findViewById(R.id.task_end);
				TextView task_start_name = (TextView)view.findViewById(R.id.task_start_name);
				TextView task_end_name = (TextView)view.findViewById(R.id.task_end_name);
				TextView company_name = (TextView)view.findViewById(R.id.company_name);
				TextView distance = (TextView)view.findViewById(R.id.distance);
				TextView truck_length = (TextView)view.findViewById(R.id.truck_length);
				TextView truck_type = (TextView)view.findViewById(R.id.truck_type);
				TextView mibi_tip = (TextView)view.findViewById(R.id.mibi_tip);
				TextView order_time = (TextView)view.findViewById(R.id.order_time);
				
				TextView bid_text = (TextView)view.findViewById(R.id.bid_text);
				TextView bid_passed = (TextView)view.findViewById(R.id.bid_passed);
				TextView bid_bided = (TextView)view.findViewById(R.id.bid_bided);
				View bid_circle = view.findViewById(R.id.bid_circle);
				
				View icon_familiar = view.findViewById(R.id.icon_familiar);
				
				// A 2-pixel frame marks the order that is currently being spoken.
				if(speakOrder != null && bid.getOrder_id() == speakOrder.getOrder_id())
					hilight_frame.setPadding(2, 2, 2, 2);
				else
					hilight_frame.setPadding(0, 0, 0, 0);
				
				//地点
				Region regionStart = RegionDb.getSingleton().getRegion(bid.getFrom_no());
				Region regionEnd = RegionDb.getSingleton().getRegion(bid.getTo_no());
				String from_name = bid.getFrom_name();
				String to_name = bid.getTo_name();
				
				if(regionStart != null)
					task_start.setText(regionStart.getDisplayName(true));
				else
					task_start.setText("");
				
				task_start_name.setText(from_name);
				
				if(regionEnd != null)
					task_end.setText(regionEnd.getDisplayName(true));
				else
					task_end.setText("");
				
				task_end_name.setText(to_name);
				
				// The distance to the loading point needs a known device location and a positive from_lon.
				// Otherwise only the total distance shows, or nothing when km is 0 or less.
				if(coreData.getLocation() != null && bid.getFrom_lon() > 0)
				{
					//获取位置信息
					Location locStart = new Location(LocationManager.GPS_PROVIDER);
					locStart.setLatitude(bid.getFrom_lat());
					locStart.setLongitude(bid.getFrom_lon());
					
					// distanceTo returns metres, so dividing by 1000 gives kilometres: 12345 m shows as
					// 12.3. A distance of 0 leaves only the total distance.
					float dist = locStart.distanceTo(coreData.getLocation()) / 1000.0f;
					if(dist > 0)
						distance.setText("距装货地" + String.format("%.1f", dist) + "公里 | 总里程" + String.format("%.1f", bid.getKm()) + "公里");
					else
						distance.setText("总里程" + String.format("%.1f", bid.getKm()) + "公里");
				}
				else if(bid.getKm() > 0)
					distance.setText("总里程" + String.format("%.1f", bid.getKm()) + "公里");
				else
					distance.setText("");
				
				// Cargo type 0 shows truck length and type, 1 shows weight in tons and 2 shows volume in
				// cubic metres.
				if(bid.getCargo_type() == 0)
				{
					truck_length.setText(bid.getTruck_length());
					truck_type.setText(bid.getTruck_type());
				}
				else if(bid.getCargo_type() == 1)
				{
					truck_length.setText("重货");
					truck_type.setText(bid.getCargo_amount() + "吨");
				}
				else if(bid.getCargo_type() == 2)
				{
					truck_length.setText("泡货");
					truck_type.setText(bid.getCargo_amount() + "方");
				}
				
				// Orders from today show only the hour and minute; older orders also show the month and
				// day.
				if(DateUtil.isToday(bid.getOrder_time()))
					order_time.setText(DateUtil.HMFromUTC(bid.getOrder_time()));
				else
					order_time.setText(DateUtil.MDHMFromUTC(bid.getOrder_time()));
				
				play_voice.setVoice_duration(bid.getVoice_duration());
				
				// All badges are hidden first, then the status below turns one of them back on.
				bid_circle.setVisibility(View.GONE);
				bid_text.setVisibility(View.INVISIBLE);
				bid_passed.setVisibility(View.INVISIBLE);
				bid_bided.setVisibility(View.INVISIBLE);
				
				// With a voice clip, the play button takes the place of the text message. Without a clip,
				// the message follows the company name.
				if(!TextUtils.isEmpty(bid.getVoice_name()))
				{
					company_name.setText(bid.getOrg_name() + ":");
					play_voice.setVisibility(View.VISIBLE);
					
					play_voice.setTag(bid);
					play_voice.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// The tag holds the BidOrder set in getView, so the clip matches the order this recycled
							// view now shows.
							BidOrders.BidOrder order = (BidOrders.BidOrder)v.getTag();
							
							play_voice.downLoad2Play(order.getVoice_name());
						}
					});
				}
				else
				{
					company_name.setText(bid.getOrg_name() + ":" + bid.getMsg());
					play_voice.setVisibility(View.GONE);
				}
				
				// An order still counting down locally is treated as status 1, whatever the server
				// reports.
				int orderStatus = bid.getOrder_status();
				int i;
				for (i = 0; i < newCDOrders.size(); i++) 
				{
					if(newCDOrders.get(i).orderId == bid.getOrder_id())
					{
						orderStatus = 1;
						break;
					}
				}
				
				if(bid.getMibi_count() > 0)
					mibi_tip.setVisibility(View.VISIBLE);
				else
					mibi_tip.setVisibility(View.GONE);
				
				// Status 1 can be bid on and shows 抢. While a countdown runs, the remaining seconds show
				// instead and the circle is disabled.
				if(orderStatus == 1)
				{
					mibi_tip.setBackgroundResource(R.color.orange_color);
					
					bid_circle.setVisibility(View.VISIBLE);
					bid_text.setVisibility(View.VISIBLE);
					bid_text.setText("抢");
					bid_circle.setEnabled(true);
					
					for (i = 0; i < newCDOrders.size(); i++) 
					{
						CDOrder co = newCDOrders.get(i);
						if(co.orderId == bid.getOrder_id())
						{
							bid_text.setText(Integer.toString(co.cdDown));
							bid_circle.setEnabled(false);
							break;
						}
					}
				}
				else if(orderStatus == -1)
				{
					mibi_tip.setBackgroundResource(R.color.orange_color);
					
					bid_bided.setVisibility(View.VISIBLE);
					bid_bided.setText("已抢过");
				}
				else if(orderStatus == 2)
				{
					mibi_tip.setBackgroundResource(R.color.orange_color);
					
					bid_passed.setVisibility(View.VISIBLE);
					bid_passed.setText("被抢了");
				}
				else if(orderStatus == 3)
				{
					mibi_tip.setBackgroundResource(R.color.orange_color);
					
					bid_bided.setVisibility(View.VISIBLE);
					bid_bided.setText("已成交");
				}
				else if(orderStatus == 4)
				{
					mibi_tip.setBackgroundResource(R.color.orange_color);
					
					bid_passed.setVisibility(View.VISIBLE);
					bid_passed.setText("已过期");
				}
				
				// Only the tag "熟" shows the familiar icon; a null tag hides it.
				if(bid.getTag() != null && bid.getTag().equals("熟"))
					icon_familiar.setVisibility(View.VISIBLE);
				else
					icon_familiar.setVisibility(View.INVISIBLE);
				
				// The click handler reads the order back from this tag.
				bid_circle.setTag(bid);
				bid_circle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// The tag holds the row's BidOrder; offerId 0 makes this an ordinary bid.
						BidOrders.BidOrder order = (BidOrders.BidOrder)v.getTag();

						//抢单状态，为1才能点击
						if(order.getOrder_status() == 1)
							requestBid(order, 0);
					}
				});
				
				return view;
			}
		};

		////////////////////////// message /////////////////////////////
		Runnable refreshRun = new Runnable()
		{
			@Override
			public void run()
			{
				// The loop stops once handler is null; until then the order status refreshes every 10
				// seconds.
				if(handler != null)
				{
					refreshOrderStatus();
					
					handler.postDelayed(refreshRun, 10 * 1000);
				}
			}
		};

		Runnable cdRun = new Runnable()
		{
			@Override
			public void run()
			{
				if(newCDOrders.size() > 0)
				{
					long ms = new Date().getTime();
					
					for (int i = 0; i < newCDOrders.size(); i++) 
					{
						CDOrder co = newCDOrders.get(i);
						if(co.startMs != 0)
						{
							// Each countdown lasts 5 seconds, so one started 1.2 s ago shows 4. An entry
							// with startMs 0 keeps its value.
							co.cdDown = 5 - (int)((ms - co.startMs) / 1000);
							if(co.cdDown <= 0)
							{
								newCDOrders.remove(i);
								// Step back after removing so the next entry is not skipped.
								i--;
							}
						}
					}
				}
				
				adapter.notifyDataSetChanged();
				
				// Ticks every 200 ms while countdowns remain.
				if(newCDOrders.size() > 0)
					cdhandler.postDelayed(cdRun, 200);
				else
					cdhandler = null;
			}
		};

		// The title bar's 刷新.
		View.OnClickListener refreshListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A tap requests the filtered order list again.
				requestFilteredOrder();
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			setContentView(R.layout.fragment_bid_list);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			audioRecorder = new AudioRecorder(getActivity());
			filter_title_view = (FilterTitleView) rootView.findViewById(R.id.filter_title_view);
			list_view = (ListView) rootView.findViewById(R.id.list_view);
			listen_order_icon = (ImageView) rootView.findViewById(R.id.listen_order_icon);
			listen_order_text = (TextView) rootView.findViewById(R.id.listen_order_text);
			View header = View.inflate(getActivity(), R.layout.header_view_layout, null);
			list_view.addHeaderView(header);
			list_view.setAdapter(adapter);
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					BidOrders.BidOrder bidOrder = adapter.getItem(position - list_view.getHeaderViewsCount());//注意：列表前面有headerView
					
					// Only orders with status -1 open the detail page; other taps do nothing.
					if(bidOrder.getOrder_status() == -1)
						BidDetailActivity.show(getActivity(), bidOrder);
				}
			});
			// The header takes its own taps, so they never reach the item click as position -1.
			header.setOnClickListener(new View.OnClickListener()
			{
				/**
				 * Click handler that does nothing when tapped.
				 */
				@Override
				public void onClick(View v) 
				{
				}
			});
			// From the driver's city (or the second city of his scope) to the whole country.
			filter_title_view.setRegionText();
			filter_title_view.setOnRegionSelectListener(new FilterTitleView.OnRegionSelectListener() {
				@Override
				public void regionSelected() {
					requestFilteredOrder();
				}

				@Override
				public void regionViewDisplayed() {
				}

				@Override
				public void regionCanceled() {
				}
			});
			rootView.findViewById(R.id.listen_order).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (coreData.getProfileData() == null) {
						showNeedLoginDialog(false);
						return;
					}
					setNotifyStatus(coreData.getProfileData().getNotify_status() == 0 ? 1 : 0);
				}
			});
			updateListenOrderButton(coreData.getProfileData() == null ? 0 : coreData.getProfileData().getNotify_status());
			hideMe();
			requestFilteredOrder();
		}

		@Override
		protected void refresh() {
			requestFilteredOrder();
		}

		@Override
		public void onResume() {
			super.onResume();
			handler = new Handler();
			handler.postDelayed(refreshRun, 10 * 1000);
		}

		@Override
		public void onPause() {
			handler.removeCallbacks(refreshRun);
			handler = null;
			super.onPause();
		}

		//////////////////////// http ////////////////////////////
		void requestFilteredOrder() {
			BidOrders req = new BidOrders(filter_title_view.getFrom_no(), filter_title_view.getTo_no());
			httpRequest(req, new OnHttpResult()
			{
				/**
				 * Callback for the bid list request; a successful load shows the fragment and then starts its
				 * animation.
				 */
				@Override
				public void OnHttpSuccess(int statusCode, Object data) 
				{
					onBidList((BidOrders.BidOrdersData)data);
					showMe();
					startAnimation();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) 
				{
					showToast(content);
					// Rows already shown stay on failure; the error view appears only when nothing has been
					// loaded.
					if(adapter.getCount() == 0)
						showNetDataError();
				}
			});
		}

		void onBidList(BidOrders.BidOrdersData d) {
			adapter.setDatas(d.getItems());
			if (adapter.getCount() > 0)
				hideEmptyNote();
			else
				showEmptyNote("暂无货源", 0);
			if (newOrder != null) {
				showNewOrder(newOrder);
				newOrder = null;
			}
		}

		/**
		 * Listening on (1) or off (0): the profile's notify status.
		 */
		void setNotifyStatus(final int newstatus) {
			showLoading();
			ProfileNotify req = new ProfileNotify(newstatus);
			HttpClient.put(getActivity(), req.getFullUrl(), req.getPostData(), new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) 
				{
					hideLoading();
					
					// The stored status and the button change only after the server accepts newstatus; a
					// failure leaves both unchanged.
					coreData.setProfileNotifyStatus(newstatus);
					updateListenOrderButton(newstatus);
					
					// A status of 0 plays the close sound; any other value plays the open sound.
					if(newstatus == 0)
						SoundUtil.playClosePushSound();
					else
						SoundUtil.playOpenPushSound();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) 
				{
					String content = AppUtil.bytesToString(bytes, getCharset());
					
					hideLoading();
					
					showToast(content);
				}
			});
		}

		void updateListenOrderButton(int status) {
			listen_order_icon.setImageResource(status == 0 ? R.drawable.listen_order_close : R.drawable.listen_order_open);
			listen_order_text.setText(status == 0 ? "开启听单" : "关闭听单");
		}

		void startAnimation() {
			if (coreData.getProfileData() != null) {
				for (final SysViews.SysViewsItem item : coreData.getProfileData().getViews().getItems()) {
					// As on the running-orders screen, the views of container "TT" are animated.
					if (!TextUtils.isEmpty(item.getContainer()) && item.getContainer().equals("TT")) {
						StartAnimatorUtils.startAanimator(getActivity(), rootView, item.getView_url(), new View.OnClickListener()
						{
							///////////////////////// 系统视图点击事件 ///////////////////////////
							@Override
							public void onClick(View v) 
							{
								// A banner without a content link does nothing when tapped; otherwise the link opens in
								// WebActivity.
								if(!TextUtils.isEmpty(item.getContent_link()))
									WebActivity.show(getActivity(), item.getContent_link(), false);
							}
						});
					}
				}
			}
		}

		void requestBid(BidOrders.BidOrder order, final int offerId) {
			bidOrder = order;
			BidOrder req = new BidOrder(order.getOrder_id(), offerId);
			req.setRequestTag(2);
			httpRequest(req, new OnHttpResult()
			{
				//////////////////////// 竞标结果 ////////////////////////////
				@Override
				public void OnHttpSuccess(int statusCode, Object data) 
				{
					// An offerId of 0 is an ordinary bid and passes the returned FirmInfoData on. Any other id
					// confirms a reserved order and closes the activity.
					if(offerId == 0)//竞标
						onBid((FirmInfo.FirmInfoData)data);
					else//预约单确认接单
					{
						getActivity().finish();
						
						AppUtil.toast("接单成功");
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) 
				{
					showToast(content);
				}
			});
		}

		/**
		 * The bid went through: the row turns to 已抢过 and the shipper the server names is shown.
		 */
		void onBid(FirmInfo.FirmInfoData d) {
			bidOrder.setOrder_status(-1);
			adapter.notifyDataSetChanged();
			coreData.setProfileInvalid(true);
			View v = View.inflate(getActivity(), R.layout.fragment_bid_success, null);
			final long phone = d.getPhone();
			((TextView) v.findViewById(R.id.line_start)).setText(bidOrder.getFrom_name() + " → " + bidOrder.getTo_name());
			((TextView) v.findViewById(R.id.driver_name)).setText(d.getName() + " " + d.getOrg_name());
			((TextView) v.findViewById(R.id.zan_count)).setText("赞 " + d.getPraise_count());
			((TextView) v.findViewById(R.id.location)).setText(d.getOrg_address());
			ImageLoader.getInstance().displayImage(d.getCertimg1(), (ImageView) v.findViewById(R.id.cert1));
			ImageLoader.getInstance().displayImage(d.getCertimg2(), (ImageView) v.findViewById(R.id.cert2));
			((TextView) v.findViewById(R.id.dial_text)).setText("联系货主 " + phone);
			v.findViewById(R.id.btn_dial).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialPhone(phone);
				}
			});
			new AlertDialog.Builder(getActivity()).setView(v).show();
		}

		void refreshOrderStatus() {
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); i++)
				ids.append(i == 0 ? "" : ",").append(adapter.getItem(i).getOrder_id());
			RefreshOrderStatus req = new RefreshOrderStatus(ids.toString());
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult()
			{
				//////////////////////// 已提交的订单最近的状态 ////////////////////////////
				@Override
				public void OnHttpSuccess(int statusCode, Object data) 
				{
					// The returned status arrives as a JSONObject; a failure only shows a toast and leaves the
					// list unchanged.
					onOrderStatus((JSONObject)data);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) 
				{
					showToast(content);
				}
			}, false);
		}

		/**
		 * o maps order ids to their order_status.
		 */
		void onOrderStatus(JSONObject o) {
			for (int i = 0; i < adapter.getCount(); i++) {
				Integer status = o.getInteger(Integer.toString(adapter.getItem(i).getOrder_id()));
				if (status != null)
					adapter.getItem(i).setOrder_status(status);
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * A pushed order: one reserved for this driver (offer_id set) asks to be accepted; any other goes
		 * on top of the list, is spoken and counts down before it can be bid.
		 */
		void showNewOrder(String body) {
			BidOrders.BidOrder order = JSON.parseObject(body, BidOrders.BidOrder.class);
			if (order.getOffer_id() != 0) {
				showForMeOrder(order);
				return;
			}
			List<BidOrders.BidOrder> list = new ArrayList<BidOrders.BidOrder>();
			list.add(order);
			for (int i = 0; i < adapter.getCount(); i++)
				if (adapter.getItem(i).getOrder_id() != order.getOrder_id())
					list.add(adapter.getItem(i));
			CDOrder co = new CDOrder();
			co.orderId = order.getOrder_id();
			co.cdDown = 5;
			newCDOrders.add(co);
			hideEmptyNote();
			adapter.setDatas(list);
			if (speakOrder == null)
				speak(order);
			else
				speakOrders.add(order);
		}

		void showForMeOrder(final BidOrders.BidOrder order) {
			final ForMeOrderDialog dlg = new ForMeOrderDialog();
			dlg.order = order;
			dlg.setDialogListener(new DialogBase.DialogListener()
			{
				//////////////////////// 接单确定 ////////////////////////////
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) 
				{
					ForMeOrderDialog dialg = (ForMeOrderDialog)dialog;
					
					// Accepting passes the dialog's order and this order's offer_id to requestBid. Declining
					// rejects the dialog's order and sends no offer id.
					if(dialg.isOk())
						requestBid(dlg.order, order.getOffer_id());
					else
						rejectOrder(dlg.order);
				}
			});
			dlg.show(getFragmentManager(), "");
		}

		void rejectOrder(BidOrders.BidOrder order) {
			Rejectorder req = new Rejectorder(order.getOrder_id());
			req.setRequestTag(3);
			httpRequest(req, new OnHttpResult()
			{
				/**
				 * Callback for a request whose result is not used; success and failure both do nothing.
				 */
				@Override
				public void OnHttpSuccess(int statusCode, Object data) 
				{
					//只需调用即可
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) 
				{

				}
			});
		}

		/**
		 * Speaks the order as the service does, then plays its voice clip; the row is highlighted meanwhile.
		 */
		void speak(BidOrders.BidOrder o) {
			speakOrder = o;
			adapter.notifyDataSetChanged();
			String voice = o.getCargo_type() == 1 ? "有重货" + o.getCargo_amount() + "吨"
					: o.getCargo_type() == 2 ? "有泡货" + o.getCargo_amount() + "方"
							: "需" + Const.TruckLengthMap.get(o.getTruck_length()) + " " + o.getTruck_type() + "一辆";
			voice = o.getFrom_name().replace("-", " ").trim() + "到" + o.getTo_name().replace("-", " ").trim() + voice;
			if (!TextUtils.isEmpty(o.getMsg()))
				voice += " 货主留言 " + o.getMsg();
			if (!TextUtils.isEmpty(o.getVoice_name()))
				voice += " 货主语音留言 ";
			SpeakManager.defaultManager().speak(voice, new SpeakManager.SpeakDelegate() {
				@Override
				public void speakStart() {
				}

				// 有语音，就播放，播放完了之后，执行speakOver
				@Override
				public void speakEnd() {
					// speakOrder must be non-null here. An order without a voice name skips the download and
					// finishes at once.
					if (!TextUtils.isEmpty(speakOrder.getVoice_name())) {
						String url = URLAddress.onServer("http://m.voice.example/soundrecord/") + speakOrder.getVoice_name();
						// The local file name and the URL come from the same voice name.
						String file = FileUtil.voiceFileName(speakOrder.getVoice_name());
						FileDownloadManager.defaultManager().downloadFile(url, file, new FileDownloadManager.DownloadListener() {
							@Override
							public void onDownloadSuccess() {
								// The clip plays from the local file it was downloaded to.
								audioRecorder.playRecord(file, new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// When the voice clip finishes playing, the fragment is told speaking is over.
										speakOver();
									}
								});
							}

							@Override
							public void onDownloadFailure() {
								// A failed download ends the speaking step without playing anything.
								speakOver();
							}
						});
					} else
						speakOver();
				}
			});
		}

		/**
		 * The spoken order starts its countdown and the next waiting order is spoken.
		 */
		void speakOver() {
			for (CDOrder co : newCDOrders)
				if (co.orderId == speakOrder.getOrder_id())
					co.startMs = new Date().getTime();
			speakOrder = null;
			if (cdhandler == null) {
				cdhandler = new Handler();
				cdhandler.post(cdRun);
			}
			if (speakOrders.size() > 0)
				speak(speakOrders.remove(0));
			else
				adapter.notifyDataSetChanged();
		}
	}
}
