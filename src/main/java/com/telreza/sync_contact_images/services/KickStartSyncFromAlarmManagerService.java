/*
 * Runs once per alarm-triggered start. On Android O and later it first goes foreground with a
 * low-importance notification. Then it starts the sync service if that is not running, drops the
 * notification and stops itself.
 */
package com.telreza.sync_contact_images.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Started by the alarm that FbbApplication.scheduleAutoStartOfService sets, as a foreground
 * service from Android O: shows its notification, starts the sync service when it is not running
 * and stops.
 */
public class KickStartSyncFromAlarmManagerService extends Service {
    private static final String CHANNEL_ID = "kick_start_sync";
    private static final int NOTIFICATION_ID = 123355;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later, a service started as a foreground service must call
        // startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists does nothing, so calling this on every start
            // is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Sync", NotificationManager.IMPORTANCE_LOW));
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle("Starting sync")
                    .build());
        }
        if (!WaWebBackgroundService.isRunning()) {
            startService(new Intent(this, WaWebBackgroundService.class));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the notification.
            stopForeground(true);
        }
        // Stops only if no newer start request has arrived since this one.
        stopSelf(startId);
        // Not recreated if killed; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
