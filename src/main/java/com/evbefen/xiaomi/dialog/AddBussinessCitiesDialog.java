/*
 * A full-screen dialog titled 业务城市 for choosing up to ten cities, each in its own expandable cell
 * with a region picker set to setMaxLevel(1) with provinces allowed. The dialog hosts one kept
 * AddBussinessCitiesFragment that holds the cell state. setCities seeds that fragment with regions
 * before it is first created, and getCities reads back the filled cells in cell order. Pressing
 * submit marks the fragment confirmed, dismisses the dialog and calls its listener, which can then
 * read isOk and getCities.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogFullScreen;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;

public class AddBussinessCitiesDialog extends DialogFullScreen {
	ArrayList<Region> regions;
	AddBussinessCitiesFragment fg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		addNavTitle("业务城市");
		// The fragment is made once and reused, so a fragment created by setCities keeps its
		// seeded regions.
		if (fg == null) {
			fg = new AddBussinessCitiesFragment();
		}
		loadFragment(fg);

		return rootView;
	}


	public ArrayList<Region> getCities() {
		ArrayList<Region> ret = new ArrayList<Region>(10);
		// fg must already exist, from setCities or onCreateView. Empty cells are skipped, so
		// regions in cells 1 and 4 come back as a two-element list.
		for (int i = 0; i < fg.cities.size(); i++) {
			CityItem item = fg.cities.get(i);
			if (item.region != null) {
				ret.add(item.region);
			}
		}
		return ret;
	}

	public void setCities(ArrayList<Region> regions) {
		this.regions = regions;
		// Regions reach the fragment only when this call creates it. On a later call they are kept
		// in this dialog alone.
		if (fg == null) {
			fg = new AddBussinessCitiesFragment();
			fg.setCities(regions);
		}
	}
	
	public boolean isOk() {
		return fg.isOk;
	}


	public static class AddBussinessCitiesFragment extends FragmentBase {
		ArrayList<CityItem> cities = new ArrayList<CityItem>();
		ArrayList<Region> regions;
		boolean isOk;
		
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_add_bussiness_cities);
	
			init(savedInstanceState);
			return rootView;
		}
	
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			// A kept fragment shown again builds new slots and starts unconfirmed.
			cities.clear();
			isOk = false;
	
			int[] ids = { R.id.cell_city1, R.id.cell_city2, R.id.cell_city3,
					R.id.cell_city4, R.id.cell_city5, R.id.cell_city6,
					R.id.cell_city7, R.id.cell_city8, R.id.cell_city9,
					R.id.cell_city10 };
			int[] rvs = { R.id.region_view1, R.id.region_view2,
					R.id.region_view3, R.id.region_view4, R.id.region_view5,
					R.id.region_view6, R.id.region_view7, R.id.region_view8,
					R.id.region_view9, R.id.region_view10 };
			// Each cell is tagged with its CityItem and pairs with the region view at the same
			// index, so ids and rvs must keep the same length and order.
			for (int i = 0; i < ids.length; i++) {
				CityItem item = new CityItem();
				item.cell = rootView.findViewById(ids[i]);
				item.cell.setTag(item);
				item.cell.setOnClickListener(clickListener);
				item.arrow = item.cell.findViewById(R.id.detail_arrow);
				item.del = item.cell.findViewById(R.id.del_city);
				item.del.setTag(item);
				item.del.setOnClickListener(delClickListener);
				item.cityText = (TextView) item.cell.findViewById(R.id.city_text);
				item.rf = (RegionView) item.cell.findViewById(rvs[i]);
				item.rf.setMaxLevel(1);
				item.rf.setAllowSelectProvince(true);
				item.rf.setRegionListener(regionListener);
				cities.add(item);
			}
			
			if(regions!=null) {
				// Fills cells in order and stops at ten, leaving out any extra regions.
				for(int i=0; i<regions.size() && i<cities.size(); i++) {
					CityItem item = cities.get(i);
					item.region = regions.get(i);
					item.rf.setSelectedRegion(item.region);
				}
			}
			updateDisplay();
			
			View btnOk = rootView.findViewById(R.id.btn_submit);
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set before the dialog's listener is told, so it sees the choice. The parent
					// must be AddBussinessCitiesDialog.
					isOk = true;
					AddBussinessCitiesDialog dlg = (AddBussinessCitiesDialog)getParentFragment();
					dlg.dismiss();
					if (dlg.dialogListener != null)
						dlg.dialogListener.OnDialogFinish(dlg, null);
				}
			});
		}
	
	
		void showCellContainer(View cell) {
			cell.findViewById(R.id.view_container).setVisibility(View.VISIBLE);
			((ImageView)cell.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow_down);
		}
		
		void hideCellContainer(View cell) {
			cell.findViewById(R.id.view_container).setVisibility(View.GONE);
			((ImageView)cell.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow);
		}
	
		View.OnClickListener clickListener = new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Tapping a cell toggles its picker and closes every other one, so at most one
				// picker is open.
				for (int i = 0; i < cities.size(); i++) {
					CityItem item = cities.get(i);
					if (item.cell.getId() == v.getId()) {
						if (item.cell.findViewById(R.id.view_container).getVisibility()==View.VISIBLE) {
							hideCellContainer(item.cell);
						} else {
							showCellContainer(item.cell);
						}
					} else {
						hideCellContainer(item.cell);
					}
				}
			}
		};
		
		View.OnClickListener delClickListener = new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The tag set in init gives the row. Matching by cell id then clears that row's
				// region and picker.
				CityItem cur = (CityItem) v.getTag();
				for (int i = 0; i < cities.size(); i++) {
					CityItem item = cities.get(i);
					if (item.cell.getId() == cur.cell.getId()) {
						item.region = null;
						item.rf.setSelectedRegion(null);
						break;
					}
				}
				updateDisplay();
			}
		};
	
		RegionView.RegionListener regionListener = new RegionView.RegionListener() {
			@Override
			public void onRegionSelected(RegionView rf, Region selected) {
				// The picker that fired is found by id. Its cell takes the region, the labels are
				// refreshed, and the cell closes.
				for (int i = 0; i < cities.size(); i++) {
					CityItem item = cities.get(i);
					if (rf.getId() == item.rf.getId()) {
						item.region = selected;
						updateDisplay();
						hideCellContainer(item.cell);
						break;
					}
				}
			}
	
			@Override
			public void onCancelSelected(RegionView rf, Region selected) {
	
			}
		};
		
		public void setCities(ArrayList<Region> regions){
			this.regions = regions;
		}
	
		/**
		 * Filled cells show the region name, show the delete button and hide the arrow. Empty
		 * cells show the prompt in gray with the arrow.
		 */
		void updateDisplay() {
			for(int i=0; i<cities.size(); i++) {
				CityItem item = cities.get(i);
				if(item.region != null) {
					item.cityText.setText(item.region.getDisplayNameNoChina(true));
					item.cityText.setTextColor(getResColor(R.color.black_text_color));
					item.arrow.setVisibility(View.GONE);
					item.del.setVisibility(View.VISIBLE);
				} else {
					item.cityText.setText("请选择城市");
					item.cityText.setTextColor(getResColor(R.color.gray_title));
					item.arrow.setVisibility(View.VISIBLE);
					item.del.setVisibility(View.GONE);
				}
			}
		}
	
		
	}

	/**
	 * Holds one row's views and its chosen region. A null region means the row is empty.
	 */
	static class CityItem {
		public View cell;
		public View arrow;
		public TextView cityText;
		public View del;
		public RegionView rf;
		public Region region;
	}


}
