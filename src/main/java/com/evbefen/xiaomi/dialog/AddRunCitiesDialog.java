/*
 * A full-screen dialog titled 常跑城市 for choosing up to five cities, each in an expandable cell with
 * a region picker. Each time its view is built, it makes a new AddRunCitiesFragment, passes on
 * this dialog's arguments and the regions from setCities, and loads it. getCities and isOk read
 * that fragment, so they need the view built first. Submit marks the fragment confirmed, dismisses
 * the dialog and calls the dialog listener.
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

public class AddRunCitiesDialog extends DialogFullScreen {
	ArrayList<Region> regions;
	AddRunCitiesFragment fg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		addNavTitle("常跑城市");
		
		// A new fragment for each view build starts with empty cells and isOk false, and is seeded
		// from regions at this point.
		fg = new AddRunCitiesFragment();
		Bundle bundle = getArguments();
		fg.setArguments(bundle);
		fg.setCities(regions);
		loadFragment(fg);

		return rootView;
	}
	
	public ArrayList<Region> getCities() {
		ArrayList<Region> ret = new ArrayList<Region>(10);
		// Empty cells are skipped. For example, regions in cells 2 and 5 give a list of two in
		// cell order.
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
		// Before the view exists, only the dialog keeps the list. The fragment's cells read it in
		// init.
		if (fg != null) {
			fg.setCities(regions);
		}
	}
	
	public boolean isOk() {
		return fg.isOk;
	}

	public static class AddRunCitiesFragment extends FragmentBase {
		ArrayList<CityItem> cities = new ArrayList<CityItem>();
		ArrayList<Region> regions;
		/**
		 * Stays false until submit is pressed on this fragment.
		 */
		boolean isOk;
		
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_add_run_cities);
	
			init(savedInstanceState);
			return rootView;
		}
	
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
	
			int[] ids = { R.id.cell_city1, R.id.cell_city2, R.id.cell_city3,
					R.id.cell_city4, R.id.cell_city5};
			int[] rvs = { R.id.region_view1, R.id.region_view2,
					R.id.region_view3, R.id.region_view4, R.id.region_view5};
			// ids and rvs pair by index, five cells each. Each cell is tagged with its CityItem
			// for the delete button.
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
				// Regions beyond the fifth are dropped, and missing ones leave later cells empty.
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
					// must be AddRunCitiesDialog.
					isOk = true;
					AddRunCitiesDialog dlg = (AddRunCitiesDialog)getParentFragment();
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
				// Toggles the tapped cell's picker and closes the rest, so at most one picker is
				// open.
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
				// The tag gives the row. Its region and picker are cleared and the labels
				// refreshed.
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
				// Matches the picker by id, stores the region, refreshes the labels and closes its
				// cell.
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
		 * Filled rows show the region name in black with a delete button. Empty rows show the gray
		 * prompt and the arrow.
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
	 * Holds one row's views and its region. This is a separate class from the one in
	 * AddBussinessCitiesDialog, though the fields match.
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
