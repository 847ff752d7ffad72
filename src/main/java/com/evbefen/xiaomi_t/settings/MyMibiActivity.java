/*
 * Shows the user's mibi balance with two lists the user can switch between: goods fetched once,
 * and a paged history of changes to the balance. init wires up the views and starts both requests,
 * and the two segment buttons toggle which ListView is visible. The paging state is kept in index
 * and total. Each detail request asks for page index+1, and each response overwrites both fields.
 * The load-more footer is dropped once the adapter holds at least total rows. Tapping a good
 * serializes it to JSON and opens GoodsDetailsActivity, and cell images load through ImageLoader.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.MyMibiDetail;
import com.evbefen.xiaomi.protocol.ShopList;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.common.WebActivity;

public class MyMibiActivity extends ActivityBase{

	/**
	 * Starts this screen from any Context, with no extras attached.
	 */
	public static void show(Context mContext) {
		Intent it = new Intent(mContext, MyMibiActivity.class);
		mContext.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("我的蜜币");
		// All the visible content lives in MyMibiFragment below; the activity only supplies the
		// nav title.
		loadFragment(new MyMibiFragment());
	}

	public static class MyMibiFragment extends FragmentBase {

		TextView mibi_count;
		View btn_exchange;

		ViewGroup segLeft,segRight;
		
		ListView list_view_exchange;
		ListView list_view_detail;
		
		ShopList.ShopListData goods;
		/**
		 * Record count reported by the server; it is compared with the adapter's row count to
		 * decide when paging is finished.
		 */
		int total;
		/**
		 * Last page number the server returned; it starts at 0, so the first detail request asks
		 * for page 1.
		 */
		int index;
		
		View loadMore;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_my_mibi);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
			// The balance is shown only once profile data exists; onResume repeats this so the
			// number refreshes on return.
			if(coreData.getProfileData()!=null){
				mibi_count.setText(coreData.getProfileData().getMibi_count()+"");
			}
			
			btn_exchange = rootView.findViewById(R.id.btn_exchange);
			
			segLeft = (ViewGroup) rootView.findViewById(R.id.segment_left);
			segRight = (ViewGroup) rootView.findViewById(R.id.segment_right);
			
			// The goods segment starts selected, matching the visibility given to the two lists
			// further down.
			segLeft.setSelected(true);
			segRight.setSelected(false);
			
			list_view_exchange = (ListView) myRootView.findViewById(R.id.list_view_exchange);
			list_view_detail = (ListView) myRootView.findViewById(R.id.list_view_detail);
			
			list_view_exchange.setAdapter(adapterGoods);
			loadMore = getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			// The footer is added before setAdapter, which older ListView versions require; each
			// click on it fetches the next page.
			list_view_detail.addFooterView(loadMore);
			loadMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestMibiDetail();
				}
			});
			list_view_detail.setAdapter(adapterMibi);
			
			
			list_view_exchange.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the detail list laid out while hidden, so switching segments only
			// flips visibility.
			list_view_detail.setVisibility(View.INVISIBLE);
			
			list_view_exchange.setOnItemClickListener(itemClickListener);
			
			segLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					segLeft.setSelected(true);
					segRight.setSelected(false);
					
					list_view_exchange.setVisibility(View.VISIBLE);
					list_view_detail.setVisibility(View.INVISIBLE);
				}
			});
			
			segRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					segLeft.setSelected(false);
					segRight.setSelected(true);
					
					list_view_exchange.setVisibility(View.INVISIBLE);
					list_view_detail.setVisibility(View.VISIBLE);
				}
			});
			
			btn_exchange.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WebActivity.show(getActivity(), "http://help.example/actweb/getmibihelp", null, null);
				}
			});
			
			// Both lists are filled at once, so switching to the detail segment shows data without
			// waiting.
			requestShaop();
			requestMibiDetail();
		}
		
		@Override
		public void onResume() {
			if(coreData.getProfileData()!=null){
				mibi_count.setText(coreData.getProfileData().getMibi_count()+"");
			}
			super.onResume();
		}

		void requestShaop() {
			ShopList req = new ShopList();
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// A null result leaves the goods adapter untouched; a failure only shows the
					// server message.
					goods = (ShopList.ShopListData) data;
					if(goods!=null){
						adapterGoods.setDatas(goods.getItems());
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		void requestMibiDetail() {
			// Requests the page after the last one received; for example, index 2 asks for page 3.
			MyMibiDetail req = new MyMibiDetail(index+1);
			req.setRequestTag(2);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					if(data!=null){
						MyMibiDetail.MyMibiDetailData mmdd = (MyMibiDetail.MyMibiDetailData) data;
						total = mmdd.getTotal();
						// The server's page number replaces the local one. A failed request leaves
						// index unchanged, so the next footer click retries the same page.
						index = mmdd.getIndex();
						// the first page replaces the list, later pages are appended
						if(index==1){
							adapterMibi.setDatas(mmdd.getItems());
						}else{
							adapterMibi.addDatas(mmdd.getItems());
						}
						
						// Example: with total 25 and pages of 10, 10 and 5 rows, the count reaches
						// 25 after the third page and the footer is removed.
						int count = adapterMibi.getCount();
						
						if(count>=total){
							// Nothing here adds the footer back, so once removed no further pages
							// can be requested.
							list_view_detail.removeFooterView(loadMore);
						}
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		AdapterBase<ShopList.ShopListGoods> adapterGoods = new AdapterBase<ShopList.ShopListGoods>() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view==null){
					// A new cell is inflated only when no recycled view is passed in; otherwise
					// the old cell is refilled.
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_mymibi_goods, null);
				}
				ImageView goods_image = (ImageView) view.findViewById(R.id.goods_image);
				TextView btn_buy = (TextView) view.findViewById(R.id.btn_buy);
				
				ShopList.ShopListGoods goods = adapterGoods.getItem(position);
				
				getAsyncBitMap(goods_image, goods.getImg_url());
				btn_buy.setText(goods.getPrice()+"蜜币");
				
				btn_buy.setTag(goods);
				
				return view;
			}
			
		};
		
		AdapterBase<MyMibiDetail.MyMibiDetailItem> adapterMibi = new AdapterBase<MyMibiDetail.MyMibiDetailItem>() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view==null){
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_mybi_detail, null);
				}
				
				TextView date_time = (TextView) view.findViewById(R.id.date_time);
				TextView desc_text = (TextView) view.findViewById(R.id.desc_text);
				TextView mibi_count = (TextView) view.findViewById(R.id.mibi_count);
				
				MyMibiDetail.MyMibiDetailItem item = adapterMibi.getItem(position);
				date_time.setText(DateUtil.MDHMFromUTC(item.getChange_time()));
				desc_text.setText(item.getDisplay_msg());
				// Positive amounts get an explicit plus sign; negatives already carry a minus, and
				// zero shows as 0.
				mibi_count.setText((item.getAmount()>0 ? "+" : "")+item.getAmount());
				
				return view;
			}
			
		};
		
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View item, int position, long id){
				// The position maps directly to a goods item because the exchange list has no
				// header or footer views.
				ShopList.ShopListGoods goods = adapterGoods.getItem(position);
				String goodStr = JSON.toJSONString(goods);
				GoodsDetailsActivity.show(getActivity(), goodStr);
			}
		};
		
		/**
		 * Static, so one options object is shared by every fragment instance; nRes records the
		 * placeholder it was built with.
		 */
		private static DisplayImageOptions options;
		private int nRes = -1;
		
		/**
		 * Uses the default placeholder image, and any exception from starting the load is
		 * swallowed so getView still returns its cell.
		 */
		protected final void getAsyncBitMap(ImageView imgView, String picUrl) {
			try {
				getAsyncBitMap(imgView, picUrl, R.drawable.default_image_layer);
			} catch (Exception e) {
			}
		}
		
		protected final void getAsyncBitMap(ImageView imgView, String picUrl, int nRes) {
			ImageLoader.getInstance().displayImage(picUrl, imgView, getDisplayImageOptions(nRes));
		}

		// options are shared and rebuilt only when the placeholder resource changes
		protected final DisplayImageOptions getDisplayImageOptions(int nRes) {
			// Example: the first call with default_image_layer builds the options, and later calls
			// with the same id reuse them.
			if (options == null || this.nRes != nRes) {
				this.nRes = nRes;
				options = new DisplayImageOptions.Builder()
						.showStubImage(nRes).showImageForEmptyUri(nRes)
						.showImageOnFail(nRes).cacheInMemory(true)
						.cacheOnDisc(true).build();
			}
			return options;
		}
		
	}

}
