/*
 * A compound view for leaving a message, either as a voice clip recorded while the user holds a
 * button or as text typed in a dialog, which reports the outcome through RecordVoiceListener.
 * Touch events on the record button drive an AudioRecorder: press starts it, moves poll it for
 * time and permission limits, and release or cancel stops it. setCellMessageStatus then switches
 * which child views are visible, writes the static MESSAGE_STATUS shared by all instances, and
 * fires onRecordFinish. The text path goes through LeaveAMessageDialog and its callback.
 * upLoadVoice must only be called after a recording press, because recorder is assigned only in
 * onActionDown.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.dialog.LeaveAMessageDialog;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.AudioRecorder;
import com.evbefen.xiaomi_t.R;

public class RecordVoiceView extends FrameLayout {

    public static final int MESSAGE_STATUS_NO = 0;
    public static final int MESSAGE_STATUS_AUDIO = 1;
    public static final int MESSAGE_STATUS_TEXT = 2;
    /**
     * Static, so every instance reads and writes one value; setCellMessageStatus overwrites it on
     * each display change.
     */
    public static int MESSAGE_STATUS = MESSAGE_STATUS_NO;

    RecordVoiceListener recordVoiceListener;
    private View cell_sound;
    private TextView message_text, msg_delete_btn, record_action_down;
    private PlayVoiceView record_action_up;
    private ImageView msg_show_dialog_btn;
    private AudioRecorder recorder;
    private Context context;

    /**
     * Cleared at each press and set by move events when the recorder reports no permission;
     * onActionUP reads it to reject the clip.
     */
    boolean isNoPermission = false;
    /**
     * Guards onActionDown so a second ACTION_DOWN during a running recording does not create
     * another recorder.
     */
    boolean isStartRecord = false;
    /**
     * Seconds or other unit as returned by AudioRecorder.getRecodeTime, cast to int; reset to 0 on
     * delete.
     */
    int voice_duration;
    /**
     * The typed message, or null when there is none or it is only whitespace.
     */
    String messageString;

    /**
     * When true, the button that opens the text dialog stays hidden while no message is set.
     */
    private boolean hide_keyboard;

    public void setRecordVoiceListener(RecordVoiceListener recordVoiceListener) {
        this.recordVoiceListener = recordVoiceListener;
    }

    public interface RecordVoiceListener {
        void onDelete();

        void onUploadSuccess(String data);

        void onUploadFailure(int statusCode, Object data);

        void onRecordFinish(int MESSAGE_STATUS, int voice_duration,
                            String messageString);
    }

    /**
     * Must be set before the dialog button is tapped, because showMessageDialog passes it straight
     * to show.
     */
    private FragmentManager fragmentManager;

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordVoiceView(Context context) {
        super(context);
        initView(context);
    }

    public boolean isHide_keyboard() {
        return hide_keyboard;
    }

    public void setHide_keyboard(boolean hide_keyboard) {
        this.hide_keyboard = hide_keyboard;
        // Applies the new visibility at once, whatever the current message status.
        setKeyboardStatus();
    }

    private void setKeyboardStatus() {
        if (hide_keyboard) {
            msg_show_dialog_btn.setVisibility(View.GONE);
        } else {
            msg_show_dialog_btn.setVisibility(View.VISIBLE);
        }
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private void initView(Context context) {
        this.context = context;
        // Passing this as root attaches the layout to this view and returns this view, so
        // cell_sound is the view itself.
        cell_sound = View.inflate(context, R.layout.cell_message_item, this);
        message_text = (TextView) cell_sound
                .findViewById(R.id.use_truck_message_text);
        record_action_down = (TextView) cell_sound
                .findViewById(R.id.record_action_down);
        record_action_up = (PlayVoiceView) cell_sound
                .findViewById(R.id.record_action_up);
        msg_delete_btn = (TextView) cell_sound.findViewById(R.id.msg_delete_btn);
        msg_show_dialog_btn = (ImageView) cell_sound
                .findViewById(R.id.msg_show_dialog_btn);

        // The listener cannot be set yet during construction, so this initial switch fires no
        // onRecordFinish callback.
        setCellMessageStatus(MESSAGE_STATUS_NO);

        // The listener fields are already assigned here, because field initializers run after the
        // super constructor and before initView.
        msg_delete_btn.setOnClickListener(cellSoundListener);
        msg_show_dialog_btn.setOnClickListener(cellSoundListener);
        record_action_up.setOnClickListener(cellSoundListener);
        record_action_down.setOnTouchListener(cellSoundOnTouchListener);
    }

    OnClickListener cellSoundListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.record_action_up:
                    record_action_up.playVoice();
                    break;
                case R.id.msg_delete_btn:
                    // Deleting clears both the text and the voice state, removes the recorded file
                    // and stops playback; the switch to no-message fires onRecordFinish with
                    // status 0, duration 0 and null text before onDelete is called.
                    messageString = null;
                    message_text.setText("");
                    voice_duration = 0;
                    if (recorder != null) {
                        recorder.deleteOldFile();
                        recorder.stopPlay();
                    }
                    setCellMessageStatus(MESSAGE_STATUS_NO);
                    if (recordVoiceListener != null) {
                        recordVoiceListener.onDelete();
                    }
                    break;
                case R.id.msg_show_dialog_btn:
                    showMessageDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Restores the record button's idle text, colour and background, then switches the display to
     * the given status.
     */
    void initSound(int action) {
        record_action_down.setText("按住说话给货主留言");
        record_action_down.setTextColor(getResources().getColor(
                R.color.main_text_color));
        record_action_down.setBackgroundResource(R.drawable.to_record_bg);
        setCellMessageStatus(action);

    }

    View.OnTouchListener cellSoundOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the press is consumed so the rest of the gesture keeps reaching this listener
            boolean handledHere = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onActionDown();
                handledHere = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                onActionUP();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                onCancel();
            } else {
                // Any other action, in practice the moves while the finger is down, polls the
                // recorder for the time limit and the permission state.
                onNoPermAndOverTime();
            }
            return handledHere;
        }
    };

    private void onNoPermAndOverTime() {
        try {
            // When the recorder hits its maximum time while the finger is still down, the clip is
            // shown as finished; clearing the flag keeps this from repeating on later moves.
            if (recorder.isOverMaxTime()) {
                voice_duration = (int) recorder.getRecodeTime();
                record_action_up
                        .setVoice_duration(voice_duration);
                initSound(MESSAGE_STATUS_AUDIO);
                recorder.setOverMaxTime(false);
            }
            // Re-evaluated on every move, so the last move before release decides what onActionUP
            // sees.
            if (recorder.isNoPermission()) {
                isNoPermission = true;
                initSound(MESSAGE_STATUS_NO);
            } else {
                isNoPermission = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onCancel() {
        try {
            // Cancel, for example when a parent takes the gesture, discards the recording and
            // returns to the idle state.
            initSound(MESSAGE_STATUS_NO);
            isStartRecord = false;
            recorder.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onActionUP() {
        try {
            isStartRecord = false;
            // stopRecord's result decides the outcome; the duration is read even when it failed.
            boolean isSuccess = recorder.stopRecord();
            voice_duration = (int) recorder.getRecodeTime();
            if (isSuccess) {
                // isNoPermission is cleared by the press and set by events between down and up.
                if (!isNoPermission) {
                    record_action_up
                            .setVoice_duration(voice_duration);
                    initSound(MESSAGE_STATUS_AUDIO);

                } else {
                    AppUtil.toast("未检测到声音，请重试或检查是否开启录音权限");
                    initSound(MESSAGE_STATUS_NO);
                }
            } else {
                initSound(MESSAGE_STATUS_NO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onActionDown() {
        try {
            // A fresh AudioRecorder is made for each press and replaces the previous one, so
            // upLoadVoice always uploads the latest recording.
            if (!isStartRecord) {
                isStartRecord = true;
                isNoPermission = false;
                recorder = new AudioRecorder(context);
                recorder.setPath("voice");
                recorder.startRecord();
                record_action_down.setText("松开完成录音");
                record_action_down.setTextColor(getResources().getColor(
                        R.color.color_hint_text));
                record_action_down.setBackgroundResource(R.color.tab_bg_color);
                // Asks the ancestors not to intercept the rest of the gesture, so a scrolling
                // container does not turn the hold into ACTION_CANCEL.
                record_action_down.getParent().getParent()
                        .requestDisallowInterceptTouchEvent(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the static field, hence the qualified name; an unknown value changes
     * no views but is still passed to onRecordFinish.
     */
    void setCellMessageStatus(int MESSAGE_STATUS) {
        switch (MESSAGE_STATUS) {
            case MESSAGE_STATUS_NO:
                RecordVoiceView.MESSAGE_STATUS = MESSAGE_STATUS_NO;
                message_text.setVisibility(View.GONE);
                msg_delete_btn.setVisibility(View.GONE);
                record_action_down.setVisibility(View.VISIBLE);
                record_action_up.setVisibility(View.GONE);

                // Only in the no-message state does the dialog button follow hide_keyboard; the
                // audio and text states always hide it.
                setKeyboardStatus();

                break;
            case MESSAGE_STATUS_AUDIO:
                RecordVoiceView.MESSAGE_STATUS = MESSAGE_STATUS_AUDIO;
                message_text.setVisibility(View.GONE);
                msg_delete_btn.setVisibility(View.VISIBLE);
                record_action_down.setVisibility(View.GONE);
                record_action_up.setVisibility(View.VISIBLE);
                msg_show_dialog_btn.setVisibility(View.GONE);
                break;
            case MESSAGE_STATUS_TEXT:
                RecordVoiceView.MESSAGE_STATUS = MESSAGE_STATUS_TEXT;
                message_text.setVisibility(View.VISIBLE);
                msg_delete_btn.setVisibility(View.VISIBLE);
                record_action_down.setVisibility(View.GONE);
                record_action_up.setVisibility(View.GONE);
                msg_show_dialog_btn.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        // Fires on every status change, including delete, cancel and a failed or rejected
        // recording.
        if (recordVoiceListener != null) {
            recordVoiceListener.onRecordFinish(MESSAGE_STATUS, voice_duration,
                    messageString);
        }
    }

    private void showMessageDialog() {
        LeaveAMessageDialog leaveAMessageDialog = new LeaveAMessageDialog();
        // Prefills the dialog with the current text so reopening it edits the existing message.
        leaveAMessageDialog.setText(messageString);
        leaveAMessageDialog.setDialogListener(dialogListener);
        leaveAMessageDialog.show(fragmentManager, "message");
    }

    DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
        @Override
        public void OnDialogFinish(DialogBase dialogBase, Object object) {
            // Matches the tag given to show in showMessageDialog.
            if ("message".equals(dialogBase.getTag())) {
                LeaveAMessageDialog dialog = ((LeaveAMessageDialog) dialogBase);
                if (!TextUtils.isEmpty(dialog.editText.getText())) {
                    messageString = dialog.editText.getText().toString();
                    // Whitespace-only input counts as no message: for example "   " trims to
                    // length 0, so messageString becomes null and the display goes back to idle.
                    if (TextUtils.isEmpty(messageString) || messageString.trim().length() <= 0) {
                        messageString = null;
                        setCellMessageStatus(MESSAGE_STATUS_NO);
                    } else {
                        message_text.setText(messageString);
                        setCellMessageStatus(MESSAGE_STATUS_TEXT);
                    }
                } else {
                    messageString = null;
                    setCellMessageStatus(MESSAGE_STATUS_NO);
                }
            }
        }
    };

    private String voiceNameStr;

    /**
     * The upload result is taken as a String name, kept in voiceNameStr, and forwarded to the
     * listener; failures pass the status code and data through unchanged.
     */
    public void upLoadVoice() {
        recorder.upLoadAudio(new AudioRecorder.OnRecordResult() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                voiceNameStr = (String) data;
                if (recordVoiceListener != null) {
                    recordVoiceListener.onUploadSuccess(voiceNameStr);
                }
            }

            @Override
            public void onFailure(int statusCode, Object data) {
                if (recordVoiceListener != null) {
                    recordVoiceListener.onUploadFailure(statusCode, data);
                }
            }
        });
    }
}
