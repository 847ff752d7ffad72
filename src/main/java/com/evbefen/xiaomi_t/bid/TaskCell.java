/*
 * Binds one running-task record to a row of views and sends its button taps back to a listener.
 * initForCell looks up and caches the row's views once and wires one shared click handler.
 * setTaskData then stores the record, clears state left by the previous record with reset, fills
 * the status-independent parts with setTaskBaseInfo, and picks one status method from the task
 * status code. Official and non-official tasks use different status code sets. Each button carries
 * an int op tag, and the click handler passes that tag with the current record to the
 * TaskCellListener.
 */
package com.evbefen.xiaomi_t.bid;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.protocol.RunningTasks;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.RunningTruckView;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;

public class TaskCell {
    /**
     * Op codes passed to TaskCellListener.onTaskOp as the button tag. They must stay positive,
     * because the click handler drops any op of 0 or less.
     */
    public static final int	TaskCellOpHelp = 1;
    public static final int	TaskCellOpCancel = 2;
    public static final int TaskCellOpNavi = 3;
    public static final int TaskCellOpLocate = 4;
    public static final int TaskCellOpTrack = 5;
    public static final int TaskCellOpFrom = 6;
    public static final int TaskCellOpTo = 7;
    public static final int TaskCellOpComment = 8;
    public static final int TaskCellOpPay = 9;
    public static final int TaskCellOpFinish = 10;
    public static final int TaskCellOpCall = 11;
    public static final int TaskCellOpHistory = 12;
    
    /**
     * Callback for button taps. It receives the record bound at the moment of the tap and one of
     * the TaskCellOp codes.
     */
    public interface TaskCellListener {
        public void onTaskOp(RunningTasks.TasksData data, int op);
    }
    
    /**
     * View references cached by initForCell. They stay null until that call, so every other method
     * depends on initForCell having run first.
     */
    TextView 		task_date;
    TextView 		truck_number;
    RunningTruckView 	progressView;
    /**
     * The timeline has four columns (date, time, step label). The status methods fill and
     * highlight the columns up to the current stage.
     */
    TextView 		date1, date2, date3, date4;
    TextView 		time1, time2, time3, time4;
    View			time4_container;
    TextView 		step1, step2, step3, step4;
    View 		location_area;
    TextView		truck_location;
    TextView		truck_location_time;
    TextView		truck_status_tip;
    
    TextView 		task_step;
    TextView		task_from_city;
    TextView		task_to_city;
    TextView 		task_from_address;
    TextView 		task_to_address;
    TextView 		firm_name;
    TextView 		firm_address;
    TextView 		truck_summary;
    ImageView		firm_logo;
    ImageView		btn_call;
    ImageView		btn_cancel;
    TextView 		btn_help;
    TextView 		btn_navi;
    TextView 		btn_locate;
    TextView 		btn_finish;
    ImageView		comment_star;
    
    ImageView ticket_flag;
    
    /**
     * The record last passed to setTaskData. The click handler reads it when the tap happens, not
     * when the row was bound.
     */
    public RunningTasks.TasksData data;
    
    /**
     * When this is null, taps are ignored.
     */
    TaskCellListener cellListener;
    public void setCellListener(TaskCellListener l) {
        cellListener = l;
    }
    
