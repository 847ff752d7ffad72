/*
 * Shows RegionDb's tree as text cells, three to a row, in one ListView. show builds the entries
 * for one level and the Adapter draws them. Each tap is routed to onEntry, which either rebuilds
 * another level or records the chosen region and calls the listener. parent is the region whose
 * children are listed, with null meaning the provinces. Setters that change the extra entries call
 * show(parent) to rebuild the current level.
 */
package com.evbefen.xiaomi.region;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;

/**
 * Cascading picker: the provinces, then the cities of the one tapped, three to a row. The first
 * entry goes back a level, or on the province level cancels.
 */
public class RegionView extends FrameLayout {

	/**
	 * Callers implement one of the two name sets; both are called.
	 */
	public static abstract class RegionListener {
		public void regionSelected(RegionView view, Region region) {
		}

		public void regionCancel(RegionView view) {
		}

		public void onRegionSelected(RegionView view, Region region) {
		}

		public void onCancelSelected(RegionView view, Region region) {
		}
	}

	/**
	 * A PICK entry opens the region's children when onEntry allows it and selects the region
	 * otherwise. SELECT always selects its region, which is null for "不限". BACK goes up a level or
	 * cancels.
	 */
	static final int PICK = 0, SELECT = 1, BACK = 2;

	static class Entry {
		String text;
		Region region;
		int action;

		Entry(String text, Region region, int action) {
			this.text = text;
			this.region = region;
			this.action = action;
		}
	}

	/** A province itself can be chosen ("全" + its name above its cities). */
	public boolean allowSelectProvince;
	/** A municipality is chosen as its city (xx0100) without listing it. */
	public boolean hideDirect3rdLevel;
	boolean allowSelectChina;
	boolean showNotSelect;
	int maxLevel = 1;
	Region selected;
	Region parent;
	RegionListener listener;
	ArrayList<Entry> entries = new ArrayList<Entry>();
	Adapter adapter = new Adapter();

	public RegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RegionView(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.fragment_region, this);
		((ListView) findViewById(R.id.region_list0)).setAdapter(adapter);
		// This lists the provinces while every option flag is still false, which is why each flag
		// setter rebuilds the list.
		show(null);
	}

	/**
	 * The deepest level listed: 1 the cities, 2 the level below them.
	 */
	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public void setAllowSelectProvince(boolean allow) {
		allowSelectProvince = allow;
		show(parent);
	}

	/** "全国" (id 0) above the provinces. */
	public void setAllowSelectChina(boolean allow) {
		allowSelectChina = allow;
		show(parent);
	}

	/** "不限" above the provinces; it selects null. */
	public void setShowNotSelect(boolean show) {
		showNotSelect = show;
		show(parent);
	}

	public void setRegionListener(RegionListener listener) {
		this.listener = listener;
	}

	public void setSelectedRegion(Region region) {
		selected = region;
		// A city or deeper region opens its parent's list so it is visible; for example 440100
		// (level 2) shows the cities of 440000. A province, the whole country or null opens the
		// province list.
		show(region != null && region.getLevel() >= 2 ? region.parent : null);
	}

	void show(Region p) {
		parent = p;
		entries.clear();
		Region china = RegionDb.getSingleton().china;
		if (p == null) {
			entries.add(new Entry("取消", null, BACK));
			if (allowSelectChina)
				entries.add(new Entry(china.name, china, SELECT));
			if (showNotSelect)
				entries.add(new Entry("不限", null, SELECT));
		} else {
			entries.add(new Entry("返回", null, BACK));
			if (allowSelectProvince && p.getLevel() == 1)
				entries.add(new Entry("全" + p.name, p, SELECT));
		}
		for (Region r : (p == null ? china : p).children)
			entries.add(new Entry(r.name, r, PICK));
		adapter.notifyDataSetChanged();
	}

	void onEntry(Entry e) {
		Region r = e.region;
		if (e.action == BACK) {
			if (parent != null)
				show(parent.getLevel() >= 2 ? parent.parent : null);
			else if (listener != null) {
				listener.regionCancel(this);
				listener.onCancelSelected(this, selected);
			}
			return;
		}
		// Only regions with children and no deeper than maxLevel open. With the default maxLevel
		// of 1, a province (level 1) opens, and a city (level 2) is selected even if it has
		// children.
		if (e.action == PICK && !r.children.isEmpty() && r.getLevel() <= maxLevel) {
			// With hideDirect3rdLevel, a region whose only child has its own name is not listed;
			// that child is selected instead.
			if (!hideDirect3rdLevel || r.children.size() != 1 || !r.children.get(0).name.equals(r.name)) {
				show(r);
				return;
			}
			r = r.children.get(0);
		}
		selected = r;
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.regionSelected(this, r);
			listener.onRegionSelected(this, r);
		}
	}

	static final int[] TEXTS = { R.id.region_text1, R.id.region_text2, R.id.region_text3 };

	class Adapter extends BaseAdapter implements OnClickListener {

		public int getCount() {
			// Rows round up: 7 entries give (7 + 2) / 3 = 3 rows, and the last row has one visible
			// cell.
			return (entries.size() + 2) / 3;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = LayoutInflater.from(getContext()).inflate(R.layout.cell_region, parent, false);
			for (int i = 0; i < 3; i++) {
				TextView tv = (TextView) view.findViewById(TEXTS[i]);
				int n = position * 3 + i;
				if (n >= entries.size()) {
					tv.setVisibility(View.INVISIBLE);
					continue;
				}
				Entry e = entries.get(n);
				tv.setVisibility(View.VISIBLE);
				tv.setText(e.text);
				// The highlight matches by id, so a different Region object with the same id still
				// shows as selected. BACK and "不限" entries have no region and are never
				// highlighted.
				tv.setSelected(e.region != null && selected != null && e.region.id == selected.id);
				// The tag carries the Entry so the shared click handler knows which cell was
				// tapped; a recycled row gets new tags on each bind.
				tv.setTag(e);
				tv.setOnClickListener(this);
			}
			return view;
		}

		public void onClick(View v) {
			onEntry((Entry) v.getTag());
		}
	}
}
