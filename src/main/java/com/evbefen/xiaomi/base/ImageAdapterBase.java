package com.evbefen.xiaomi.base;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi_t.R;

public abstract class ImageAdapterBase<E> extends AdapterBase<E> {
	/**
	 * Shared by every adapter through the static field, with the placeholder it was built for.
	 */
	private static DisplayImageOptions options;
	private static int nRes=-1;
	
	/**
	 * 获取DisplayImageOptions，占位图资源变化时重新创建
	 * @param nRes 占位图资源
	 */
	protected final DisplayImageOptions getDisplayImageOptions(int nRes) {
		// Rebuilt only when nothing is built yet or it was built for another placeholder. One
		// resource serves as the loading, empty-URI and failure image.
		if(options==null || ImageAdapterBase.nRes!=nRes) {
			ImageAdapterBase.nRes = nRes;
			options = new DisplayImageOptions.Builder().showStubImage(nRes)
						.showImageForEmptyUri(nRes).showImageOnFail(nRes).cacheInMemory(true)
						.cacheOnDisc(true).build();
		}
		return options;
	}
	
	/**
	 * 异步获取bitmap
	 * @param imgView
	 * @param picUrl
	 */
	protected final void getAsyncBitMap(ImageView imgView,String picUrl) {
		// Uses the default placeholder image.
		getAsyncBitMap(imgView, picUrl,R.drawable.default_image_layer);
	}
	
	/**
	 * 异步获取bitmap
	 * @param imgView
	 * @param picUrl
	 * @param nRes 占位图资源
	 */
	protected final void getAsyncBitMap(ImageView imgView,String picUrl, int nRes) {
		ImageLoader.getInstance().displayImage(picUrl, imgView, getDisplayImageOptions(nRes));
	}
}