    /**
     * Must run once per row view before setTaskData or reset. Those methods use the cached views
     * without null checks.
     */
    public void initForCell(View convertView) {
        task_date = (TextView)convertView.findViewById(R.id.task_date);
        truck_number = (TextView)convertView.findViewById(R.id.truck_number);
        progressView = (RunningTruckView)convertView.findViewById(R.id.progressView);
        date1 = (TextView)convertView.findViewById(R.id.date1);
        date2 = (TextView)convertView.findViewById(R.id.date2);
        date3 = (TextView)convertView.findViewById(R.id.date3);
        date4 = (TextView)convertView.findViewById(R.id.date4);
        
        time1 = (TextView)convertView.findViewById(R.id.time1);
        time2 = (TextView)convertView.findViewById(R.id.time2);
        time3 = (TextView)convertView.findViewById(R.id.time3);
        time4 = (TextView)convertView.findViewById(R.id.time4);
        time4_container = convertView.findViewById(R.id.time4_container);
        comment_star = (ImageView)convertView.findViewById(R.id.comment_star);
        
        step1 = (TextView)convertView.findViewById(R.id.step1);
        step2 = (TextView)convertView.findViewById(R.id.step2);
        step3 = (TextView)convertView.findViewById(R.id.step3);
        step4 = (TextView)convertView.findViewById(R.id.step4);
        location_area = convertView.findViewById(R.id.location_area);
        truck_location = (TextView)convertView.findViewById(R.id.truck_location);
        truck_location_time = (TextView)convertView.findViewById(R.id.truck_location_time);
        truck_status_tip = (TextView)convertView.findViewById(R.id.truck_status_tip);
        
        task_step = (TextView)convertView.findViewById(R.id.task_step);
        task_from_city = (TextView)convertView.findViewById(R.id.task_from_city);
        task_to_city = (TextView)convertView.findViewById(R.id.task_to_city);
        task_from_address = (TextView)convertView.findViewById(R.id.task_from_address);
        task_to_address = (TextView)convertView.findViewById(R.id.task_to_address);
        firm_name = (TextView)convertView.findViewById(R.id.firm_name);
        firm_address = (TextView)convertView.findViewById(R.id.firm_address);
        truck_summary = (TextView)convertView.findViewById(R.id.truck_summary);
        firm_logo = (ImageView)convertView.findViewById(R.id.firm_logo);
        btn_call = (ImageView)convertView.findViewById(R.id.btn_call);
        btn_cancel = (ImageView)convertView.findViewById(R.id.btn_cancel);
        
        ticket_flag = (ImageView)convertView.findViewById(R.id.ticket_flag);
        
        btn_help = (TextView)convertView.findViewById(R.id.btn_help);
        btn_navi = (TextView)convertView.findViewById(R.id.btn_navi);
        btn_locate = (TextView)convertView.findViewById(R.id.btn_locate);
        btn_finish = (TextView)convertView.findViewById(R.id.btn_finish);
        
        // Gives btn_call a gray background only while pressed. The drawable has no other state, so
        // the button has no background the rest of the time.
        StateListDrawable sld = new StateListDrawable();
        ColorDrawable cd = new ColorDrawable(AppUtil.getResColor(R.color.gray_btn_color));
        sld.addState(new int [] {android.R.attr.state_pressed}, cd);
        btn_call.setBackgroundDrawable(sld);
        
        // Only these four tags are fixed. btn_navi and btn_finish get their tag per task in
        // reset(), setTaskBaseInfo() and the status methods.
        btn_help.setTag(TaskCellOpHelp);
        btn_cancel.setTag(TaskCellOpCancel);
        btn_call.setTag(TaskCellOpCall);
        btn_locate.setTag(TaskCellOpLocate);
        
        // All six buttons share one listener. It tells them apart only by their integer tag.
        btn_help.setOnClickListener(listener);
        btn_navi.setOnClickListener(listener);
        btn_call.setOnClickListener(listener);
        btn_locate.setOnClickListener(listener);
        btn_finish.setOnClickListener(listener);
        btn_cancel.setOnClickListener(listener);
    }
    
    /**
     * The order of these calls matters. reset restores defaults, setTaskBaseInfo then sets
     * role-dependent labels and tags, and the status method last overrides them for the current
     * stage.
     */
    public void setTaskData(RunningTasks.TasksData data) {
        this.data = data;
        reset();
        setTaskBaseInfo();
        
        // Official task codes: 1 not started, 10 coming to load, 20 at loading place, 30 on the
        // way, 40 arrived, 50 finished, 60 rated, 6 cancelled. Any other code matches no case, and
        // the row keeps only the reset and base-info state.
        if (data.isIs_official()) {
            switch (data.getTask_status()) {
            case 1:
                setStatusBid();
                break;
            case 50:
                setStatusFinish();
                break;
            case 10:
                setStatusStart();
                break;
            case 20:
                setStatusFrom();
                break;
            case 30:
                setStatusOnWay();
                break;
            case 40:
                setStatusTo();
                break;
            case 6:
                setStatusCalceled();
                break;
            case 60:
                setStatusComment();
                break;
            }
        } else {
            // Non-official tasks use a smaller code set with no bid or rated stage. For example,
            // status 1 here goes to setStatusStart, while official status 1 goes to setStatusBid.
            switch (data.getTask_status()) {
            case 6:
                setStatusCalceled();
                break;
            case 1:
                setStatusStart();
                break;
            case 5:
                setStatusFinish();
                break;
            case 2:
                setStatusFrom();
                break;
            case 3:
                setStatusOnWay();
                break;
            case 4:
                setStatusTo();
                break;
            }
        }
    }

