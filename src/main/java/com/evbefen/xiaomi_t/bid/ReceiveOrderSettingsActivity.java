/*
 * Lets the user set which orders they listen for and the cities they run most often, and saves
 * both to the server. The activity only hosts the fragment, which reads the cached profile to
 * preset two switches and up to five city slots. Each slot is a CityItem: tapping it opens an
 * embedded region picker, choosing a region fills it, and its delete button clears it. Flipping
 * either switch sends the new flags at once through savePeisong. The submit button sends the
 * filled slots through saveCities and closes the screen once the server accepts them.
 */
package com.evbefen.xiaomi_t.bid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ProfileBizscope;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.view.SlidButton;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;

/**
 * Adds the title bar and loads the fragment; the screen has no other logic.
 */
public class ReceiveOrderSettingsActivity extends ActivityBase {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("听单设置");
		loadFragment(new ReceiveOrderSettingsFragment());
	}

	public static class ReceiveOrderSettingsFragment extends FragmentBase {
		
		/**
		 * Mirror the two switches and are the flags sent by savePeisong; init sets them from the
		 * profile, and the switch listeners change them.
		 */
		boolean listen_cargo;
		boolean listen_peisong;
		SlidButton listen_cargo_switch;
		SlidButton peisong_switch;
		public TextView receive_note;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_receive_order_settings);
			init(savedInstanceState);
			return rootView;
		}
		
		/**
		 * Replaces the list that savePeisong checks, but does not touch the slots; init also
		 * replaces this list, so a call made before init has no lasting effect.
		 */
		public void setCities(ArrayList<Region> regions) {
			this.regions = regions;
		}

		/**
		 * One entry per slot, filled in layout order by init; every handler finds its slot by
		 * searching this list.
		 */
		ArrayList<CityItem> cities = new ArrayList<CityItem>();

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			peisong_switch = (SlidButton) rootView.findViewById(R.id.peisong_switch);
			listen_cargo_switch = (SlidButton) rootView.findViewById(R.id.listen_cargo_switch);
			// With no cached profile both switches keep their layout default and both flags stay
			// false.
			if (coreData.getProfileData() != null) {
				peisong_switch.setChecked(coreData.getProfileData().isBiz_scope_incity());
				if (peisong_switch.isChecked()) {
					listen_peisong = true;
				} else {
					listen_peisong = false;
				}
			}
			if (coreData.getProfileData() != null) {
				listen_cargo_switch.setChecked(coreData.getProfileData().isBiz_scope_bulkcargo());
				if (listen_cargo_switch.isChecked()) {
					listen_cargo = true;
				} else {
					listen_cargo = false;
				}
			}
			
			receive_note = (TextView) rootView.findViewById(R.id.receive_note);
			// The note is shown only when the profile's only-friend flag is exactly 1, and is
			// cleared otherwise.
			if (coreData.getProfileData() != null && coreData.getProfileData().getOnly_friend_order() == 1) {
				receive_note.setText("小秘提醒您：您当前只能收听来自合作客户的货源信息，无法听取全网调车信息，如有疑问可拨打小秘热线：400-000-0000");
			} else {
				receive_note.setText("");
			}
			peisong_switch.setOnChangedListener(new SlidButton.OnChangedListener() {
				
				@Override
				public void OnChanged(View v, boolean bChecked) {
					listen_peisong = bChecked;
					savePeisong();
				}
			});
			
			listen_cargo_switch.setOnChangedListener(new SlidButton.OnChangedListener() {
				
				@Override
				public void OnChanged(View v, boolean bChecked) {
					listen_cargo = bChecked;
					savePeisong();
				}
			});

			// The two arrays pair by index, so slot i uses cell ids[i] and picker rvs[i]; they
			// must stay the same length.
			int[] ids = new int[] { R.id.cell_city1, R.id.cell_city2, R.id.cell_city3, R.id.cell_city4, R.id.cell_city5 };
			int[] rvs = new int[] { R.id.region_view1, R.id.region_view2, R.id.region_view3, R.id.region_view4, R.id.region_view5 };

			for (int i = 0; i < ids.length; ++i) {
				CityItem item = new CityItem();
				item.cell = rootView.findViewById(ids[i]);
				// Tagging both the cell and its delete button with the CityItem lets the shared
				// listeners recover the slot from the clicked view.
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
	
			regions = new ArrayList<>();
			if (coreData.getProfileData() != null) {
				// Segments split on "#" and each segment splits on "-" into numeric ids, so
				// "#12-34#56" yields ids 12, 34 and 56. Empty segments, such as the one before a
				// leading "#", are skipped, ids with no region are dropped, and a non-numeric id
				// throws NumberFormatException.
				String[] scopes = coreData.getProfileData().getBiz_scope().split("#");
				for (int i = 0; i < scopes.length; i++) {
					String s = scopes[i];
					if (!TextUtils.isEmpty(s)) {
						String[] line = s.split("-");
						for (int j = 0; j < line.length; j++) {
							Region rg = RegionDb.getSingleton().getRegion(Integer.parseInt(line[j]));
							if (rg != null) {
								regions.add(rg);
							}
						}
					}
				}
			}
			
			if (regions != null) {
				// Only the first five regions fill slots; any extra regions stay in the list and
				// still count in savePeisong.
				for (int i = 0; i < regions.size() && i < cities.size(); i++) {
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
					// Counts the filled slots; saveCities is reached only when at least one slot
					// is filled.
					int count = 0;
					for (int i = 0; i < cities.size(); i++) {
						CityItem item = cities.get(i);
						if (item.region != null)
							count++;
					}
					
					if (count < 1) {
						showToast("至少选择一个常跑城市");
					} else {
						saveCities();
					}
				}
			});
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityItem item = (CityItem) v.getTag();
				showCellContainer(item.cell);
			}
		};

		View.OnClickListener delClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityItem item = (CityItem) v.getTag();
				item.region = null;
				hideCellContainer(item.cell);
				updateDisplay();
			}
		};

		RegionView.RegionListener regionListener = new RegionView.RegionListener() {

			// Rejects a region whose best id is already held by another slot. The check skips the
			// slot being edited, so choosing the same region again for one slot is allowed.
			@Override
			public void regionSelected(RegionView regionView, Region region) {
				// 检查是否已经存在
				for (int i = 0; i < cities.size(); ++i) {
					CityItem item = cities.get(i);
					if (item.rf != regionView && item.region != null && item.region.getBestId() == region.getBestId()) {
						showToast(region.getDisplayName(true) + "已存在！");
						return;
					}
				}

				for (int i = 0; i < cities.size(); i++) {
					CityItem item = cities.get(i);
					if (item.rf == regionView) {
						item.region = region;
						hideCellContainer(item.cell);
						updateDisplay();
					}
				}
			}

			@Override
			public void regionCancel(RegionView regionView) {
				for (int i = 0; i < cities.size(); ++i) {
					CityItem item = cities.get(i);
					if (item.rf == regionView) {
						hideCellContainer(item.cell);
					}
				}
			}
		};

		void showCellContainer(View cell) {
			cell.findViewById(R.id.view_container).setVisibility(View.VISIBLE);
			((ImageView) cell.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow_down);
		}

		void hideCellContainer(View cell) {
			cell.findViewById(R.id.view_container).setVisibility(View.GONE);
			((ImageView) cell.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow);
		}

		/**
		 * A filled slot shows its name and delete button; an empty one shows a placeholder and the
		 * arrow, so at any time only one of the two is visible.
		 */
		void updateDisplay() {
			for (int i = 0; i < cities.size(); i++) {
				CityItem item = cities.get(i);
				if (item.region != null) {
					item.cityText.setText(item.region.getDisplayName(true));
					item.cityText.setTextColor(this.getResColor(R.color.black_text_color));
					item.arrow.setVisibility(View.GONE);
					item.del.setVisibility(View.VISIBLE);
				} else {
					item.cityText.setText("请选择城市");
					item.cityText.setTextColor(this.getResColor(R.color.gray_title));
					item.arrow.setVisibility(View.VISIBLE);
					item.del.setVisibility(View.GONE);
				}
			}
		}
		
		ArrayList<Region> regions;
		
		void savePeisong() {
			Profile.ProfileData profile = coreData.getProfileData();
			if (profile != null) {
				// Turning in-city delivery off needs at least two regions in the list loaded by
				// init, not in the slots edited since. Otherwise the switch is forced back on and
				// nothing is sent.
				if (!listen_peisong && regions.size() < 2) {
					peisong_switch.setChecked(true);
					listen_peisong = true;
					showToast("至少选择2个常跑城市才能关闭市内配送，否则将收不到任何订单");
				} else {
					// Sends the cached city scope and address unchanged. On failure the fields
					// keep the new values while the cached profile keeps the old ones, so the two
					// can differ until init runs again.
					final ProfileBizscope req =  new ProfileBizscope(listen_peisong, profile.getBiz_scope(), profile.getOrg_address(), listen_cargo);
					req.setRequestTag(2);

					httpRequest(req, new OnHttpResult() {
						@Override
						public void OnHttpSuccess(int statusCode, Object data) {
							coreData.getProfileData().setBiz_scope_incity(listen_peisong);
							coreData.getProfileData().setBiz_scope_bulkcargo(listen_cargo);
						}

						@Override
						public void OnHttpFailure(int statusCode, String content) {
							showToast(content);
						}
					});
				}
			}
		}

		/**
		 * Collects the filled slots in slot order, skipping empty ones, so slots 1 and 3 filled
		 * give a list of two.
		 */
		public ArrayList<Region> getCities() {
			ArrayList<Region> ret = new ArrayList<Region>(10);
			for (int i = 0; i < cities.size(); ++i) {
				CityItem item = cities.get(i);
				if (item.region != null)
					ret.add(item.region);
			}

			return ret;
		}
		
		void saveCities() {
			Profile.ProfileData profile = coreData.getProfileData();
			if (profile != null) {
				final ArrayList<Region> rgs = getCities();
				// Uses the in-city flag from the cached profile, which savePeisong updates only
				// after a successful request.
				if (!profile.isBiz_scope_incity() && rgs.size() < 2) {
					showToast("请至少选择2个长跑城市");
				} else {
					final StringBuilder sbs = new StringBuilder();
					// Writes each id with a leading "#", so ids 101 and 202 become "#101#202",
					// which init parses back into the same regions.
					for (int i = 0; i < rgs.size(); i++) {
						sbs.append("#" + rgs.get(i).getBestId());
					}
					
					final ProfileBizscope req =  new ProfileBizscope(profile.isBiz_scope_incity(), sbs.toString(), "", profile.isBiz_scope_bulkcargo());
					req.setRequestTag(2);

					httpRequest(req, new OnHttpResult() {
						@Override
						public void OnHttpSuccess(int statusCode, Object data) {
							// Only after the server accepts the request is the new scope stored in
							// the cache and the activity closed; on failure the screen stays open
							// with a toast.
							coreData.getProfileData().setBiz_scope(sbs.toString());
							AppUtil.toast(getActivity(), "保存成功");
							getActivity().finish();
						}

						@Override
						public void OnHttpFailure(int statusCode, String content) {
							showToast(content);
						}
					});
				}
			}
		}

	}

	/**
	 * Groups one slot's views with its chosen region; a null region means the slot is empty.
	 */
	static class CityItem {
		public View cell;
		public View arrow;
		public View del;
		public RegionView rf;
		public Region region;
		public TextView cityText;
	}

}
