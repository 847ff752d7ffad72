package com.evbefen.xiaomi.region;

import java.util.ArrayList;

/**
 * A region of GB/T 2260: the whole country (id 0, level 0), a province (xx0000, level 1) or a
 * prefecture-level city (xxyy00, level 2). A municipality's city-level entry is xx0100.
 */
public class Region {

	int id;
	String name;
	Region parent;
	ArrayList<Region> children = new ArrayList<Region>();

	Region(int id, String name, Region parent) {
		this.id = id;
		this.name = name;
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}

	int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * The most specific id; 0 is the whole country.
	 */
	public int getBestId() {
		return id;
	}

	String getLevelName(int level) {
		Region r = this;
		while (r != null && r.getLevel() > level)
			r = r.parent;
		return r != null && r.getLevel() == level ? r.name : "";
	}

	public String getRegion1Name() {
		return getLevelName(1);
	}

	public String getRegion2Name() {
		return getLevelName(2);
	}

	public String getRegion3Name() {
		return getLevelName(3);
	}

	/**
	 * full: with the names of the levels above ("广东省 广州市"); a municipality's city is named
	 * once ("北京市"). Otherwise only this region's own name.
	 */
	public String getDisplayName(boolean full) {
		if (!full || parent == null || parent.parent == null || name.equals(parent.name))
			return name;
		return parent.getDisplayName(true) + " " + name;
	}

	/**
	 * As getDisplayName, but the whole country gives "".
	 */
	public String getDisplayNameNoChina(boolean full) {
		return parent == null ? "" : getDisplayName(full);
	}

	/**
	 * The name spoken for an order's place.
	 */
	public String getVoiceName(boolean full) {
		return getDisplayName(full);
	}

	/**
	 * The city's name, or for a province or the whole country its own name.
	 */
	public String getCity() {
		return getLevel() >= 2 ? getRegion2Name() : name;
	}
}
