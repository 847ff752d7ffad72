/*
 * Fetches the goods list from /shop with no parameters and reads the reply as ShopListData, whose
 * items give each good's id, name, image URL and price.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.List;

public class ShopList extends HttpRequestBase {

	public ShopList() {
		super("/shop", null, ShopListData.class);
	}

	public static class ShopListData extends ResponseBase {
		List<ShopListGoods> items;
		public List<ShopListGoods> getItems() { return items; }
		public void setItems(List<ShopListGoods> items) { this.items = items; }
	}

	/**
	 * price is kept as a whole int.
	 */
	public static class ShopListGoods {
		int id;
		String name;
		String img_url;
		int price;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getImg_url() { return img_url; }
		public void setImg_url(String img_url) { this.img_url = img_url; }
		public int getPrice() { return price; }
		public void setPrice(int price) { this.price = price; }
	}
}
