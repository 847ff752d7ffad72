/*
 * Posts status-bar notifications. The two push helpers use orderIntent to build an activity intent
 * carrying the pushed type and body. They pass it to the general notification method, with the app
 * name as the title and a fixed message.
 */
package com.evbefen.xiaomi.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

/**
 * Status-bar notifications for pushes. Tapping one opens the intent given; for an order or a
 * special offer that is IndexActivity with the extras "type" and "order" (the pushed body).
 */
public class NotificationUtil {
	/**
	 * Channel id used on API 26 and later; the channel is created again on every post, which the
	 * platform allows for an existing channel.
	 */
	static final String CHANNEL = "push";

	public static void notification(Context context, Class<?> cls, int id, int flags, String body, String type) {
		notification(context, id, orderIntent(context, cls, flags, body, type), context.getString(R.string.app_name), "您有新的货源订单");
	}

	public static void notificationSpecialOffer(Context context, int id, String body, String type) {
		notification(context, id, orderIntent(context, IndexActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, body, type),
				context.getString(R.string.app_name), "有新的特价信息");
	}

	static Intent orderIntent(Context context, Class<?> cls, int flags, String body, String type) {
		Intent it = new Intent(context, cls);
		it.setFlags(flags);
		it.putExtra("type", type);
		it.putExtra("order", body);
		return it;
	}

	public static void notification(Context context, int id, Intent intent, String title, String message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_HIGH));
			b = new Notification.Builder(context, CHANNEL);
		} else {
			b = new Notification.Builder(context);
		}
		// The id is both the request code and the notification id, so a later post with the same
		// id replaces the notification and, through FLAG_UPDATE_CURRENT, updates the extras of its
		// pending intent.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		// Auto-cancel removes the notification when it is tapped.
		b.setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(message).setContentIntent(pi)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
		nm.notify(id, b.build());
	}
}
