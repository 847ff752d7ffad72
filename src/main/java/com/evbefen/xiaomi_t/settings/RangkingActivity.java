/*
 * Shows a monthly ranking screen with two lists in one area: the activity sets the title and loads
 * a fragment, and the fragment wires a two-segment switch that decides which list is visible.
 * During init the fragment sends two independent HTTP requests. Each success callback fills one
 * adapter, and the bid callback also writes the user's own count and rank into a tip line. A
 * failed request only shows a toast, and its list stays empty.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.MonthTopBid;
import com.evbefen.xiaomi.protocol.MonthTopPraise;
import com.evbefen.xiaomi.protocol.ShopList;
import com.evbefen.xiaomi_t.R;

public class RangkingActivity extends ActivityBase {
	public static void show(Context ctx){
		Intent it = new Intent(ctx,RangkingActivity.class);
		ctx.startActivity(it);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("月度排行榜");
		loadFragment(new RangkingFragment());
	}
	/**
	 * Holds both lists: adapter1 backs list_view_1 and adapter2 backs list_view_2. The adapters
	 * are field initializers, so they exist before init binds them.
	 */
	public static class RangkingFragment extends FragmentBase{
		ShopList.ShopListData goods;
		ViewGroup segLeft,segRight;
		ListView list_view_1,list_view_2;
		View loadMore;
		TextView tip_text;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_ranking);
			// init looks up views in rootView, so it runs only after the layout is set.
			init(savedInstanceState);
			
			return rootView;
		}
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			tip_text = (TextView)rootView.findViewById(R.id.tip_text);
			segLeft = (ViewGroup)rootView.findViewById(R.id.segment_left);
			segRight = (ViewGroup)rootView.findViewById(R.id.segment_right);
			// The left segment starts selected; the click handlers below then keep exactly one
			// segment selected and one list visible.
			segLeft.setSelected(true);
			segRight.setSelected(false);
			list_view_1 = (ListView)myRootView.findViewById(R.id.list_view_1);
			list_view_2 = (ListView)myRootView.findViewById(R.id.list_view_2);
			list_view_1.setAdapter(adapter1);
			list_view_2.setAdapter(adapter2);
			// The two segments switch between the bid ranking and the praise ranking list
			segLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					segLeft.setSelected(true);
					segRight.setSelected(false);
					
					list_view_1.setVisibility(View.VISIBLE);
					list_view_2.setVisibility(View.INVISIBLE);
				}
			});
			segRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					segLeft.setSelected(false);
					segRight.setSelected(true);
					
					list_view_1.setVisibility(View.INVISIBLE);
					list_view_2.setVisibility(View.VISIBLE);
				}
			});
			
			
			// Both requests go out at once without waiting for each other. Results may arrive in
			// either order, and each callback touches only its own adapter.
			requestMonthTopBid();
			requestMonthTopPraise();
		}
		
		void requestMonthTopBid() {
			MonthTopBid req = new MonthTopBid();
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					MonthTopBid.MonthTopData mtd = (MonthTopBid.MonthTopData)data;
					adapter1.setDatas(mtd.getList());
					// Numbers are concatenated as returned; for example, a count of 12 and a rank
					// of 3 put 12 after the first label and 3 after the second.
					tip_text.setText("我已抢单"+mtd.getMy_bid_count()+"，我的排名"+mtd.getMy_order());
					
				}
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		void requestMonthTopPraise() {
			MonthTopPraise req = new MonthTopPraise();
			req.setRequestTag(2);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					MonthTopBid.MonthTopData mtd = (MonthTopBid.MonthTopData)data;
					adapter2.setDatas(mtd.getList());
				}
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		
		/**
		 * Reuses the recycled cell when the list passes one in, and inflates cell_rangking only
		 * when it does not.
		 */
		AdapterBase<MonthTopBid.MonthTopDataItem> adapter1 = new AdapterBase<MonthTopBid.MonthTopDataItem>() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_rangking, null);
				}

				TextView rank_number = (TextView) view.findViewById(R.id.rank_number);
				TextView siji_name = (TextView) view.findViewById(R.id.siji_name);
				TextView truck_number = (TextView) view.findViewById(R.id.truck_number);
				TextView order_count = (TextView) view.findViewById(R.id.order_count);
				
				MonthTopBid.MonthTopDataItem item = this.getItem(position);
				
				// The rank comes from position, not from the data: position 0 shows 1 and position
				// 9 shows 10, so the server list must already be in rank order.
				rank_number.setText(Integer.toString(position+1));
				siji_name.setText(item.getUser_name());
				truck_number.setText(item.getOrg_name());
				order_count.setText(item.getBid_count()+"单");
				
				return view;
			}

		};
		
		
		/**
		 * Same cell and bindings as adapter1, so any change to the row format has to be made in
		 * both adapters.
		 */
		AdapterBase<MonthTopBid.MonthTopDataItem> adapter2 = new AdapterBase<MonthTopBid.MonthTopDataItem>() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_rangking, null);
				}

				TextView rank_number = (TextView) view.findViewById(R.id.rank_number);
				TextView siji_name = (TextView) view.findViewById(R.id.siji_name);
				TextView truck_number = (TextView) view.findViewById(R.id.truck_number);
				TextView order_count = (TextView) view.findViewById(R.id.order_count);
				
				MonthTopBid.MonthTopDataItem item = this.getItem(position);
				
				rank_number.setText(Integer.toString(position+1));
				siji_name.setText(item.getUser_name());
				truck_number.setText(item.getOrg_name());
				order_count.setText(item.getBid_count()+"单");
				
				return view;
			}

		};
		

		
	}
}