    /**
     * Returns every view a status method may change to its default look. A reused row therefore
     * shows no highlight, text or button left over from an earlier record. Text sizes go back to
     * 14 and labels to the hint color.
     */
    public void reset() {
        step1.setTextSize(14);
        time1.setTextSize(14);
        step2.setTextSize(14);
        time2.setTextSize(14);
        step3.setTextSize(14);
        time3.setTextSize(14);
        step4.setTextSize(14);
        time4.setTextSize(14);
        date1.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        date2.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        date3.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        date4.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        step1.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        time1.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        step2.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        time2.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        step3.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        time3.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        step4.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        
        date1.setText("");
        date2.setText("");
        date3.setText("");
        date4.setText("");
        time1.setText("");
        time2.setText("");
        time3.setText("");
        time4.setText("");
        comment_star.setImageResource(R.drawable.rating_star);
        // truck_summary text goes back to opaque white (ARGB 0xffffffff).
        truck_summary.setTextColor(0xffffffff);
        
        // Re-enables the progress view, which setStatusCalceled disables.
        progressView.disable(false);
        
        truck_location.setText("");
        truck_status_tip.setText("");
        location_area.setVisibility(View.VISIBLE);
        ticket_flag.setVisibility(View.GONE);
        
        // Optional buttons start hidden, and the status methods show the ones that fit the stage.
        // btn_navi starts visible and tagged for tracking.
        btn_help.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        
        btn_navi.setVisibility(View.VISIBLE);
        btn_navi.setTag(TaskCellOpTrack);
    }
    
