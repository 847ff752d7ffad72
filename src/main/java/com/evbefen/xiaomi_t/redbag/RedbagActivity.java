/*
 * Shows the result of a won red bag and lets the user share it. The static show packs the prize
 * fields into Intent extras. onCreate loads a RedbagResultFragment, and init copies those extras
 * into the fragment's fields. onCreateView then uses those fields to fill the labels and to pick
 * which description is visible. The share button posts the prize page to the WeChat timeline with
 * a thumbnail, and the details button opens a web page for the current user.
 */
package com.evbefen.xiaomi_t.redbag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.ActDaily;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class RedbagActivity extends ActivityBase{
	/**
	 * bid_id is stored under the extra key "id" and read back in init; value must be non-null
	 * because each getter is called on it.
	 */
	public static void show(Context ctx, ActDaily.ActDailyData value,int bid_id){
		Intent it = new Intent(ctx, RedbagActivity.class);  	    
		it.putExtra("level", value.getLevel());
		it.putExtra("log_id", value.getLog_id());
		it.putExtra("mibi_count", value.getMibi_count());
		it.putExtra("name", value.getName());
		it.putExtra("pic", value.getPic());
		it.putExtra("url", value.getUrl());
		it.putExtra("id", bid_id);
		ctx.startActivity(it);
	}
	
	RedbagResultFragment fg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("小秘红包");
		if(fg == null){
			fg = new RedbagResultFragment();
		}
		
		loadFragment(fg);
		// The nested fragment's fields are private, but the enclosing activity may assign them
		// directly.
		init();
	}
	
	void init(){
		fg.award_name_str = getIntent().getStringExtra("name");
		// Missing int extras default to 0; a bid id of 0 later means no transaction tag is set
		// when sharing.
		fg.mibi_count = getIntent().getIntExtra("mibi_count", 0);
		fg.bid_id = getIntent().getIntExtra("id", 0);
		fg.url = getIntent().getStringExtra("url");
		fg.pic = getIntent().getStringExtra("pic");
		fg.level = getIntent().getIntExtra("level", 0);
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public static class RedbagResultFragment extends FragmentBase{
		
		private String award_name_str;
		private int mibi_count;
		private int bid_id;
		private String url;
		private String pic;
		private int level;
		
		private ViewGroup rootView;
		private TextView share_wx_btn;
		private TextView for_more_details_btn;
		private TextView award_name_txt;
		private TextView mibi_award_disc_txt;
		private TextView big_award_disc_txt;
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.share_wx){
					share();
				}else if(v.getId() == R.id.for_more_details){
					// The current profile's user id is appended as a query parameter.
					WebActivity.show(getActivity(), "http://live.app.example/actweb/redbag?user_id=" + coreData.getProfileData().getUser_id(), true); 			
				}
			}
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = (ViewGroup)inflater.inflate(R.layout.fragment_redbagresult, null);
			share_wx_btn = (TextView)rootView.findViewById(R.id.share_wx);
			for_more_details_btn = (TextView)rootView.findViewById(R.id.for_more_details);
			award_name_txt = (TextView)rootView.findViewById(R.id.award_name);
			mibi_award_disc_txt = (TextView)rootView.findViewById(R.id.mibi_award_disc);
			big_award_disc_txt = (TextView)rootView.findViewById(R.id.big_award_disc);
			
			share_wx_btn.setOnClickListener(clickListener);
			for_more_details_btn.setOnClickListener(clickListener);
			
			// The award name view is made visible only when a non-empty name arrived; otherwise it
			// keeps the visibility set in the layout.
			if(!TextUtils.isEmpty(award_name_str)){
				award_name_txt.setText(award_name_str);
				award_name_txt.setVisibility(View.VISIBLE);
			}
			
			// Levels above 3 show the mibi description; levels 3 and below, including the default
			// 0, show the big-award text. The double cast avoids integer division: 25 mibi gives
			// 2.5, not 2.
			if(level>3){
				mibi_award_disc_txt.setText("可兑换"+(double)mibi_count/10+"元话费");
				mibi_award_disc_txt.setVisibility(View.VISIBLE);
				// INVISIBLE, unlike GONE, keeps the hidden view's space, so the layout takes the
				// same size in both branches.
				big_award_disc_txt.setVisibility(View.INVISIBLE);
			}else{
				big_award_disc_txt.setVisibility(View.VISIBLE);
				mibi_award_disc_txt.setVisibility(View.INVISIBLE);
			}
			
			return rootView;
		}
		
		final void share(){
			// Nothing is sent when canShareTip returns false.
			if(AppUtil.canShareTip(getActivity())){
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "小秘大奖新玩法，百万红包天天发！快来抢iPhone6吧 O(∩_∩)O~";
				// With no pic string, the bundled banner image is encoded as the thumbnail;
				// otherwise pic is decoded from Base64 into the thumbnail bytes.
				if(TextUtils.isEmpty(pic)){
					Bitmap thumb = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.banner);
					msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
				}else{
					msg.thumbData = AppUtil.decodeBASE64(pic);
				}
				
				
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction string identifies this request in the SDK's response; it is left
				// unset when bid_id is 0.
				if(bid_id!=0){
					req.transaction = "order:"+bid_id;
				}
				
				req.message = msg;
				// The timeline scene posts to the user's feed rather than to a single chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				IWXAPI wxapi = CoreData.sharedInstance().getWXAPI();
				// sendReq returns false when the request could not be handed to the client, and
				// the user then sees a failure toast.
				if(!wxapi.sendReq(req)){
					AppUtil.toast(getActivity(), "分享失败");
				}
			}
		}
	}
}
