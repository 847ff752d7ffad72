/*
 * Shows the details of one offer, which arrives as a JSON string in the "offerStr" extra and is
 * parsed back in onCreate. The parsed data and the isMyOrder flag are set on a new
 * OfferDetailFragment before loadFragment, so they are in place when the fragment builds its view.
 * The fragment fills its views in init via setTexts and lists the offer's comments through an
 * adapter. A CountDownTimer refreshes the time left until dead_time. It also handles dialing the
 * decrypted phone number, sending an OfferCall request on the resume that follows a dial, and
 * sending a complaint picked from a dialog.
 */
package com.evbefen.xiaomi_t.bargain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.protocol.Complaint;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.protocol.OfferCall;
import com.evbefen.xiaomi.protocol.SpecailOfferDetail;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DESUtil;
import com.evbefen.xiaomi.view.MyListView;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.Date;

public class OfferDetialActivity extends ActivityBase{
	/**
	 * The item is serialized to JSON because the extra carries a string, and onCreate parses it
	 * back into OfferDetailData.
	 */
	public static void show(Context ctx, SpecailOfferDetail.OfferDetailData item){
		Intent intent = new Intent(ctx,OfferDetialActivity.class);
		intent.putExtra("offerStr", JSON.toJSONString(item));
		ctx.startActivity(intent);
	}
	/**
	 * Same as the two-argument form, plus isMyOrder, which init uses to hide action_layout.
	 */
	public static void show(Context ctx, SpecailOfferDetail.OfferDetailData item, boolean isMyOrder){
		Intent intent = new Intent(ctx,OfferDetialActivity.class);
		intent.putExtra("offerStr", JSON.toJSONString(item));
		intent.putExtra("isMyOrder", isMyOrder);
		ctx.startActivity(intent);
	}
	/**
	 * Starts the screen with no extras, so isMyOrder falls back to false in onCreate.
	 */
	public static void show(Context ctx){
		Intent intent = new Intent(ctx,OfferDetialActivity.class);
		ctx.startActivity(intent);
	}