    /**
     * True when the task's user id equals the logged-in profile's user id, so the row is shown
     * from the task owner's side. Any exception, such as a missing profile, is reported and
     * treated as false, which gives the driver's view. This is called many times per bind and
     * re-reads CoreData each time.
     */
    public boolean isMyCallTask() {
        try {
            if (data.getUser_id() == CoreData.sharedInstance().getProfileData().getUser_id()) {
                return true;
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return false;
    }
    
    /**
     * The device location held by CoreData. It may be null, and callers check for that before
     * measuring distances.
     */
    Location getMyLocation() {
        return CoreData.sharedInstance().getLocation();
    }
    
    /**
     * Fills everything that does not depend on the stage: date, bidder, last reported position,
     * logo, route and the role-dependent button labels and tags.
     */
    public void setTaskBaseInfo() {
        task_date.setText(DateUtil.YearMonthDayFromUTC(data.getDate_time()));
        truck_number.setText(data.getBidder_org_name());
        truck_location_time.setText(DateUtil.descPastFromUTC(data.getBidder_last_time()));
        truck_location.setText(AppUtil.addressFilter(data.getBidder_address()));
        
        // With no image URL, a placeholder is shown. Owners of tasks whose bidder type is 3 or 4
        // get the driver icon, and everyone else gets the firm icon. With a URL, Universal Image
        // Loader loads the image into firm_logo.
        if (TextUtils.isEmpty(data.getUser_img_url())) {
            if (isMyCallTask()) {
                if (data.getBidder_type() == 3 || data.getBidder_type() == 4) {
                    firm_logo.setImageResource(R.drawable.task_drver);
                } else {
                    firm_logo.setImageResource(R.drawable.task_firm);
                }
            } else {
                firm_logo.setImageResource(R.drawable.task_firm);
            }
        } else {
            ImageLoader.getInstance().displayImage(data.getUser_img_url(), firm_logo);
        }
        
        // Region numbers are resolved through RegionDb. When a lookup gives null, the city reads
        // "unknown city" (未知城市) and the address shows only the name, without a region prefix.
        Region rgFrom = RegionDb.getSingleton().getRegion(data.getFrom_no());
        Region rgTo = RegionDb.getSingleton().getRegion(data.getTo_no());
        
        if (rgFrom != null) {
            task_from_city.setText(rgFrom.getCity());
            task_from_address.setText(rgFrom.getDisplayName(true) + " " + data.getFrom_name());
        } else {
            task_from_city.setText("未知城市");
            task_from_address.setText(data.getFrom_name());
        }
        
        if (rgTo != null) {
            task_to_city.setText(rgTo.getCity());
            task_to_address.setText(rgTo.getDisplayName(true) + " " +  data.getTo_name());
        } else {
            task_to_city.setText("未知城市");
            task_to_address.setText(data.getTo_name());
        }
        
        // Owner's view: btn_navi tracks the vehicle and btn_finish rates the driver. The fourth
        // timeline column becomes a rating star instead of a time.
        if (isMyCallTask()) {
            btn_navi.setText("车辆跟踪");
            btn_navi.setTag(TaskCell.TaskCellOpTrack);
            btn_finish.setText("评价司机");
            btn_finish.setTag(TaskCell.TaskCellOpComment);
            step4.setText("评价");

            truck_summary.setVisibility(View.VISIBLE);
            firm_address.setVisibility(View.GONE);

            comment_star.setVisibility(View.VISIBLE);
            time4_container.setVisibility(View.GONE);
            
            firm_name.setText(data.getBidder_name());
            // Official tasks show the server's truck summary. Non-official bidders of type 3 or 4
            // show truck length and type. Other bidders show their organization name in
            // firm_address in place of the summary.
            if (data.isIs_official()) {
                truck_summary.setText(data.getTruck_summary());
            } else {
                if (data.getBidder_type() == 3 || data.getBidder_type() == 4) {
                    truck_summary.setText(data.getBidder_truck_length() + " " + data.getBidder_truck_type());
                } else {
                    firm_address.setText(data.getBidder_org_name());
                    
                    truck_summary.setVisibility(View.GONE);
                    firm_address.setVisibility(View.VISIBLE);
                }
            }
            // The ticket flag appears only when the task has a coupon code.
            if (TextUtils.isEmpty(data.getCoupon_code())) {
                ticket_flag.setVisibility(View.GONE);
            } else {
                ticket_flag.setVisibility(View.VISIBLE);
            }
        } else {
            // Driver's view: btn_navi starts navigation, btn_finish reports unloading done, and
            // the counterpart shown is the task owner and their organization.
            btn_navi.setText("开始导航");
            btn_navi.setTag(TaskCell.TaskCellOpNavi);
            btn_finish.setText("卸货完成");
            btn_finish.setTag(TaskCell.TaskCellOpFinish);
            step4.setText("完成");
            firm_name.setText(data.getUser_name());
            firm_address.setText(data.getOrg_name());

            truck_summary.setVisibility(View.GONE);
            firm_address.setVisibility(View.VISIBLE);

            comment_star.setVisibility(View.GONE);
            time4_container.setVisibility(View.VISIBLE);
            ticket_flag.setVisibility(View.GONE);
        }
        
        // The progress bar is red for official tasks and green for the others.
        if (data.isIs_official()) {
            progressView.setTheme(RunningTruckView.THEME_RED);
        } else {
            progressView.setTheme(RunningTruckView.THEME_GREEN);
        }
    }
    
    /**
     * Not started. Column 1 shows the task date in the hint color and column 2 the order time in
     * black. Owners of non-official tasks may cancel.
     */
    public void setStatusBid() { // 开始
        task_step.setText("尚未开始");
        
        if (isMyCallTask() && !data.isIs_official()) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        
        date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
        time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
        date1.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        time1.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        step1.setTextColor(AppUtil.getResColor(R.color.color_hint_text));
        
        date2.setText(DateUtil.MDFromUTC(data.getOrder_time()));
        time2.setText(DateUtil.HMFromUTC(data.getOrder_time()));
        step2.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        date2.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        time2.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        
        progressView.setProgress(0, 0);
        if (isMyCallTask()) {
            // Longitude greater than 0 is the test for known coordinates, so a zero or negative
            // longitude counts as missing. Example: 12345 m becomes 12.345 km and shows as
            // 距装货地12.3公里. Distances of 5000 km or more are shown as unknown.
            if (data.getFrom_lon() > 0 && data.getBidder_lon() > 0) {
                Location loc1 = new Location("");
                loc1.setLatitude(data.getFrom_lat());
                loc1.setLongitude(data.getFrom_lon());
                
                Location loc2 = new Location("");
                loc2.setLatitude(data.getBidder_lat());
                loc2.setLongitude(data.getBidder_lon());
                
                float meters = loc1.distanceTo(loc2);
                float km = meters / 1000.0f;
                if (km < 5000) {
                    truck_status_tip.setText("距装货地" + String.format("%.1f公里", km));
                } else {
                    truck_status_tip.setText("距装货地距离未知");
                }
            } else if (data.getBidder_lon() == 0){
                truck_status_tip.setText("车辆位置未知，请提醒司机开启小秘");
            } else {
                truck_status_tip.setText("未填写装货地详细地址，无法计算距装货地距离");
            }
        } else {
            // The driver's side measures from the device location instead of the bidder's reported
            // position.
            if (data.getFrom_lon() > 0 && getMyLocation() != null) {
                Location loc1 = new Location("");
                loc1.setLatitude(data.getFrom_lat());
                loc1.setLongitude(data.getFrom_lon());
                
                float meters = loc1.distanceTo(getMyLocation());
                float km = meters / 1000.0f;
                if (km < 5000) {
                    truck_status_tip.setText("距装货地" + String.format("%.1f公里", km));
                } else {
                    truck_status_tip.setText("距装货地距离未知");
                }
            } else {
                if (getMyLocation() == null) {
                    truck_status_tip.setText("未定位到您的位置");
                } else {
                    truck_status_tip.setText("订单没有装货地详细地址，无法计算距装货地距离");
                }
            }
        }
        
        // Warning flags 1 and 2 mark the bar and show the help button. Flag 4 applies only to
        // owners and replaces the tip with a "no recent position report" notice. Other values
        // change nothing here.
        if (data.getWarning_flag() == 1) {
            progressView.setWarning(true);
            btn_help.setVisibility(View.VISIBLE);
        } else if (data.getWarning_flag() == 2) {
            progressView.setWarning(true);
            btn_help.setVisibility(View.VISIBLE);
        }
        else if (data.getWarning_flag() == 4 && isMyCallTask()) {
            progressView.setWarning(true);
            truck_status_tip.setText("车辆已久未上报位置，建议您予以关注");
        }
    }
    
    /**
     * Reuses setStatusBid for the timeline, tip and cancel button, then moves the bar to (0, 50).
     * Any nonzero warning flag marks the bar here, which is wider than setStatusBid's check.
     */
    public void setStatusStart() { // 装货 1
        setStatusBid();
        task_step.setText("来装货");
        progressView.setProgress(0, 50);
        
        if (data.getWarning_flag() != 0) {
            progressView.setWarning(true);
        }
        
        // Drivers of non-official tasks get an "arrived at loading place" button tagged
        // TaskCellOpFrom. Drivers of official tasks get no finish button.
        if (!isMyCallTask()) {
            if (data.isIs_official()) {
                btn_finish.setVisibility(View.GONE);
            } else {
                btn_finish.setVisibility(View.VISIBLE);
                btn_finish.setText("已到装货地");
                btn_finish.setTag(TaskCell.TaskCellOpFrom);
            }
        }
    }
    
    /**
     * At the loading place. Column 2 shows the arrival time there and the bar moves to (1, 0).
     * Owners of official tasks get a pay button tagged TaskCellOpPay.
     */
    public void setStatusFrom() { // 到起点
        task_step.setText("待发车");
        if (isMyCallTask() && !data.isIs_official()) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
        time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
        date2.setText(DateUtil.MDFromUTC(data.getFrom_arrive_time()));
        time2.setText(DateUtil.HMFromUTC(data.getFrom_arrive_time()));
        step2.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        date2.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        time2.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        progressView.setProgress(1, 0);
        
        if (isMyCallTask()) {
            truck_status_tip.setText("车辆已到装货地附近，请安排装车");
            if (data.isIs_official()) {
                btn_finish.setText("立即支付");
                btn_finish.setVisibility(View.VISIBLE);
                btn_finish.setTag(TaskCell.TaskCellOpPay);
            }
        } else {
            truck_status_tip.setText("已到装货地附近，请联系货主装货");
        }
    }
    
    /**
     * On the way. Column 2 now shows the departure time, step 3 is highlighted and the bar moves
     * to (1, 50). The distance tip measures to the destination with the same longitude and 5000 km
     * rules as setStatusBid.
     */
    public void setStatusOnWay() { // 起运
        task_step.setText("在途中");
        
        if (isMyCallTask() && !data.isIs_official()) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        
        date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
        time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
        date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
        time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
        step3.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        
        progressView.setProgress(1, 50);
        if (isMyCallTask()) {
            if (data.getTo_lon() > 0 && data.getBidder_lon() > 0) {
                Location loc1 = new Location("");
                loc1.setLatitude(data.getTo_lat());
                loc1.setLongitude(data.getTo_lon());
                
                Location loc2 = new Location("");
                loc2.setLatitude(data.getBidder_lat());
                loc2.setLongitude(data.getBidder_lon());
                
                float meters = loc1.distanceTo(loc2);
                float km = meters / 1000.0f;
                if (km < 5000) {
                    truck_status_tip.setText("距目的地" + String.format("%.1f公里", km));
                } else {
                    truck_status_tip.setText("距目的地距离未知");
                }
            } else if (data.getBidder_lon() == 0){
                truck_status_tip.setText("车辆位置未知，请提醒司机开启小秘");
            } else {
                truck_status_tip.setText("未填写目的地详细地址，无法计算距目的地距离");
            }
        }
        else {
            if (data.getTo_lon() > 0 && getMyLocation() != null) {
                Location loc1 = new Location("");
                loc1.setLatitude(data.getTo_lat());
                loc1.setLongitude(data.getTo_lon());
                
                float meters = loc1.distanceTo(getMyLocation());
                float km = meters / 1000.0f;
                if (km < 5000) {
                    truck_status_tip.setText("距目的地" + String.format("%.1f公里", km));
                } else {
                    truck_status_tip.setText("距目的地距离未知");
                }
            } else {
                if (getMyLocation() == null) {
                    truck_status_tip.setText("未定位到您的位置");
                } else {
                    truck_status_tip.setText("订单没有目的地详细地址，无法计算距目的地距离");
                }
            }
            // Drivers of non-official tasks get an "arrived at destination" button tagged
            // TaskCellOpTo.
            if (data.isIs_official()) {
                btn_finish.setVisibility(View.GONE);
            } else {
                btn_finish.setText("已到目的地");
                btn_finish.setVisibility(View.VISIBLE);
                btn_finish.setTag(TaskCell.TaskCellOpTo);
            }
        }
        
        // Flag 3 is the warning checked at this stage. Flag 4 again applies only to owners and
        // also replaces the tip.
        if (data.getWarning_flag() == 3) {
            progressView.setWarning(true);
        } else if (data.getWarning_flag() == 4 && isMyCallTask()) {
            progressView.setWarning(true);
            truck_status_tip.setText("车辆已久未上报位置，建议您予以关注");
        }
    }
    
    /**
     * Arrived. Column 3 shows the arrival time at the destination in black and the bar moves to
     * (2, 0).
     */
    public void setStatusTo() { // 到达终点
        task_step.setText("已到达");
        date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
        time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
        date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
        time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
        date3.setText(DateUtil.MDFromUTC(data.getTo_arrive_time()));
        time3.setText(DateUtil.HMFromUTC(data.getTo_arrive_time()));
        date3.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        time3.setTextColor(AppUtil.getResColor(R.color.black_text_color));
        step3.setTextColor(AppUtil.getResColor(R.color.black_text_color));

        progressView.setProgress(2, 0);
        // Owner of an official task: keep tracking, with no finish button. Owner of a non-official
        // task: a rating button keeps the "rate driver" text from setTaskBaseInfo. Official
        // driver: the finish button keeps its "unloading done" text. Non-official driver: both
        // buttons hidden while waiting to be rated.
        if (isMyCallTask()) {
            if (data.isIs_official()) {
                truck_status_tip.setText("车辆已到达目的地附近，请安排卸货");
                btn_navi.setVisibility(View.VISIBLE);
                btn_navi.setTag(TaskCell.TaskCellOpTrack);
                btn_finish.setVisibility(View.GONE);
            } else {
                truck_status_tip.setText("请对司机服务进行评价，方便他人交易");
                btn_navi.setVisibility(View.GONE);
                btn_finish.setVisibility(View.VISIBLE);
                btn_finish.setTag(TaskCell.TaskCellOpComment);
            }
        } else {
            if (data.isIs_official()) {
                btn_navi.setVisibility(View.GONE);
                btn_finish.setVisibility(View.VISIBLE);
                btn_finish.setTag(TaskCell.TaskCellOpFinish);
                
                truck_status_tip.setText("车辆已到达目的地附近，请联系货主卸货");
            } else {
                truck_status_tip.setText("等待货主为您评价");
                btn_navi.setVisibility(View.GONE);
                btn_finish.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Finished. The bar moves to (3, 0). INVISIBLE hides the location area but keeps its space in
     * the layout.
     */
    public void setStatusFinish() { // 已完成
        task_step.setText("已完成");
        date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
        time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
        date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
        time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
        date3.setText(DateUtil.MDFromUTC(data.getTo_arrive_time()));
        time3.setText(DateUtil.HMFromUTC(data.getTo_arrive_time()));
        progressView.setProgress(3, 0);
        
        location_area.setVisibility(View.INVISIBLE);
        
        if (isMyCallTask()) {
            // For owners of official tasks, btn_finish appears with the "rate driver" text and
            // TaskCellOpComment tag set in setTaskBaseInfo. Non-official tasks show the filled
            // yellow star instead.
            if (data.isIs_official()) {
                truck_status_tip.setText("恭喜您，货物到达啦，评价下小秘专车吧");
                btn_navi.setVisibility(View.GONE);
                btn_finish.setVisibility(View.VISIBLE);
            } else {
                comment_star.setImageResource(R.drawable.rating_star_yellow);
                
                // btn_navi is reused here to open the route history, tagged TaskCellOpHistory.
                btn_navi.setVisibility(View.VISIBLE);
                btn_navi.setText("历史轨迹");
                btn_navi.setTag(TaskCell.TaskCellOpHistory);
                
                btn_finish.setVisibility(View.GONE);
                truck_status_tip.setText("用车已完成");
            }
        } else {
            if (data.isIs_official()) {
                // Only drivers of official tasks show the end time in column 4. time4_container is
                // visible only on the driver's side.
                date4.setText(DateUtil.MDFromUTC(data.getEnd_time()));
                time4.setText(DateUtil.HMFromUTC(data.getEnd_time()));
                
                truck_status_tip.setText("用车已完成");
                btn_navi.setVisibility(View.GONE);
            } else {
                comment_star.setImageResource(R.drawable.rating_star_yellow);
                
                btn_navi.setVisibility(View.GONE);
                btn_finish.setVisibility(View.GONE);
                truck_status_tip.setText("用车已完成");
            }
        }
    }
    
    /**
     * Official status 60. It builds on setStatusFinish, and for owners it swaps the rating button
     * for the yellow star and the route history button, because the rating is done. Drivers see
     * the same row as setStatusFinish.
     */
    public void setStatusComment() { // 评价
        setStatusFinish();
        if (isMyCallTask()) {
            comment_star.setImageResource(R.drawable.rating_star_yellow);
            truck_status_tip.setText("用车已完成");
            btn_navi.setVisibility(View.VISIBLE);
            btn_navi.setText("历史轨迹");
            btn_navi.setTag(TaskCell.TaskCellOpHistory);
            
            btn_finish.setVisibility(View.GONE);
        }
    }
    
    /**
     * Cancelled. The bar is reset and disabled, and the location area is hidden. Bidders of type 3
     * or 4 read "cancelled". Other bidders read as a closed deal (已成交) whose vehicle cannot be
     * tracked yet.
     */
    public void setStatusCalceled() { // 已取消
        date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
        time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
        date2.setText(DateUtil.MDFromUTC(data.getOrder_time()));
        time2.setText(DateUtil.HMFromUTC(data.getOrder_time()));
        progressView.setProgress(0, 0);
        progressView.disable(true);
        location_area.setVisibility(View.INVISIBLE);
        if (data.getBidder_type() == 3 || data.getBidder_type() == 4) {
            task_step.setText("已取消");
            truck_status_tip.setText("用车已取消");
        } else {
            task_step.setText("已成交");
            truck_status_tip.setText("与商户成交，暂时不能跟踪车辆");
        }
        btn_navi.setVisibility(View.GONE);
    }
    
    
    /**
     * Shared by all six buttons. It unboxes the view's tag as the op code and sends it with the
     * current record.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cellListener != null) {
                int op = (Integer)v.getTag();
                if (op > 0) {
                    cellListener.onTaskOp(data, op);
                }
            }
        }
    };

}
