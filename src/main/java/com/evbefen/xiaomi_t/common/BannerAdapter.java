/*
 * Feeds an endlessly looping image banner. getCount reports Integer.MAX_VALUE whenever there is
 * data, and getItem wraps each position back into the list by modulo, so a view that scrolls by
 * position never reaches an end. getView reuses a holder-tagged row, loads the item's image
 * asynchronously through the base class with a default placeholder, and passes taps to the
 * optional listener.
 */
package com.evbefen.xiaomi_t.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbefen.xiaomi.base.ImageAdapterBase;
import com.evbefen.xiaomi.protocol.SysViews.SysViewsItem;
import com.evbefen.xiaomi_t.R;

public class BannerAdapter extends ImageAdapterBase<SysViewsItem> {
    
    private Context context;
    
    public interface OnBannerItemClickListener {
        public void onBannerItemClick(SysViewsItem item, int type,int position);
    }
    private OnBannerItemClickListener listener;
    public BannerAdapter(Context context) {
        this.context = context;
    }
    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // An empty list yields zero, so getItem's modulo is never reached with a size of zero;
        // otherwise the count is effectively unbounded.
        return datas.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public SysViewsItem getItem(int position) {
        // Example: with 3 items, position 7 maps to 7 % 3 = 1, the second item.
        return datas.get(position % datas.size());
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.home_banner_item, null);
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final SysViewsItem item = getItem(position);
        getAsyncBitMap(holder.imageView, item.getView_url(), R.drawable.default_image_layer);
        // The click listener is set again on every bind, so a recycled view reports the item and
        // position it now shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The listener field is read at click time, so a listener set after binding
                    // still receives the click; position is the unwrapped adapter position, not a
                    // list index.
                    listener.onBannerItemClick(item,item.getView_type(),position);
                }
            }
        });
        return view;
    }
    
    private class  Holder {
        public ImageView imageView;
    }

}
