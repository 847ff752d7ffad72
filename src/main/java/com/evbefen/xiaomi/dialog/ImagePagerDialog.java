/*
 * Full-screen pager of images loaded by URL through Universal Image Loader, with one page for each
 * non-empty URL given to setImageUrls.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏左右翻看网络图片，点击图片或返回键关闭；空地址不显示
 */
public class ImagePagerDialog extends DialogBase {
	private ArrayList<String> urls = new ArrayList<String>();

	public void setImageUrls(ArrayList<String> imageUrls) {
		// Replaces the previous list. TextUtils.isEmpty drops both null and empty entries, so a,
		// "", null, b keeps only a and b.
		urls.clear();
		for (String url : imageUrls)
			if (!TextUtils.isEmpty(url))
				urls.add(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// setCancelable(true) is applied after showing, which lets the back key cancel the dialog.
		setCancelable(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.dialog_image_pager, null);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView that instantiateItem returns, so an
				// identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Tapping any page closes the whole dialog.
				ImageView iv = (ImageView) inflater.inflate(R.layout.image_pager_item, container, false);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				ImageLoader.getInstance().displayImage(urls.get(position), iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem added, matching the key object returned
				// there.
				container.removeView((View) object);
			}
		});
		return pager;
	}
}
