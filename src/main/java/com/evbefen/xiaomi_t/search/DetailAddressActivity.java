/*
 * Searches addresses within one city with the AMap geocoder and returns the chosen one to the
 * caller. onCreate resolves the regionNo extra to a city, picks the title from requestCode, then
 * loads the fragment. Each edit of the input starts an asynchronous geocode query, and
 * onGeocodeSearched fills the adapter with the results. A tap packs the address into an
 * AddressEntity, serialises it with fastjson under the "content" extra, and finishes with
 * RESULT_OK.
 */
package com.evbefen.xiaomi_t.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi_t.R;

/**
 * 详细地址：在所选城市内按地址搜索，选中的一项以JSON的AddressEntity作为"content"返回
 */
public class DetailAddressActivity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a requestCode extra of 400 shows the destination title; a missing extra reads as 0
		// and shows the start title.
		addNavTitle(getIntent().getIntExtra("requestCode", 0) == 400 ? "目的地详细地址" : "起始地详细地址");
		DetailAddressFragment fg = new DetailAddressFragment();
		Region r = RegionDb.getSingleton().getRegion(getIntent().getIntExtra("regionNo", 0));
		// city is set before loadFragment, so the queries made from init already carry it; an
		// unknown region leaves it empty.
		fg.city = r == null ? "" : r.getCity();
		loadFragment(fg);
	}

	public static class DetailAddressFragment extends FragmentBase implements GeocodeSearch.OnGeocodeSearchListener {
		String city;
		EditText edit_input;
		/**
		 * Created once in init and reused for every query; its results arrive through this
		 * fragment's listener methods.
		 */
		GeocodeSearch search;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_address_detail);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			search = new GeocodeSearch(getActivity());
			search.setOnGeocodeSearchListener(this);
			edit_input = (EditText) rootView.findViewById(R.id.fg_detail_edit_input);
			edit_input.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String key = s.toString().trim();
					// Every change of the text starts a new query, and each reply that arrives
					// replaces the list.
					if (key.length() > 0)
						search.getFromLocationNameAsyn(new GeocodeQuery(key, city));
					else
						adapter.setDatas(null);
				}
			});
			ListView list = (ListView) rootView.findViewById(R.id.fg_detail_list_view);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GeocodeAddress address = adapter.getItem(position);
					AddressEntity entity = new AddressEntity();
					// Latitude and longitude come from the chosen GeocodeAddress's point, and its
					// formatted address becomes the title.
					entity.setLat(address.getLatLonPoint().getLatitude());
					entity.setLon(address.getLatLonPoint().getLongitude());
					entity.setTitle(address.getFormatAddress());
					Intent it = new Intent();
					// Serialised through AddressEntity's getters, so the caller parses the
					// "content" extra back into the same three fields.
					it.putExtra("content", JSON.toJSONString(entity));
					getActivity().setResult(Activity.RESULT_OK, it);
					getActivity().finish();
				}
			});
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			// A reply that arrives after the activity is gone, or after the box was cleared, is
			// dropped so it cannot refill the emptied list.
			if (getActivity() == null || edit_input.getText().toString().trim().length() == 0)
				return;
			// Only rCode 0 is treated as success; any other code clears the list.
			adapter.setDatas(rCode == 0 ? result.getGeocodeAddressList() : null);
		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		}

		AdapterBase<GeocodeAddress> adapter = new AdapterBase<GeocodeAddress>() {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null)
					v = View.inflate(getActivity(), R.layout.fragment_search_list_item, null);
				GeocodeAddress address = getItem(position);
				((TextView) v.findViewById(R.id.address_name)).setText(address.getFormatAddress());
				((TextView) v.findViewById(R.id.address_detail)).setText(address.getCity() + address.getDistrict());
				return v;
			}
		};
	}
}
