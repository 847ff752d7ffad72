/*
 * Presents a grid of shortcut tiles that all share one click listener, which routes each click by
 * view id. The phone tile dials a fixed number. Most other tiles build a nearby-search URL from
 * the current location plus a keyword list and open it in WebActivity, and the rest open fixed
 * pages or the distance screen. Location-based tiles show a toast instead when no location is
 * known. The activity also replaces the base title bar with one whose back view is hidden.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.common.WebActivity;

public class TreasureBoxActivity extends ActivityBase{
	public static final int HOTEL =1;
	public static final int BANK = 2;
	public static final int IOL = 3;

	public static void show(Context ctx){
		Intent it = new Intent(ctx,TreasureBoxActivity.class);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("百宝箱");
		// The fragment is created only when this instance holds none yet, then handed to
		// loadFragment.
		if(fg == null) fg = new TreasureFragment();
		loadFragment(fg);

	}


	TreasureFragment fg;
	public static class TreasureFragment extends FragmentBase{
		/**
		 * One field per tile; init binds them all to the shared listener.
		 */
		TextView icon_box_gas,icon_box_hotel,icon_box_bank,icon_box_amusement,icon_box_parking,icon_box_highway,
		icon_box_air,icon_box_ticket,icon_box_calculate,icon_box_check,icon_box_wether,icon_box_fix,call_400;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_treasure_box);
			// init reads every tile from rootView, so it must follow setContentView.
			init(savedInstanceState);

			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
		
			icon_box_gas = (TextView)rootView.findViewById(R.id.icon_box_gas);
			icon_box_hotel = (TextView)rootView.findViewById(R.id.icon_box_hotel);
			icon_box_bank = (TextView)rootView.findViewById(R.id.icon_box_bank);
			icon_box_amusement = (TextView)rootView.findViewById(R.id.icon_box_amusement);
			icon_box_parking = (TextView)rootView.findViewById(R.id.icon_box_parking);
			icon_box_highway = (TextView)rootView.findViewById(R.id.icon_box_highway);
		
			icon_box_calculate = (TextView)rootView.findViewById(R.id.icon_box_calculate);
			icon_box_check = (TextView)rootView.findViewById(R.id.icon_box_check);
			icon_box_wether = (TextView)rootView.findViewById(R.id.icon_box_wether);
			icon_box_fix = (TextView)rootView.findViewById(R.id.icon_box_fix);
			icon_box_air = (TextView)rootView.findViewById(R.id.icon_box_air);
			icon_box_ticket = (TextView)rootView.findViewById(R.id.icon_box_ticket);
			
			call_400 = (TextView)rootView.findViewById(R.id.call_400);
			
			// All thirteen tiles, call_400 included, use one listener that switches on v.getId(),
			// so a new tile needs both a binding here and a case in the switch.
			icon_box_gas.setOnClickListener(listener);
			icon_box_hotel.setOnClickListener(listener);
			icon_box_bank.setOnClickListener(listener);
			icon_box_fix.setOnClickListener(listener);
			icon_box_amusement.setOnClickListener(listener);
			icon_box_parking.setOnClickListener(listener);
			icon_box_highway.setOnClickListener(listener);
			icon_box_air.setOnClickListener(listener);
			icon_box_ticket.setOnClickListener(listener);
			icon_box_calculate.setOnClickListener(listener);
			icon_box_check.setOnClickListener(listener);
			icon_box_wether.setOnClickListener(listener);
			call_400.setOnClickListener(listener);
		}
		
		
		/**
		 * Declared as a field initializer, so it already exists when init attaches it.
		 */
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The phone tile is handled first, so no search URL is built for it.
				if(v.getId()==R.id.call_400){
					dialPhone(4006315151l);
				}else{
					// Nearby search page, centred on the current location when one is known
					String urlpre;
					if(coreData.getLocation()==null){
						urlpre ="http://m.amap.com/around/?keywords=";
					}else{
						// With a known location, for example longitude 116.4 and latitude 39.9,
						// the prefix carries locations=116.4,39.9 ahead of the keywords parameter.
						double lon = coreData.getLocation().getLongitude();
						double lat = coreData.getLocation().getLatitude();
						urlpre = "http://m.amap.com/around/?locations="+lon+","+lat+"&keywords=";
					}
					
					// Shared suffix after the comma-separated keywords, setting a 5000 search
					// radius and the default index and view.
					String urlafter = "&defaultIndex=1&defaultView=&searchRadius=5000&key=YOUR_AMAP_KEY";
					
					
					// Every location-based case repeats the same null check and toast. Otherwise
					// it joins prefix, keyword list and suffix; for example, the bank tile puts
					// its bank and ATM keywords between urlpre and urlafter.
					switch(v.getId()){
					case R.id.icon_box_air:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
						String urlString = urlpre+"其它能源站,LNG加气站,CNG加气站"+urlafter;
						WebActivity.show(getActivity(), urlString, "附近加气站",null);
						}
					}break;
					case R.id.icon_box_amusement:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
						String urlString = urlpre+"洗浴,足疗,发廊,棋牌"+urlafter;
						WebActivity.show(getActivity(), urlString, "附近休闲",null);
						}
					}break;
					case R.id.icon_box_bank:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
						String urlString = urlpre+"银行,ATM"+urlafter;
						WebActivity.show(getActivity(), urlString, "附近银行",null);
						}
					}break;
					case R.id.icon_box_hotel:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
							String urlString = urlpre+"招待所,酒店,公寓,旅馆"+urlafter;
							WebActivity.show(getActivity(), urlString, "附近住宿",null);
						}
					}break;
					case R.id.icon_box_parking:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
						 String urlString = urlpre+"停车场,物流园"+urlafter;
						WebActivity.show(getActivity(), urlString, "附近园区",null);
						}
					}break;
					case R.id.icon_box_highway:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
						String urlString =urlpre+"高速出口,收费站"+urlafter;
						WebActivity.show(getActivity(), urlString, "附近高速",null);
						}
					}break;
					// The distance, violation-check and weather tiles use no location, so they
					// open even when none is known.
					case R.id.icon_box_calculate:{
						DistanceActivity.show(getActivity());
						}break;
					case R.id.icon_box_check:{
						String urlString ="http://chaweizhang.eclicks.cn/webapp/index?appid=YOUR_APP_ID";
						// Only this page passes a fourth argument to WebActivity.show; every other
						// tile passes null.
						WebActivity.show(getActivity(), urlString, "违章查询","输入车辆信息");
						}break;
					case R.id.icon_box_wether:{
						String urlString ="http://waptianqi.2345.com";
						WebActivity.show(getActivity(), urlString, "天气预报",null);
						}break;
					case R.id.icon_box_fix:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
							String urlString = urlpre+"汽配,汽修"+urlafter;
							WebActivity.show(getActivity(), urlString, "汽配汽修",null);
						}
					}break;
					case R.id.icon_box_ticket:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
						String urlString = urlpre+"彩票"+urlafter;
						WebActivity.show(getActivity(), urlString, "附近投注站",null);
						}
					}break;
					case R.id.icon_box_gas:{
						if(coreData.getLocation()==null){
							showToast("未能获取到您的位置,请确保打开定位功能，稍后重试");
							
						}else{
						String urlString = urlpre+"加油站,中石油,中石化"+urlafter;
						WebActivity.show(getActivity(), urlString, "附近加油站",null);
						}
					}break;
					}
				}
			}
			
		};
	}
	/**
	 * Inflates title_normal into titleGroup at full width and height with the given subtitle. The
	 * back view is set to GONE, so this screen's bar shows no back arrow.
	 */
	@Override
	public void addNavTitle(String subtitle) {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_normal, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		backView.setVisibility(View.GONE);
		textView.setText(subtitle);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
