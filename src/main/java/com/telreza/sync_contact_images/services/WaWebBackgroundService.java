package com.telreza.sync_contact_images.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.boilerplate.utils.FbbUtils;

import java.util.ArrayList;

/**
 * The started sync service, which the rest of the app starts, watches and restarts. The web sync
 * itself (the messaging web session that saves contacts' pictures and records their online events)
 * is not part of this code: this service keeps the state that the app reads and its sync log.
 */
public class WaWebBackgroundService extends Service {
    public static final String EXTRA_WITH_DP_DOWNLOAD = "WITH_DP_DOWNLOAD";

    private static WaWebBackgroundService sharedInstance;
    private final ArrayList<String> syncLogs = new ArrayList<>();

    public static boolean isRunning() {
        return sharedInstance != null;
    }

    public static WaWebBackgroundService getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedInstance = this;
        addSyncLog("Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean withDpDownload = intent != null && intent.getBooleanExtra(EXTRA_WITH_DP_DOWNLOAD, false);
        addSyncLog("Sync requested" + (withDpDownload ? " with picture download" : ""));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void addSyncLog(String entry) {
        syncLogs.add(FbbUtils.formatDate(FbbUtils.DATE_FORMATS.DDD_dd_MMM_hh_mm_a, FbbUtils.getDateFromTimestampInMillis(FbbUtils.getCurrentTimestamp())) + " : " + entry);
        FbbUtils.log("WaWebBackgroundService", entry);
    }

    public ArrayList<String> getSyncLogs() {
        return syncLogs;
    }

    /**
     * The picture download belongs to the web sync, which is not part of this code.
     */
    public boolean isDpSyncInProgress() {
        return false;
    }

    public void doRestartService() {
        addSyncLog("Restarting");
        FbbApplication.doRestartServiceOnly(this);
    }
}
