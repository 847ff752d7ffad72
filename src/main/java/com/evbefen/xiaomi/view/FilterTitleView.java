/*
 * Shows a from-city label and a to-city label over two region pickers, and keeps the chosen region
 * ids for a filter. Tapping a label opens its picker and hides the other one. A pick writes the id
 * and display name back and tells the OnRegionSelectListener, while a cancel only hides the
 * picker. Id 0 means the whole country, and a pick that would make both ends 0 is refused with a
 * toast.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;

public class FilterTitleView extends FrameLayout{

	public static final int FROM=1;
	public static final int TO=2;
	private TextView fromCity;
	private RegionView start_region;
	private RegionView end_region;
	private TextView toCity;
	/**
	 * Region ids of the two ends; 0 means the whole country, which getRegionString also shows for
	 * it.
	 */
	private int from_no;
	private int to_no;
	/**
	 * Changed only by their setters; setFrom_no, setTo_no and region picks update the labels
	 * without touching these strings.
	 */
	private String fromCityStr;
	private String toCityStr;
	public void setOnRegionSelectListener(
			OnRegionSelectListener onRegionSelectListener) {
		this.onRegionSelectListener = onRegionSelectListener;
	}


	public interface OnRegionSelectListener{
		void regionSelected();

		void regionViewDisplayed();

		void regionCanceled();
	}

	/**
	 * Track which picker is open, so a label tap can hide the other one.
	 */
	boolean isFromRegionShowing ;
	boolean isToRegionShowing ;
	private OnRegionSelectListener onRegionSelectListener;
	OnClickListener listener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.filter_view_from_city:
						if(isToRegionShowing){
							end_region.setVisibility(View.GONE);
						}
						isFromRegionShowing=true;
						start_region.setVisibility(View.VISIBLE);
						if(onRegionSelectListener!=null)
						onRegionSelectListener.regionViewDisplayed();
						break;
					case R.id.filter_view_to_city:
						if(isFromRegionShowing){
							start_region.setVisibility(View.GONE);
						}
						isToRegionShowing=true;
						end_region.setVisibility(View.VISIBLE);
						if(onRegionSelectListener!=null)
						onRegionSelectListener.regionViewDisplayed();
						break;
					default:
						break;
					}
					
				}
	};
	RegionView.RegionListener regionListener=new RegionView.RegionListener() {
		
		@Override
		public void regionSelected(RegionView regionView, Region region) {
			// 起点和终点不能同时为全国
			if(regionView.equals(start_region)){
				// 000000 is an octal literal equal to 0, so this tests for the whole country. The
				// return keeps the picker open and leaves the ids unchanged.
				if((region.getBestId() == 000000)&&(to_no==0)){
					AppUtil.toast("无法选择全国到全国的订单，请重新选择");
					return;
				}
				else isFromRegionShowing=false;
			}
			if(regionView.equals(end_region)){
				if((region.getBestId() == 000000)&&(from_no==0)){
					AppUtil.toast("无法选择全国到全国的订单，请重新选择");
					return;
				}
				else isToRegionShowing=false;
			}
			// Reached only after the check above passes, so a refused pick leaves the picker on
			// screen for another try.
			regionView.setVisibility(View.GONE);
			if(regionView.equals(start_region)){
				from_no=region.getBestId();
				fromCity.setText(region.getDisplayName(false));
			}
			if(regionView.equals(end_region)){
				to_no=region.getBestId();
				toCity.setText(region.getDisplayName(false));
			}
			if(onRegionSelectListener!=null){
				onRegionSelectListener.regionSelected();
			}
		}

		@Override
		public void regionCancel(RegionView regionView) {
			if(start_region.equals(regionView))
				isFromRegionShowing=false;
			if(end_region.equals(regionView))
				isToRegionShowing=false;
			regionView.setVisibility(View.GONE);
			if(onRegionSelectListener!=null){
				onRegionSelectListener.regionCanceled();
			}
		}
	};

	public FilterTitleView(Context context,AttributeSet attrs,int defStyle) { 
	    super(context,attrs,defStyle); 
	    initView(context);
	} 
	
	public FilterTitleView(Context context,AttributeSet attrs) { 
	    super(context,attrs); 
	    initView(context);
	} 
	
	public FilterTitleView(Context context) { 
	    super(context); 
	    initView(context);
	} 
	
	public int getFrom_no() {
		return from_no;
	}

	public void setFrom_no(int from_no) {
		this.from_no = from_no;
		fromCity.setText(getRegionString(from_no));
	}

	public int getTo_no() {
		return to_no;
	}
	public void setTo_no(int to_no) {
		this.to_no = to_no;
		toCity.setText(getRegionString(to_no));
	}

	public String getFromCityStr() {
		return fromCityStr;
	}
	public void setFromCityStr(String fromCityStr) {
		this.fromCityStr = fromCityStr;
		fromCity.setText(fromCityStr);
	}

	public String getToCityStr() {
		return toCityStr;
	}
	public void setToCityStr(String toCityStr) {
		this.toCityStr = toCityStr;
		toCity.setText(toCityStr);
	}

	/**
	 * Returns 全国 for 0 or for an id RegionDb does not know. Otherwise it returns the most specific
	 * non-empty name, checking level 3, then 2, then 1, and an empty string if all three are
	 * empty.
	 */
	private String getRegionString(int regionId)
	{
		String str="";
		if(regionId == 000000)
			str = "全国";
		else
		{
			Region region = RegionDb.getSingleton().getRegion(regionId);
			if(region != null){
				if(!TextUtils.isEmpty(region.getRegion3Name()))
					str = region.getRegion3Name();
				else if(!TextUtils.isEmpty(region.getRegion2Name()))
					str = region.getRegion2Name();
				else if(!TextUtils.isEmpty(region.getRegion1Name()))
					str = region.getRegion1Name();
			}else
				str = "全国";
		}
		return str;
	}
	
	/**
	 * Uses the located city id when it is non-zero; the destination is always reset to the whole
	 * country.
	 */
	public void setRegionText(){
		from_no = CoreData.sharedInstance().getCityId();
		if(from_no == 0){
			// 未定位到城市时，取业务范围中的第二项作为起点
			Profile.ProfileData profileData = CoreData.sharedInstance().getProfileData();
			if(profileData != null && profileData.getBiz_scope() != null){
				// Ids and names are split in parallel, so index 1 of each must describe the same
				// region; e.g. ids "10#20" and names "A#B" give label B and id 20. A missing
				// second entry or a non-numeric id lands in the catch, which overwrites the label
				// with 北京.
				String[] bizId = profileData.getBiz_scope().split("#");
				String[] biz = profileData.getBiz_scope_names().split("#");
				try{
					fromCity.setText(biz[1]);
					from_no = Integer.parseInt(bizId[1]);
				} catch (Exception e){
					fromCity.setText("北京");
					from_no = 120000;
				}
			} else {
				fromCity.setText("北京");
				from_no = 120000;
			}
		}
		else
			fromCity.setText(CoreData.sharedInstance().getCity());
		toCity.setText("全国");
		to_no = 000000;
	}
	
	
	void initView(Context context){
		// Inflates into this view itself. Both pickers start hidden, allow up to level 1, the
		// whole country and provinces, and share one listener, which tells them apart by identity.
		View root=LayoutInflater.from(context).inflate(R.layout.view_filter_title, this);
		fromCity=(TextView) root.findViewById(R.id.filter_view_from_city);
		start_region=(RegionView) root.findViewById(R.id.region_view_start);
		end_region=(RegionView) root.findViewById(R.id.region_view_end);
		toCity=(TextView) root.findViewById(R.id.filter_view_to_city);
		start_region.setVisibility(View.GONE);
		end_region.setVisibility(View.GONE);
		
		fromCity.setOnClickListener(listener);
		toCity.setOnClickListener(listener);
	
		start_region.setMaxLevel(1);
		start_region.setAllowSelectChina(true);
		start_region.allowSelectProvince=true;
		start_region.hideDirect3rdLevel=true;
		start_region.setRegionListener(regionListener);
		
		end_region.setMaxLevel(1);
		end_region.setAllowSelectChina(true);
		end_region.allowSelectProvince=true;
		end_region.hideDirect3rdLevel=true;
		end_region.setRegionListener(regionListener);
		
		
		
	}
}
