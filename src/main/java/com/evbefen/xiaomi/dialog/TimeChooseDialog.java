/*
 * Lets the user pick a loading time on three wheels: day, hour, and minute in ten-minute steps.
 * The day, hour and minute lists must be set before the view is created, because init wraps them
 * in adapters once. The wheels start at truckTime if it is given, or about half an hour from now
 * otherwise. Confirm turns the wheel positions into a UTC string and rejects times before now with
 * a toast, while cancel just closes. The listener fires on every button click, and isOk and
 * isDismiss tell the caller whether a time was accepted and whether the dialog closed.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.chooseTimeView.WheelAdapter;
import com.evbefen.xiaomi.view.chooseTimeView.WheelView;
import com.evbefen.xiaomi_t.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeChooseDialog extends DialogBase {

    WheelView day;
    WheelView hour;
    WheelView mintue;

    List<String> dayContents;
    List<String> hourContents;
    List<String> minuteContents;

    //用来记录当前的下标
    int indexday;
    int indexhour;
    int indexmintue;

    //true 代表确定按钮，false代表取消按钮
    boolean isOk;
    //utc时间
    String utctime;

    //用来表示是否消失
    boolean isDismiss;

    View sureButton;
    View cancelButton;
    View rootView;

    MyTimerAdapter adapterDay;
    MyTimerAdapter adapterhour;
    MyTimerAdapter adapterMinute;

    //传递进来的时间
    String truckTime;


    //监听器
    View.OnClickListener listener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // Cancel leaves utctime untouched, so the callback below carries whatever the last
            // confirm produced, or null on first use.
            if (v.getId() == R.id.dialog_ensure_button_cancel) {
                isOk = false;
                isDismiss = true;
                dismiss();

            } else if (v.getId() == R.id.dialog_ensure_button_sure) {
                // The minute position times 10 gives the minutes, e.g. position 3 means :30. The
                // day position is the 0, 1 or 2 offset that init maps to today, tomorrow and the
                // day after.
                utctime = DateUtil.fromDayHour(day.getCurrentItem(), hour.getCurrentItem(), mintue.getCurrentItem() * 10);
                Date date = DateUtil.dateFromUTC(utctime);
                Date date2 = new Date();
                if (date.before(date2)) {
                    //早于当前时间
                    Toast toast = Toast.makeText(getActivity(), "装货时间不能早于当前时间", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // A time in the past leaves the dialog open, but the listener still fires
                    // below with the rejected utctime and isOk false.
                    isOk = false;
                    isDismiss = false;
                } else {
                    //不早于当前时间
                    isOk = true;
                    isDismiss = true;
                    dismiss();
                }
            }
            if (dialogListener != null) {
                dialogListener.OnDialogFinish(TimeChooseDialog.this, utctime);
            }
        }
    };

    public static TimeChooseDialog getTimeChooseDialog() {
        return timeChooseDialog;
    }

    /**
     * Created once when the class loads and handed out by getTimeChooseDialog, so indexes,
     * truckTime, content lists and flags carry over between uses.
     */
    static TimeChooseDialog timeChooseDialog = new TimeChooseDialog();//单例

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }


    public String getTruckTime() {
        return truckTime;
    }

    public void setTruckTime(String truckTime) {
        this.truckTime = truckTime;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    public List<String> getDayContents() {
        return dayContents;
    }

    public void setDayContents(List<String> dayContents) {
        this.dayContents = dayContents;
    }

    public List<String> getHourContents() {
        return hourContents;
    }

    public void setHourContents(List<String> hourContents) {
        this.hourContents = hourContents;
    }

    public List<String> getMinuteContents() {
        return minuteContents;
    }

    public void setMinuteContents(List<String> minuteContents) {
        this.minuteContents = minuteContents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_time_layout, null);
        init();
        return rootView;
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    public void setDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    public String getUtctime() {
        return utctime;
    }

    public void setUtctime(String utctime) {
        this.utctime = utctime;
    }


    /**
     * @category 初始化组件
     */
    private void init() {
        day = (WheelView) rootView.findViewById(R.id.day);
        hour = (WheelView) rootView.findViewById(R.id.hour);
        mintue = (WheelView) rootView.findViewById(R.id.minute);

        cancelButton = rootView.findViewById(R.id.dialog_ensure_button_cancel);
        sureButton = rootView.findViewById(R.id.dialog_ensure_button_sure);

        cancelButton.setOnClickListener(listener);
        sureButton.setOnClickListener(listener);


        adapterDay = new MyTimerAdapter(dayContents);
        adapterhour = new MyTimerAdapter(hourContents);
        adapterMinute = new MyTimerAdapter(minuteContents);

        // The day wheel stops at its ends, while hours and minutes wrap around.
        day.setCyclic(false);
        hour.setCyclic(true);
        mintue.setCyclic(true);

        day.setAdapter(adapterDay);
        hour.setAdapter(adapterhour);
        mintue.setAdapter(adapterMinute);

        //根据传入的时间确定下标
        if (!TextUtils.isEmpty(truckTime)) {
            Date date = DateUtil.dateFromUTC(truckTime);
            //用来截取小时和分钟
            Calendar cla = Calendar.getInstance();
            cla.setTime(date);
            //用来截取当前是今天，还是明天，还是后天
            String string = DateUtil.getOrderTime(truckTime);
            // The checks run in sequence, so a later match overrides an earlier one. If none
            // matches, indexday keeps its previous value.
            if (string != null) {
                if (string.contains("今")) {//如果是今天
                    indexday = 0;
                }
                if (string.contains("明")) {//如果是明天
                    indexday = 1;
                }
                if (string.contains("后")) {//如果是后天
                    indexday = 2;
                }
            }
            indexhour = cla.get(Calendar.HOUR_OF_DAY);
            indexmintue = cla.get(Calendar.MINUTE) / 10;
        } else {
            //获得当前时间
            Date date = new Date();
            //加上半个小时之后的时间
            long orderTime = date.getTime() + 1800000L;
            //转换为从1970年加上此Date对象的毫秒数
            Date orderDate = new Date(orderTime);

            //截取半小时之后的小时和分钟的整数
            Calendar cal = Calendar.getInstance();
            cal.setTime(orderDate);
            // Half an hour from now may already be tomorrow.
            indexday = DateUtil.isSameDay(date, orderDate) ? 0 : 1;

            indexhour = cal.get(Calendar.HOUR_OF_DAY);
            // The +1 rounds up to the next ten-minute slot: 14:47 plus 30 minutes is 15:17, giving
            // hour 15 and minute index 2, i.e. :20.
            indexmintue = cal.get(Calendar.MINUTE) / 10 + 1;
        }

        //分钟满一小时时小时进一
        if (indexmintue == 6) {
            indexhour += 1;
        }
        //设置当前位置的下标
        day.setCurrentItem(indexday);
        hour.setCurrentItem(indexhour);
        mintue.setCurrentItem(indexmintue);

    }


    /**
     * Adapts a string list to the wheel. A null list reads as empty, and out-of-range indexes
     * return null instead of throwing.
     */
    class MyTimerAdapter implements WheelAdapter {

        List<String> contents;

        public MyTimerAdapter(List<String> contents) {
            this.contents = contents;
        }

        @Override
        public int getItemsCount() {
            return contents == null ? 0 : contents.size();
        }

        @Override
        public String getItem(int index) {
            if (contents == null || index < 0 || index >= contents.size()) {
                return null;
            }
            return contents.get(index);
        }

        @Override
        public int getMaximumLength() {
            // Reports a fixed maximum item length of 5, whatever the contents hold.
            return 5;
        }
    }
}
