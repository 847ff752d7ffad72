/*
 * Collects a cargo-wanted posting on one screen and sends it to the server. The activity only
 * hosts the fragment. The fragment wires region pickers, a truck-parameter picker, two number
 * pickers, two amount fields and a voice recorder, and their callbacks fill fields such as
 * startCity, endCity, offer_type, cargo_type and voice_name. submit checks those fields in a fixed
 * order, uploads a pending recording first if there is one, and then submitCargoData posts a
 * PostSpecialOffer. A publish status of 1 ends in a success dialog that closes the activity; a
 * status of 2 asks for a mibi amount and, on confirmation, posts the same values again with that
 * amount.
 */
package com.evbefen.xiaomi_t.bargain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.protocol.PostSpecialOffer;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.view.NumberPickerView;
import com.evbefen.xiaomi.view.RecordVoiceView;
import com.evbefen.xiaomi.view.TruckParamView;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.XMConfig;

public class ReleaseCargoActivity extends ActivityBase {
	/**
	 * Created lazily in onCreate and then handed to loadFragment.
	 */
	ReleaseCargoFragment fg;
	
	 /**
	  * Starts this activity from any Context with a plain intent that carries no extras.
	  */
	 public static void show(Context ctx) {
	        Intent it = new Intent(ctx, ReleaseCargoActivity.class);
	        ctx.startActivity(it);
	 }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden when the screen opens, and pans rather than resizes, so the
        // form layout does not shrink when a field gets focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        addNavTitle("发布求货");
        
        // Builds the fragment only when none exists yet, then always loads it.
        if(fg == null){
        	fg = new ReleaseCargoFragment();
        }
        
