/*
 * Receives JPush broadcasts and turns them into app actions: a registration id is stored in
 * CoreData, a custom message is routed by a keyword or a leading type tag to CoreService,
 * notifications, speech or the order screen, and the extras JSON of a tapped notification opens
 * the matching activity. onReceive stores the context in a field and loads CoreData first, so
 * every later handler reads that field and the loaded shared state. Notification ids come from a
 * counter kept in shared preferences. Voice payloads are either downloaded and played or spoken as
 * text.
 */
package com.evbefen.xiaomi_t.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.NewBid;
import com.evbefen.xiaomi.protocol.SpecialOffer;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.AudioRecorder;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.IsBackgroundUtil;
import com.evbefen.xiaomi.util.NotificationUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.SplashActivity;
import com.evbefen.xiaomi_t.bid.BidListActivity;
import com.evbefen.xiaomi_t.bid.RunningTruckActivity;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.evbefen.xiaomi_t.login.ReauthActivity;

public class PushReceiver extends BroadcastReceiver {

    static final String TAG = "PushReceiver";
    /**
     * Set on each onReceive before any handler runs; dealMessage, dealClick and the screen helpers
     * use this field rather than taking a context parameter.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.v(TAG, ">>> Receive intent: \r\n" + intent);

        // Loads the persisted shared state before dispatch, so the registration-id setter and the
        // profile reads and writes in dealClick work on loaded data.
        CoreData.sharedInstance().load(context);
        onJpushReceive(intent);
    }

    /**
     * Branches on the JPush action; only the registration, custom-message and notification-opened
     * actions do work, and unknown actions are only logged.
     */
    private void onJpushReceive(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            CoreData.sharedInstance().setJpush_user_id(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            // Any failure while reading or routing a custom message is printed and swallowed, so
            // onReceive still returns normally.
            try {
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                dealMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // nothing to do
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The extras string attached to the notification when it was sent is the JSON that
            // dealClick parses.
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            dealClick(extras);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            // nothing to do
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // nothing to do
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Parses the extras as JSON with a "code" field and a "data" object: "to" opens the
     * running-truck screen when data maps to a BidOrder, "web" opens WebActivity with the url and
     * share flag, "cert_fail" opens re-authentication and sets user status 2, and "cert_ok" sets
     * status 3 only while IndexActivity exists. The first three call showMainActivity first so the
     * index screen sits under the new one. An empty string does nothing; a missing code or
     * malformed JSON throws into the catch and is only printed.
     */
    private void dealClick(String customContentString) {
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject jo = JSON.parseObject(customContentString);
                String code = jo.getString("code");
                JSONObject content = jo.getJSONObject("data");
                if (code.equals("to")) {
                    BidOrders.BidOrder bid = JSON.toJavaObject(content, BidOrders.BidOrder.class);
                    if (bid != null) {
                        // Marks the profile for reload and sets SplashActivity.disalbeSplash
                        // before any screen is opened.
                        CoreData.sharedInstance().setProfileInvalid(true);
                        SplashActivity.disalbeSplash = true;

                        showMainActivity(context);

                        Intent it = new Intent(context, RunningTruckActivity.class);
                        // The new-task flag is required because context here is the receiver's
                        // context, not an activity.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }
                } else if (code.equals("web")) {
                    showMainActivity(context);

                    String url = jo.getString("url");
                    // getBooleanValue gives false when "share" is absent.
                    boolean canShare = jo.getBooleanValue("share");
                    WebActivity.show(context, url, canShare);
                } else if (code.equals("cert_fail")) {
                    showMainActivity(context);

                    ReauthActivity.show(context);
                    CoreData.sharedInstance().setProfileInvalid(true);
                    if (CoreData.sharedInstance().getProfileData() != null) {
                        CoreData.sharedInstance().getProfileData().setUser_status(2);
                    }
                    // Returning skips the cert_ok check below; the "to" and "web" branches fall
                    // through to it, where it cannot match.
                    return;
                }
                if (code.equals("cert_ok")) {
                    if (IndexActivity.getIndexActivity() != null) {
                        IndexActivity.getIndexActivity().currentDateString = null;
                        CoreData.sharedInstance().setProfileInvalid(true);
                        if (CoreData.sharedInstance().getProfileData() != null) {
                            CoreData.sharedInstance().getProfileData().setUser_status(3);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a custom message. The bare keywords "poi" and "poi_gps" start CoreService with a
     * matching boolean extra and return before the call-state check. Other messages must be a type
     * tag followed by JSON, for example "to{...}" gives type "to" and body "{...}". Nothing typed
     * is handled while ReauthActivity is shown.
     */
    private void dealMessage(String message) {
        String messageString = "透传消息 message=\"" + message + "\" customContentString=";
        Log.d(TAG, messageString);
        if (!TextUtils.isEmpty(message)) {
            if (message.equals("poi")) {
                Intent it = new Intent(context, CoreService.class);
                it.putExtra("push_poi", true);
                context.startService(it);
                return;
            } else if (message.equals("poi_gps")) {
                Intent it = new Intent(context, CoreService.class);
                it.putExtra("push_poi_gps", true);
                context.startService(it);
                return;
            }
        }
        // Any non-idle call state, ringing or off-hook, drops every typed message, including sound
        // and screen wake-up.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE) {//电话接入
            Log.v("xiaomi", "telephony not idle");
        } else if (!TextUtils.isEmpty(message)) {
            // Text before the first '{' is the type; a message with no '{' is ignored.
            int pos = message.indexOf('{');
            if (pos >= 0) {
                String type = message.substring(0, pos);
                Log.v(TAG, ">>>>>>>>>>>>" + type);
                if (ReauthActivity.getReauthActivity() == null) {
                    String body = message.substring(pos);
                    if (type.equals("to")) {
                        // In the background the order becomes a system notification with a fresh
                        // id and is passed to CoreService with is_back set; in the foreground the
                        // order screen opens directly and the screen is woken and unlocked.
                        if (IsBackgroundUtil.isApplicationBroughtToBackground(context)) {
                            BidListActivity.LocationNotificationBody lnb = new BidListActivity.LocationNotificationBody();
                            lnb.body = body;
                            lnb.id = getNotificationId(context);
                            try {
                                NotificationUtil.notification(context, IndexActivity.class, lnb.id, Intent.FLAG_ACTIVITY_NEW_TASK, lnb.body, type);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Intent serviceIntent = new Intent(context, CoreService.class);
                            serviceIntent.putExtra("is_back", true);
                            serviceIntent.putExtra("order", body);
                            context.startService(serviceIntent);
                        } else {
                            BidListActivity.showNewOrder(context.getApplicationContext(), body);
                            lightScreen(context);
                            unlockScreen(context);
                        }
                    } else if (type.equals("voice")) {
                        // Both branches play the voice; in the background CoreService is started
                        // first.
                        if (IsBackgroundUtil.isApplicationBroughtToBackground(context)) {
                            Intent serviceIntent = new Intent(context, CoreService.class);
                            context.startService(serviceIntent);

                            handlePushVoice(body);
                        } else {
                            handlePushVoice(body);
                        }
                    }
                    // This chain is separate from the one above, so "to" and "voice" also reach
                    // the else branch here, where neither offer type matches.
                    if (type.equals("ss")) {
                        try {
                            // The body is parsed before notifying, so a parse error skips both the
                            // notification and the speech.
                            SpecialOffer.OfferData order = JSON.parseObject(body, SpecialOffer.OfferData.class);
                            NotificationUtil.notificationSpecialOffer(context, getNotificationId(context), body, type);
                            SpeakManager.speakSpecialOffer(order);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (type.equals("offer_delete")) {
                            Intent intent = new Intent(context, IndexActivity.class);
                            JSONObject object = JSON.parseObject(body);
                            // The offer id goes to IndexActivity with a type extra naming the
                            // event; title and message come from the body JSON.
                            intent.putExtra("offer_id", object.getInteger("offer_id"));
                            intent.putExtra("type", "offer_delete");
                            NotificationUtil.notification(context, 1, intent, object.getString("title"), object.getString("message"));
                        }
                        if (type.equals("offer_mibi")) {
                            Intent intent = new Intent(context, IndexActivity.class);
                            JSONObject object = JSON.parseObject(body);
                            intent.putExtra("type", "offer_mibi");
                            NotificationUtil.notification(context, 1, intent, object.getString("title"), object.getString("message"));
                        }
                    }
                }
            }
        }
    }

    public static void handlePushVoice(String content) {
        if (content.startsWith("{")) {
            content = content.substring(1, content.lastIndexOf('}'));
        }

        if (content.startsWith("http://") || content.startsWith("ftp://")) {
            final String file = FileUtil.voiceFileName(AppUtil.MD5(content));
            FileDownloadManager.defaultManager().downloadFile(content, file, new FileDownloadManager.DownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    AudioRecorder ar = new AudioRecorder(CoreData.sharedInstance().getApplicationContext());
                    ar.playRecord(file, null);
                }

                @Override
                public void onDownloadFailure() {

                }
            });
        } else {
            SpeakManager.defaultManager().speak(content, null);
        }
    }


    /**
     * Starts IndexActivity in a new task only when no instance is registered, so callers can stack
     * another screen on it without creating a second index screen.
     */
    void showMainActivity(Context context) {
        if (IndexActivity.getIndexActivity() == null) {
            Intent itm = new Intent(context, IndexActivity.class);
            itm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itm);
        }
    }


    /**
     * Builds notice text naming the driver (bidder) who took the order, from a BidInfo JSON body;
     * CoreData is loaded first if not yet initialized.
     */
    public String tbNotificationTitle(String body, Context context) {
        String tip = "";
        NewBid.BidInfo order = JSON.parseObject(body, NewBid.BidInfo.class);
        if (!CoreData.sharedInstance().isInited()) {
            CoreData.sharedInstance().load(context);
        }

        tip = "您的调车订单已被司机" + order.getBidder_name() + "抢单";
        return tip;
    }


    /**
     * Reads the last id (0 if none), adds one and commits synchronously before returning, so the
     * first call returns 1 and ids keep increasing across process restarts.
     */
    public int getNotificationId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cachePreferences", Context.MODE_PRIVATE);
        int lastId = sp.getInt("NotificationId", 0);
        lastId++;
        sp.edit().putInt("NotificationId", lastId).commit();
        return lastId;
    }


    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; the lock is released at once because
     * only that wake-up is needed.
     */
    public void lightScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        mWakelock.acquire();
        mWakelock.release();
    }

    /**
     * Disables the keyguard through a KeyguardLock so the order screen opened just before appears
     * over the lock screen.
     */
    public void unlockScreen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }

    /**
     * Bean-style holder for a request id and nested response params (app id, channel id, user id),
     * with getters and setters a JSON mapper can fill.
     */
    static class ExtraContent {
        String request_id;
        ResponseParams response_params;

        public String getRequest_id() {
            return request_id;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        public ResponseParams getResponse_params() {
            return response_params;
        }

        public void setResponse_params(ResponseParams response_params) {
            this.response_params = response_params;
        }

        static class ResponseParams {
            String appid;
            String channel_id;
            String user_id;

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getChannel_id() {
                return channel_id;
            }

            public void setChannel_id(String channel_id) {
                this.channel_id = channel_id;
            }
        }
    }

}