	OfferDetailFragment fg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("求货信息详情");
		String infoString = getIntent().getStringExtra("offerStr");
		// The fragment reads detailData and isMyOrder in init, so both must be assigned before
		// loadFragment adds it.
		if(fg == null){
			fg = new OfferDetailFragment();
			fg.detailData = JSON.parseObject(infoString,SpecailOfferDetail.OfferDetailData.class);
			fg.isMyOrder = getIntent().getBooleanExtra("isMyOrder", false);
		}
		loadFragment(fg);
	}


	public static class OfferDetailFragment extends FragmentBase{
		View action_layout;
		ScrollView scroll_view;
		View complaint;
		TextView from_name;
		TextView msg;
		TextView offer_name;
		TextView price;
		TextView time;
		TextView to_name;
		TextView type;
		ImageView image_view1;
		ImageView image_view2;
		View phone_call;
		MyListView listView;
		PlayVoiceView play_voice;
		CountDownTimer timer;

		SpecailOfferDetail.OfferDetailData detailData;
		boolean isMyOrder;

		/**
		 * Rows are recycled: a new row inflates R.layout.textview and stores its ViewHolder as the
		 * tag, and a reused row takes its holder back from the tag.
		 */
		AdapterBase<SpecailOfferDetail.Comments> adapter = new AdapterBase<SpecailOfferDetail.Comments>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = View.inflate(getActivity(), R.layout.textview, null);
					vh = new ViewHolder(convertView);
					convertView.setTag(vh);
				}else{
					vh = (ViewHolder) convertView.getTag();
				}
				SpecailOfferDetail.Comments item = adapter.getItem(position);
				vh.initData(item);
				
				return convertView;
			}
			// Holds the holder of whichever row getView is binding at the moment; it is reassigned
			// on every call.
			ViewHolder vh;
			class ViewHolder{
				public ViewHolder(View convertView){
					textView1 = (TextView) convertView.findViewById(R.id.text_view1);
					textView2 = (TextView) convertView.findViewById(R.id.text_view2);
				}
				TextView textView1;
				TextView textView2;
				Drawable drawable1;

				private void initData(SpecailOfferDetail.Comments item) {
					if(item != null){
						// For example, user_type 3 gives the car icon and the text "user_name
						// org_name"; user_type 1 gives the other icon and "org_name user_name".
						if(item.getUser_type() == 3 || item.getUser_type() == 4){
							drawable1 = getResources().getDrawable(R.drawable.icon_car_gray);
							textView1.setText(item.getUser_name() + " " + item.getOrg_name());
						}else{
							drawable1 = getResources().getDrawable(R.drawable.icon_siji_name);
							textView1.setText(item.getOrg_name() + " " + item.getUser_name());
						}

						// setCompoundDrawables uses the drawable's existing bounds, so they are
						// set to its minimum size first, or the icon would not show.
						drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
						textView1.setCompoundDrawables(drawable1, null, null	, null);
						textView2.setText(item.getComment());
					}
				}
			}
		};

		/**
		 * Set after a dial is started and cleared in onResume, which ties one OfferCall request to
		 * each dial.
		 */
		boolean dialed = false;
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both images share this listener, so the pager always gets certimg1 then
				// certimg2, whichever image was tapped.
				ImagePagerDialog dlg = new ImagePagerDialog();
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(detailData.getCertimg1());
				imageUrls.add(detailData.getCertimg2());
				dlg.setImageUrls(imageUrls);
				dlg.show(getFragmentManager(), "");
			}
		};
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.seek_cargo_detail_play_voice:
					play_voice.downLoad2Play(detailData.getVoice_name());
					break;
				case R.id.seek_cargo_detail_phone_call:
					//订单详情界面的拨打电话操作
					String idString = null;
					if(detailData.getPh_on() != null){
						idString = DESUtil.TripleDESDecryptBase64String(detailData.getPh_on().substring(3));
					}
					if(!TextUtils.isEmpty(idString)){
						dialPhone(Long.parseLong(idString.trim()));
						// The next onResume, back from the call, sends one OfferCall request for
						// this offer and bid.
						dialed = true;
					}
					break;
				default:
					break;
				}
			}
		};
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// init reads rootView, so the layout must be set before it runs.
			setContentView(R.layout.fragment_offer_detail);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			action_layout = rootView.findViewById(R.id.action_layout);
			scroll_view = (ScrollView) rootView.findViewById(R.id.scrollview);

			complaint=rootView.findViewById(R.id.seek_cargo_detail_complaint);
			from_name=(TextView) rootView.findViewById(R.id.seek_cargo_detail_from_name);
			msg=(TextView) rootView.findViewById(R.id.seek_cargo_detail_msg);
			offer_name=(TextView) rootView.findViewById(R.id.seek_cargo_detail_offer_name);
			price=(TextView) rootView.findViewById(R.id.seek_cargo_detail_price);
			time=(TextView) rootView.findViewById(R.id.seek_cargo_detail_time);
			to_name=(TextView) rootView.findViewById(R.id.seek_cargo_detail_to_name);
			type=(TextView) rootView.findViewById(R.id.seek_cargo_detail_type);
			image_view1 = (ImageView) rootView.findViewById(R.id.seek_cargo_detail_image_view1);
			image_view2 = (ImageView) rootView.findViewById(R.id.seek_cargo_detail_image_view2);
			phone_call = rootView.findViewById(R.id.seek_cargo_detail_phone_call);
			listView = (MyListView) rootView.findViewById(R.id.seek_cargo_detail_listView);
			play_voice = (PlayVoiceView) rootView.findViewById(R.id.seek_cargo_detail_play_voice);

			// Posted with a delay so the scroll runs after layout; 0 dp keeps the page at its top.
			scrollToPosition(0);
			setTexts(detailData);

			image_view1.setOnClickListener(clickListener);
			image_view2.setOnClickListener(clickListener);
			
			complaint.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					showComplainDialog();
					
				}
			});

			// 每 500 毫秒刷新一次剩余时间
			timer = new CountDownTimer(1471228928L,500) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					if(detailData != null){
						setTimeRemain(detailData.getDead_time().getTime() - new Date().getTime());
					}
				}
				
				@Override
				public void onFinish() {
					
				}
			};
			play_voice.setOnClickListener(listener);

			listView.setAdapter(adapter);

			// The call and complaint actions are hidden when the offer is the user's own.
			if(isMyOrder){
				action_layout.setVisibility(View.GONE);
			}else{
				action_layout.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * The offset is converted from dp to px inside the runnable, 200 ms after the call.
		 */
		void scrollToPosition(final int y_dp){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					scroll_view.scrollTo(0, AppUtil.dp2px(getActivity(), y_dp));
				}
			}, 200);
		}

		final void showComplainDialog(){
			DialogComplain dialogComplain = new DialogComplain();
			ArrayList<String> list= new ArrayList<String>();
			list.add("不接电话");
			list.add("电话关停机");
			list.add("态度不好");
			list.add("价格离谱");
			list.add("虚假信息");
			// A fixed list of five reasons is shown. Only a confirmed dialog sends a request, with
			// the reason the user picked.
			dialogComplain.setReasons(list);
			dialogComplain.setDialogListener(new DialogBase.DialogListener() {
				
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					DialogComplain dlg = (DialogComplain)dialog;
					if(dlg.isOk()){
						String reason = dlg.getComplainReason();
						requestCompaint(reason);
					}
				}
			});
			dialogComplain.show(getFragmentManager(), "");
		}

		final void requestCompaint(String reason){
			if(detailData != null){
					// The request carries user_id, bid_id, the reason and a single-space string.
					// Nothing is sent when detailData is null.
					Complaint req = new Complaint(detailData.getUser_id(), detailData.getBid_id(), reason, " ");
					httpRequest(req, new OnHttpResult() {
						
						@Override
						public void OnHttpSuccess(int statusCode, Object data) {
							showToast("您的投诉我们已经收到，小秘平台定会严肃处理");
						}

						@Override
						public void OnHttpFailure(int statusCode, String content) {
							showToast(content);
						}
					});
			}
		
			
		}

		@Override
		public void onResume() {
			super.onResume();
			timer.start();
			if(dialed){
				// The flag is cleared before the request, so a later resume without a new dial
				// sends nothing.
				dialed = false;
				requestOfferCall();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			timer.cancel();
		}

		private void setTexts(SpecailOfferDetail.OfferDetailData item) {
			// Appending "" turns each value into text. A null getter result shows as the text
			// "null".
			from_name.setText(item.getFrom_name() + "");
			msg.setText(item.getMsg() + "");
			offer_name.setText(item.getUser_name() + "");
			to_name.setText(item.getTo_name()+"");

			//根据类型设置状态
			if(item.getCargo_type() == 2){
				type.setText("泡货"+String.valueOf(item.getCargo_amount())+"方 ");
				price.setText("￥"+item.getPrice()+"/方");
			}else if(item.getCargo_type() == 1){
				type.setText("重货"+String.valueOf(item.getCargo_amount())+"吨  ");
				price.setText("￥"+item.getPrice()+"/吨");
			}else if(item.getOffer_type() == 3){
				type.setText(String.valueOf(item.getTruck_length())+item.getTruck_type()+"整车" );
				price.setText("￥"+item.getPrice()+"/车");
			}

			//设置 mp3的播放时间
			if(!TextUtils.isEmpty(item.getVoice_name())){
				play_voice.setVisibility(View.VISIBLE);
				play_voice.setVoice_duration(item.getVoice_duration());
			}else{
				play_voice.setVisibility(View.GONE);
			}
			phone_call.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(detailData.getCertimg1(), image_view1);
			ImageLoader.getInstance().displayImage(detailData.getCertimg2(), image_view2);

			adapter.setDatas(item.getComments());

		}

		//设置剩余时间
		protected void setTimeRemain(long millisUntilFinished) {
			if(millisUntilFinished < 0){
				time.setText("00时00分00秒");
			}else{
				String hour_str = null,minute_str = null,second_str = null;
				// Worked example: 3,723,500 ms gives 3723 s, then hours 1, minutes 62 % 60 = 2 and
				// seconds 3, which shows "01时02分03秒". Hours are not wrapped at 24, so 100 hours
				// prints as "100". Only values below 10 get a leading zero.
				int seconds = (int) (millisUntilFinished / 1000);
				int hours = seconds / 3600;
				int minutes = seconds / 60 % 60;
				int second = seconds % 60;
				if(hours < 10 && hours >= 0){
					hour_str = "0"+hours;
				}else{
					hour_str = hours + "";
				}
				if(minutes < 10 && minutes >= 0){
					minute_str = "0" + minutes;
				}else{
					minute_str = minutes + "";
				}
				if(second < 10 && second >= 0){
					second_str = "0" + second;
				}else{
					second_str = second + "";
				}
				time.setText(hour_str+"时"+minute_str+"分"+second_str+"秒");
			}
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			// Either of the two broadcast actions closes the hosting activity.
			if(intent != null && ("com.evbefen.xiaomi.cargo_Order_submit".equals(intent.getAction()) || "ACTION_FINISH_THE_FRONT_ACTIVITY".equals(intent.getAction()))){
				getActivity().finish();
			}

		}

		protected void requestOfferCall(){
			// The request carries offer_id and bid_id. Both callbacks are empty, so the outcome is
			// not shown to the user.
			OfferCall req = new OfferCall(detailData.getOffer_id(),
					detailData.getBid_id());
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpFailure(int statusCode, String content) {

				}

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {

				}
			});

		}

		/**
		 * Copies the route and truck fields into a new-order parameter and passes the offer
		 * owner's user_id as for_user_id. It returns null when there is no offer data.
		 */
		NewOrder.NewOrderParam getNewOrderParam(){
			if(detailData == null){
				return null;
			}
			NewOrder.NewOrderParam param = new NewOrder.NewOrderParam();
			param.setFrom_no(detailData.getFrom_no());
			param.setTo_no(detailData.getTo_no());
			param.setTruck_length(detailData.getTruck_length());
			param.setTruck_type(detailData.getTruck_type());
			param.setFor_user_id(detailData.getUser_id());
			return param;
		}
	}

}