        loadFragment(fg);
    }
    
    /**
     * 配货page fragment
     * 
     */
    public static class ReleaseCargoFragment extends FragmentBase {
        /**
         * Used by showCellContainer to dismiss the keyboard before a picker panel opens.
         */
        InputMethodManager imm;
        /**
         * numberPicker_count holds the reward in mibi (total_mibi_count) and numberPicker_time
         * holds the validity in hours (avaliable_hours); submit is the only place either is read.
         */
        NumberPickerView numberPicker_count, numberPicker_time;
        /**
         * Each clickable cell is a row whose parent also contains a view_container panel;
         * showCellContainer and hideCellContainer toggle that panel and the row's arrow.
         */
        View cell_start, cell_end, cell_count, cell_typelen, btn_submit,
                start_frame, end_frame;
        View cell_type, type_frame,cell_typelen_parent;
        TextView count_type,cargo_type_text;
        /**
         * count_edit takes the cargo amount, which is checked only when offer_type is 2, and
         * count_money takes the price; the watchers in init cap both at two decimal places.
         */
        EditText count_edit, count_money;
        TruckParamView param_type;
        RecordVoiceView cell_sound;
        /**
         * Name of the uploaded recording. It is set in onUploadSuccess, cleared in onDelete and
         * passed to submitCargoData as is, so it is null when nothing was uploaded.
         */
        String voice_name;
        /**
         * Pickers for origin and destination; their choices arrive through regionListener and are
         * stored in startCity and endCity.
         */
        RegionView start_region, end_region;
        ScrollView srcollView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // The layout must be set before init, because init looks up every view through
            // rootView.
            setContentView(R.layout.fragment_release_cargo);
            init(savedInstanceState);

            return rootView;
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);

            imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            srcollView = (ScrollView)rootView.findViewById(R.id.srcollView);
            count_edit = (EditText) rootView
                    .findViewById(R.id.release_cargo_count_edit);
            count_money = (EditText) rootView
                    .findViewById(R.id.release_cargo_count_money);
            numberPicker_count = (NumberPickerView) rootView
                    .findViewById(R.id.release_cargo_numberPicker_count);
            numberPicker_time = (NumberPickerView) rootView
                    .findViewById(R.id.release_cargo_numberPicker_time);

            cell_start = rootView.findViewById(R.id.cell_start);
            cell_end = rootView.findViewById(R.id.cell_end);
            cell_count = rootView.findViewById(R.id.cell_count);
            cell_typelen = rootView.findViewById(R.id.cell_typelen);
            btn_submit = rootView.findViewById(R.id.btn_submit);

            end_frame = rootView.findViewById(R.id.release_cargo_end_frame);
            start_frame = rootView.findViewById(R.id.release_cargo_start_frame);

            cell_type = rootView.findViewById(R.id.cell_type);
            cell_typelen_parent = rootView.findViewById(R.id.cell_typelen_parent);
            count_type = (TextView) rootView.findViewById(R.id.count_type);
            cargo_type_text = (TextView)rootView.findViewById(R.id.cargo_type);

            type_frame = rootView.findViewById(R.id.release_cargo_type_frame);
            param_type = (TruckParamView) rootView.findViewById(R.id.param_type);
            cell_sound = (RecordVoiceView) rootView.findViewById(R.id.cell_sound);
            start_region = (RegionView) rootView.findViewById(R.id.region_start);
            end_region = (RegionView) rootView.findViewById(R.id.region_end);

            // The recorder is given the fragment manager, hides the keyboard and reports back
            // through recordVoiceListener.
            cell_sound.setFragmentManager(getFragmentManager());
            cell_sound.setHide_keyboard(true);
            cell_sound.setRecordVoiceListener(recordVoiceListener);

            cell_start.setOnClickListener(clickListener);
            cell_end.setOnClickListener(clickListener);
            cell_type.setOnClickListener(clickListener);
            cell_typelen.setOnClickListener(clickListener);
            btn_submit.setOnClickListener(clickListener);

            start_region.setRegionListener(regionListener);
            end_region.setRegionListener(regionListener);
            // Origin and destination pickers get identical limits, so both return regions under
            // the same depth rules.
            start_region.setMaxLevel(2);
            start_region.allowSelectProvince = false;
            start_region.hideDirect3rdLevel = true;
            end_region.setMaxLevel(2);
            end_region.allowSelectProvince = false;
            end_region.hideDirect3rdLevel = true;

            // The reward steps by 10 up to the configured mibi maximum and starts at 10; submit
            // checks that maximum again before sending.
            numberPicker_count.setInterval(10);
            numberPicker_count.setMax_number(XMConfig.specialOfferMaxMibi());
            numberPicker_count.setPicked_count(10);

            // Validity steps by one hour, capped at 24, default 2; submit rejects anything outside
            // 1 to 24.
            numberPicker_time.setInterval(1);
            numberPicker_time.setMax_number(24);
            numberPicker_time.setPicked_count(2);

            ((TextView)cell_type.findViewById(R.id.detail_text)).setText("整车");
            // Starts the form in whole-truck mode (offer_type 3, cargo_type 0, amount row hidden),
            // matching the label just set on the type cell.
            setCargoType();
            
            // A nonzero city id preselects the origin, so the user can submit without opening the
            // origin picker; with 0, startCity stays null until one is chosen.
            if (coreData.getCityId() != 0) {
                startCity = RegionDb.getSingleton().getRegion(
                        coreData.getCityId());

                TextView city_name = (TextView) cell_start
                        .findViewById(R.id.detail_text);
                city_name.setText(startCity.getDisplayName(true));
            }
            // Hidden on every path; no branch in this class makes this row visible.
            cell_typelen_parent.setVisibility(View.GONE);
            
            // Picks the truck-parameter set from the profile: user type 2 or no profile gives set
            // 2, and any other user type gives set 5. paramListener reacts only to these two sets.
            Profile.ProfileData pf = coreData.getProfileData();
            if(pf!= null){
              if(pf.getUser_type() == 2){
            	  param_type.setParamType(2);
              }
              else{
            	  param_type.setParamType(5);
              }
            }
            else{
         	  param_type.setParamType(2);
            }
            param_type.setTruckParamlistener(paramListener);

            // 限制最多两位小数
            count_money.addTextChangedListener(new TextWatcher() {
                // Set just before the watcher rewrites the text itself, so the nested
                // onTextChanged that setText triggers is skipped once and the flag is cleared.
                boolean selfChange;

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    if (selfChange) {
                        selfChange = false;
                        return;
                    }

                    try {
                        // Splits on a literal dot. With exactly one dot, comps[1] is the fraction.
                        // Text without a dot, or ending in a dot such as "12." (split drops
                        // trailing empty pieces), gives one piece and is left alone.
                        String[] comps = s.toString().split("\\.");

                        // A leading dot is replaced with "0." and the cursor is placed after it;
                        // that setText runs this watcher again without selfChange, and the nested
                        // run finds nothing to trim in "0.".
                        if (s.toString().startsWith(".")) {
                            count_money.setText("0.");
                            count_money.setSelection(2);
                        }

                        if (comps.length == 2) {
                            String small = comps[1];

                            // Trims the fraction to two digits: typing "12.345" gives comps
                            // ["12","345"] and rewrites the field to "12.34".
                            if (small.length() > 2) {
                                small = small.substring(0, 2);

                                selfChange = true;

                                // Saves the cursor from before the rewrite. If it would lie at or
                                // past the end of the shorter text, it is moved to the end, so
                                // setSelection stays in range.
                                int sel = count_money.getSelectionStart();

                                count_money.setText(comps[0] + "." + small);

                                if (sel < count_money.length())
                                    count_money.setSelection(sel);
                                else
                                    count_money.setSelection(count_money
                                            .length());
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only printed, and the text stays as typed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
  
            // 限制最多两位小数
            count_edit.addTextChangedListener(new TextWatcher() {
                // Same self-change guard and two-decimal trimming as the price watcher above,
                // applied to the cargo amount.
                boolean selfChange;

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    if (selfChange) {
                        selfChange = false;
                        return;
                    }

                    try {

                        String[] comps = s.toString().split("\\.");

                        if (s.toString().startsWith(".")) {
                            count_edit.setText("0.");
                            count_edit.setSelection(2);
                        }

                        if (comps.length == 2) {
                            String small = comps[1];

                            if (small.length() > 2) {
                                small = small.substring(0, 2);

                                selfChange = true;

                                int sel = count_edit.getSelectionStart();

                                count_edit.setText(comps[0] + "." + small);

                                if (sel < count_edit.length())
                                    count_edit.setSelection(sel);
                                else
                                    count_edit.setSelection(count_edit.length());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        /**
         * Opens the picker panel under a row: hides the keyboard, scrolls the form to the top,
         * shows the view_container found in the row's parent and turns the row's arrow down. Each
         * row passed here must share a parent with a view_container.
         */
        void showCellContainer(View cell) {
            imm.hideSoftInputFromWindow(rootView
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            srcollView.scrollTo(0, 0);
            View container = ((View) cell.getParent())
                    .findViewById(R.id.view_container);
            container.setVisibility(View.VISIBLE);
            ((ImageView) cell.findViewById(R.id.detail_arrow))
                    .setImageResource(R.drawable.detail_arrow_down);
           
        }
        
        /**
         * Whole-truck mode, used at start and when that type is picked. offer_type 3 makes submit
         * skip the amount checks, cargo_type 0 is what gets sent, the amount row is hidden and the
         * price unit reads per vehicle.
         */
        protected void setCargoType(){
                cargo_type = 0;
             	offer_type = 3;
            	cell_typelen_parent.setVisibility(View.GONE);
                cell_count.setVisibility(View.GONE);
                count_type.setText("元/车");       	
        }

        /**
         * Reverse of showCellContainer: hides the row's panel and restores the right-pointing
         * arrow. It neither touches the keyboard nor scrolls.
         */
        void hideCellContainer(View cell) {
            ((View) cell.getParent()).findViewById(R.id.view_container)
                    .setVisibility(View.GONE);
            ((ImageView) cell.findViewById(R.id.detail_arrow))
                    .setImageResource(R.drawable.icon_arraw_right);
        }

        /**
         * 区域回调
         */
        RegionView.RegionListener regionListener = new RegionView.RegionListener() {

            // Finds the source picker by reference, stores its region in startCity or endCity,
            // shows the display name in the matching row and closes that row's panel.
            @Override
            public void regionSelected(RegionView regionView, Region region) {
                if (regionView == start_region) {
                    hideCellContainer(cell_start);
                    startCity = region;

                    TextView city_name = (TextView) cell_start
                            .findViewById(R.id.detail_text);
                    city_name.setText(startCity.getDisplayName(true));
                }

                if (regionView == end_region) {
                    hideCellContainer(cell_end);
                    endCity = region;

                    TextView city_name = (TextView) cell_end
                            .findViewById(R.id.detail_text);
                    city_name.setText(endCity.getDisplayName(true));
                }
            }

            // Cancelling only closes the panel, and any region chosen earlier is kept.
            @Override
            public void regionCancel(RegionView regionView) {
                if (regionView == start_region) {
                    hideCellContainer(cell_start);
                }

                if (regionView == end_region) {
                    hideCellContainer(cell_end);
                }

            }
        };

        /**
         * Status reported by the last recording; submit treats 1 as a recording that is waiting
         * for upload.
         */
        int MessageStatus;
        /**
         * Links recording and posting: a finished recording stores its duration and status, and a
         * successful upload stores the name and then posts the offer, so the request is built only
         * after the upload completes.
         */
        RecordVoiceView.RecordVoiceListener recordVoiceListener = new RecordVoiceView.RecordVoiceListener() {

            @Override
            public void onDelete() {
                voice_name = null;
            }

            @Override
            public void onRecordFinish(int status, int voiceDuration,
                    String message) {
                voice_duration = voiceDuration;
                MessageStatus = status;
            }

            @Override
            public void onUploadSuccess(String voiceName) {
                voice_name = voiceName;

                // Continues the submission that submit began when MessageStatus was 1, with no
                // extra mibi.
                submitCargoData(0);
            }

            @Override
            public void onUploadFailure(int statusCode, Object data) {
                // Nothing is posted after a failed upload; the user must press submit again.
                showToast("您的网络不稳定");
            }
        };

        /**
         * Length of the last recording as reported by onRecordFinish; it is sent with every post.
         */
        int voice_duration;

        private String msg;
        /**
         * Values gathered by the pickers and by submit, then copied into SpecialData by
         * submitCargoData. offer_type 0 means no usable type, 2 means per-ton or per-cubic-meter
         * pricing with an amount, and 3 means whole-truck. from_no and to_no are the regions' best
         * ids.
         */
        Region startCity, endCity;
        int offer_type;
        int cargo_type;
        private int price;
        private float cargo_amount;
        private int avaliable_hours;
        private int total_mibi_count;
        private int from_no, to_no;


        /**
         * 按钮 点击
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            // Dispatches by view id: the origin, destination and type rows open their panels, the
            // submit button runs submit, and cell_typelen does nothing.
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.cell_start:
                    showCellContainer(cell_start);
                    break;
                case R.id.cell_end:
                    showCellContainer(cell_end);
                    break;
                case R.id.cell_type:
                    showCellContainer(cell_type);
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
                case R.id.cell_typelen:
                    break;

                }
            }
        };

        TruckParamView.TruckParamViewListener paramListener = new TruckParamView.TruckParamViewListener() {
            // Handles only parameter sets 5 and 2. The type panel closes whether or not the user
            // cancelled. On a real choice, the selected label is shown and mapped to offer_type,
            // cargo_type, the amount row and the unit labels.
            public void OnTruckParamViewFinish(TruckParamView truckParamView,
                    boolean canceled) {
                if (truckParamView.getParamType() == 5
                        || truckParamView.getParamType() == 2) {
                    hideCellContainer(cell_type);
                }

                if (!canceled
                        && (truckParamView.getParamType() == 5 || truckParamView
                                .getParamType() == 2)) {

                    String selectedParam = truckParamView.getSelectedParam();
                    TextView type_name = (TextView) cell_type
                            .findViewById(R.id.detail_text);
                    type_name.setText(selectedParam);

                    // 重货 and 泡货 both use offer_type 2, which makes submit require an amount above
                    // zero and at most 100; they differ in cargo_type (1 or 2) and in the units
                    // shown.
                    if (selectedParam.equals("重货")) {
                    	cargo_type = 1;
                        cell_count.setVisibility(View.VISIBLE);
                        cell_typelen_parent.setVisibility(View.GONE);
                        offer_type = 2;
                        count_type.setText("元/吨");
                        cargo_type_text.setText("吨");
                    } 
                    else if(selectedParam.equals("泡货")){
                    	cargo_type = 2;
                    	offer_type = 2;
                    	cell_typelen_parent.setVisibility(View.GONE);
                        cell_count.setVisibility(View.VISIBLE);
                        count_type.setText("元/方");
                        cargo_type_text.setText("方");
                    }
                    else if (selectedParam.equals("整车")) {
                    	setCargoType();
                    } 
                    else {
                        // Any other label sets offer_type 0, so submit stops with a toast until a
                        // known type is picked.
                        cell_count.setVisibility(View.GONE);
                        offer_type = 0;
                        cargo_type = 0;
                    }
                }

            }
        };
        
        
        /**
         * Checks in order and stops at the first failure with a toast: origin, destination, type,
         * the amount when offer_type is 2, price, validity hours and reward. Only when all checks
         * pass does the post go out, either directly or after the voice upload.
         */
        protected void submit() {
            if (startCity == null) {
                showToast("请输入起始地");
                return;
            }
            else{
           	 // The best id is read on every submit, so a region changed after an earlier attempt
           	 // is picked up.
           	 from_no = startCity.getBestId();
            }
            if (endCity == null) {
                showToast("请输入目的地");
                return;
            }
            else{
            	to_no = endCity.getBestId();
            }

            // offer_type 0 stops here. Type 3 goes straight to the price checks, and cargo_amount
            // keeps whatever value it last held.
            if (offer_type == 0) {
                showToast("请选择货物类型");
            } 
            else {
            	if(offer_type == 3){
            		
            	}
            	else if(offer_type == 2){
                    if (TextUtils.isEmpty(count_edit.getText())) {
                        showToast("请输入货物数量");
                        return;
                    }

                    try {
                        // Unparsable text becomes 0 and is rejected by the next check. The 1E-06
                        // bound also treats tiny positive values as empty. For example, "0.00" is
                        // rejected, "100" passes and "100.01" is rejected.
                        cargo_amount = Float.parseFloat(count_edit.getText()
                                .toString());
                    } catch (Exception e) {
                        cargo_amount = 0;
                    }

                    if (cargo_amount <= 1E-06) {
                        showToast("请填写货物数量");
                        return;
                    }

                    if (cargo_amount > 100) {
                        showToast("货物数量不能大于100");
                        return;
                    }
                }
            	
                if (TextUtils.isEmpty(count_money.getText())) {
                    showToast("请输入价格");
                } else {
                    try {
                        // Price is parsed as a whole number: text with a decimal point such as
                        // "12.5" throws, becomes 0 and then fails the 10 to 50000 range check.
                        price = Integer
                                .parseInt(count_money.getText().toString());
                    } catch (NumberFormatException e) {
                        price = 0;
                    }
                    if (price < 10 || price > 50000) {
                        showToast("价格要在10~50000之间哦~");
                    } else {
                        avaliable_hours = numberPicker_time.getPicked_count();
                        total_mibi_count = numberPicker_count.getPicked_count();

                        if (avaliable_hours > 24 || avaliable_hours < 1) {
                            showToast("信息有效期需在1~24小时之间哦~");
                        } else if (total_mibi_count > XMConfig
                                .specialOfferMaxMibi()) {
                            
                            showToast("悬赏蜜币要在0~"
                                    + XMConfig.specialOfferMaxMibi() + "之间哦~");
                        } 
                        else {
                            // With a pending recording, the upload runs first and onUploadSuccess
                            // calls submitCargoData; otherwise the post goes out at once. Both
                            // paths start with an extra mibi count of 0.
                            if (MessageStatus == 1) {
                                cell_sound.upLoadVoice();
                            } else {
                                submitCargoData(0);
                            }
                        }
                    }
                }
            }
        }
        
    	/**
    	 * Builds the request from the fields set by submit and the listeners, plus the truck type
    	 * and length from the profile. Without a profile it shows only the login dialog and posts
    	 * nothing. need_mibi_count is 0 on the first try and the server's requested amount after
    	 * the user agrees in showNeedMibiDialog.
    	 */
    	final void submitCargoData(final int need_mibi_count) {
            if (coreData.getProfileData() == null) {
                showNeedLoginDialog(true);
            } else {
           	 PostSpecialOffer.SpecialData specialData = new PostSpecialOffer.SpecialData(need_mibi_count, 
        				coreData.getProfileData().getTruck_type(),
        				coreData.getProfileData().getTruck_length(),
        				msg, 
        				voice_name, 
        				offer_type, 
        				from_no,
        				to_no,
        				cargo_type,
        				price,
        				voice_duration, 
        				avaliable_hours,
        				total_mibi_count,
        				cargo_amount
        					);
        	 PostSpecialOffer req = new  PostSpecialOffer(specialData);
             httpRequest(req, new FragmentBase.OnHttpResult() {

                 @Override
                 public void OnHttpSuccess(int statusCode, Object data) {
                   // Publish status 1 means posted: a broadcast tells offer lists to refresh, then
                   // the success dialog follows. Status 2 means more mibi is needed. Any other
                   // status, or a null reply, does nothing.
                   PostSpecialOffer.SpecialInfo si = (PostSpecialOffer.SpecialInfo)data;
                   if(si != null){
                       if(si.getPublish_status() == 1){
                    	     sendBroadcast("com.evbefen.xiaomi.refresh_offer_list");
                    	     showSuccessDialog(si.getDisplay_msg());
                       }
                       else if(si.getPublish_status() == 2){
                    	   showNeedMibiDialog(si.getNeed_mibi_count(), si.getDisplay_msg());
                       }
                   }
                 }

                 @Override
                 public void OnHttpFailure(int statusCode, String content) {
                	 // The failure content is shown directly as a toast.
                	 showToast(content);
                 }
             });
      	
         }
     }
        
        /**
         * Shows the server's message; confirming calls submitCargoData again with the requested
         * count, using the values stored by the last submit. For example, a status 2 reply asking
         * for 20 leads, on OK, to a post with need_mibi_count 20.
         */
        protected void showNeedMibiDialog(final int need_mibi_count, String display_msg) {
     	DialogCommon dialog = new DialogCommon();
     	dialog.setContent(display_msg);
       	dialog.setDialogListener(new DialogBase.DialogListener() {
               public void OnDialogFinish(DialogBase dialog, Object obj) {
               	DialogCommon dlg = (DialogCommon)dialog;
                   if(dlg.isOk()){
                   	submitCargoData(need_mibi_count);
                   }

               }
        });
        dialog.show(getFragmentManager(), "");
        dialog.setCancelable(true);
     }
        
        /**
         * Success notice with only an OK button; when the dialog reports it has finished, the
         * hosting activity is closed.
         */
        protected void showSuccessDialog(String display_msg){
         	DialogCommon dialog = new DialogCommon();
         	dialog.setHideCancel(true);
         	dialog.setContent(display_msg);
           	dialog.setDialogListener(new DialogBase.DialogListener() {
                   public void OnDialogFinish(DialogBase dialog, Object obj) {
                	   getActivity().finish();
                   }
            });
            dialog.show(getFragmentManager(), "");
            dialog.setCancelable(true);
        }
    }
}
