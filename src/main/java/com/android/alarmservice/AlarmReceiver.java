/*
 * Runs a self-rescheduling reminder: each time the alarm fires, onReceive counts it, posts a
 * notification that opens SplashActivity, and arms the next alarm through setAlarm.
 * AlarmManager.set is one-shot, so the chain goes on only because onReceive calls setAlarm again.
 * cancelAlarm breaks the chain by cancelling the same PendingIntent that setAlarm registers.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fivex.name.on.photo.R;
import com.valratro.fivexdesigns.SplashActivity;
import com.valratro.gaudesigns.common.AppUtils;

// Posts a reminder notification every few days
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.incrementNotificationCount(context);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, and creating one whose id already
            // exists does not make a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, SplashActivity.class);
        // The extra marks the launch as coming from this notification.
        open.putExtra("notify_open", true);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_message))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        // The fixed id makes each reminder replace the previous one rather than stack up.
        manager.notify(NOTIFICATION_ID, builder.build());

        setAlarm(context);
    }

    public void setAlarm(Context context) {
        long time = AppUtils.computeNextRepeatTime(1);
        AppUtils.saveStringPreference(context, "REPEAT_TIME", AppUtils.formatDate(time, "dd-MM-yyyy HH:mm"));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; setting it again with an
        // equal PendingIntent replaces the pending alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    /**
     * Request code 0 and an intent for this class give an equal PendingIntent on every call, which
     * is what lets cancelAlarm match the alarm that setAlarm set.
     */
    private PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
