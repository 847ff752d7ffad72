package com.evbefen.xiaomi_t.bid;

import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi_t.R;

/**
 * Builds the bid list rows. Views are recycled across orders, so each call sets the fields again
 * for the current order.
 */
class BidListActivity$BidListFragment$2 extends AdapterBase<BidOrders.BidOrder>
{
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$2(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		// A recycled view is reused as it is, so values from the previous order stay unless they
		// are set below.
		if (view == null) 
		{
			LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
			view = inflater.inflate(R.layout.cell_bid_list, null);
		}
		
		BidOrders.BidOrder bid = fragment.adapter.getItem(position);
		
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
		if(fragment.speakOrder != null && bid.getOrder_id() == fragment.speakOrder.getOrder_id())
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
		
		task_start_name.setText(from_name);
		
		if(regionEnd != null)
			task_end.setText(regionEnd.getDisplayName(true));
		
		task_end_name.setText(to_name);
		
		// The distance to the loading point needs a known device location and a positive from_lon.
		// Otherwise only the total distance shows, or nothing when km is 0 or less.
		if(fragment.coreData.getLocation() != null && bid.getFrom_lon() > 0)
		{
			//获取位置信息
			Location locStart = new Location(LocationManager.GPS_PROVIDER);
			locStart.setLatitude(bid.getFrom_lat());
			locStart.setLongitude(bid.getFrom_lon());
			
			// distanceTo returns metres, so dividing by 1000 gives kilometres: 12345 m shows as
			// 12.3. A distance of 0 leaves only the total distance.
			float dist = locStart.distanceTo(fragment.coreData.getLocation()) / 1000.0f;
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
			play_voice.setOnClickListener(new BidListActivity$BidListFragment$2$1(this, play_voice));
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
		for (i = 0; i < fragment.newCDOrders.size(); i++) 
		{
			if(fragment.newCDOrders.get(i).orderId == bid.getOrder_id())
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
			
			for (i = 0; i < fragment.newCDOrders.size(); i++) 
			{
				BidListActivity.BidListFragment.CDOrder co = fragment.newCDOrders.get(i);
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
		bid_circle.setOnClickListener(new BidListActivity$BidListFragment$2$2(this));
		
		return view;
	}
}
