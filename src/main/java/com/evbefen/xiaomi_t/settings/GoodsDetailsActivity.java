/*
 * Shows one item of the 蜜币 shop. The caller passes a ShopListGoods as a JSON string, and onCreate
 * parses it into the fragment's goods field before loading the fragment. init then fills the
 * picture, name and price from it. If goods is null, init returns and the layout is left unfilled.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.ShopList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi_t.R;

/**
 * 商品详情：蜜币商城的一件商品
 */
public class GoodsDetailsActivity extends ActivityBase {

	/**
	 * goods: the ShopList.ShopListGoods as JSON.
	 */
	public static void show(Context ctx, String goods) {
		Intent it = new Intent(ctx, GoodsDetailsActivity.class);
		it.putExtra("goods", goods);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("商品详情");
		GoodsDetailsFragment fg = new GoodsDetailsFragment();
		// Parsed here, before loadFragment, so goods is already set when init runs.
		fg.goods = JSON.parseObject(getIntent().getStringExtra("goods"), ShopList.ShopListGoods.class);
		loadFragment(fg);
	}

	public static class GoodsDetailsFragment extends FragmentBase {
		ShopList.ShopListGoods goods;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_goods_details);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			if (goods == null)
				return;
			// The picture is fetched from the goods URL through the shared ImageLoader instance
			// into the image view.
			ImageLoader.getInstance().displayImage(goods.getImg_url(),
					(ImageView) rootView.findViewById(R.id.fg_goods_detail_img));
			((TextView) rootView.findViewById(R.id.fg_goods_detail_full_name)).setText(goods.getName());
			((TextView) rootView.findViewById(R.id.fg_goods_detail_price)).setText(goods.getPrice() + "蜜币");
		}
	}
}
