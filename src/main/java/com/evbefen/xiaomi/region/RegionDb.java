package com.evbefen.xiaomi.region;

import android.content.Context;

import com.evbefen.xiaomi_t.CoreData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The regions shipped with the app (assets/regions.txt, one "id name" a line, provinces before
 * their cities), read once on first use.
 */
public class RegionDb {

	static RegionDb singleton;

	Region china = new Region(0, "全国", null);
	HashMap<Integer, Region> regions = new HashMap<Integer, Region>();

	public static synchronized RegionDb getSingleton() {
		if (singleton == null)
			singleton = new RegionDb(CoreData.sharedInstance().getApplicationContext());
		return singleton;
	}

	RegionDb(Context ctx) {
		regions.put(0, china);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open("regions.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				int sp = line.indexOf(' ');
				if (sp < 0)
					continue;
				int id = Integer.parseInt(line.substring(0, sp));
				Region parent = id % 10000 == 0 ? china : regions.get(id / 10000 * 10000);
				regions.put(id, new Region(id, line.substring(sp + 1).trim(), parent));
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id of the city named city, with or without its trailing "市" ("北京", "广州市"); 0 when
	 * no city has that name.
	 */
	public int getCityId(String city) {
		for (Region p : china.children)
			for (Region r : p.children)
				if (r.name.equals(city) || r.name.equals(city + "市"))
					return r.id;
		return 0;
	}

	/**
	 * null when the id is unknown.
	 */
	public Region getRegion(int id) {
		return regions.get(id);
	}
}
