package com.telreza.sync_contact_images.controllers;

import android.content.Context;

import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.sync_contact_images.models.OnlineRange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The sync service's settings and the contacts' online history. The sync records a contact's
 * events in ONLINE_HISTORY_FOLDER_PATH/&lt;mobile number&gt;.txt, a line an event:
 * "&lt;time, ms UTC&gt; online" or "&lt;time, ms UTC&gt; offline".
 */
public class OnlineHistoryManager {
    public static final String RUN_WA_WEB_IN_ALWAYS_ON_MODE = "RUN_WA_WEB_IN_ALWAYS_ON_MODE";
    public static final String RESTART_SERVICE_ON_TRIM_MEMORY_CASE_ONE = "RESTART_SERVICE_ON_TRIM_MEMORY_CASE_ONE";
    public static final String RESTART_SERVICE_ON_TRIM_MEMORY_CASE_TWO = "RESTART_SERVICE_ON_TRIM_MEMORY_CASE_TWO";

    private static OnlineHistoryManager sharedInstance;
    private final Context context;

    private OnlineHistoryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OnlineHistoryManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new OnlineHistoryManager(context);
        }
        return sharedInstance;
    }

    public boolean shallRunWaWebInAlwaysOnMode() {
        return FbbUtils.getSharedPreferences(context).getBoolean(RUN_WA_WEB_IN_ALWAYS_ON_MODE, false);
    }

    /**
     * Restart on the running-level memory trims, while the app is in use.
     */
    public boolean shallRestartServiceOnTrimMemoryCaseOne() {
        return FbbUtils.getSharedPreferences(context).getBoolean(RESTART_SERVICE_ON_TRIM_MEMORY_CASE_ONE, false);
    }

    /**
     * Restart on the background-level memory trims.
     */
    public boolean shallRestartServiceOnTrimMemoryCaseTwo() {
        return FbbUtils.getSharedPreferences(context).getBoolean(RESTART_SERVICE_ON_TRIM_MEMORY_CASE_TWO, true);
    }

    /**
     * The contact's recorded events paired into ranges, newest first. An online event without an
     * offline one after it stays open; an offline event without an online one before it gets a
     * range with no start.
     */
    public ArrayList<OnlineRange> getOnlineRanges(String mobileNumber) {
        ArrayList<OnlineRange.OnlineStatusEvent> events = new ArrayList<>();
        File file = new File(FbbFileSystem.ONLINE_HISTORY_FOLDER_PATH, mobileNumber + ".txt");
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 2) {
                        events.add(new OnlineRange.OnlineStatusEvent(Long.parseLong(parts[0]), "online".equals(parts[1])));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(events, new Comparator<OnlineRange.OnlineStatusEvent>() {
            @Override
            public int compare(OnlineRange.OnlineStatusEvent a, OnlineRange.OnlineStatusEvent b) {
                return Long.compare(a.getTimestampOfEvent(), b.getTimestampOfEvent());
            }
        });
        ArrayList<OnlineRange> ranges = new ArrayList<>();
        OnlineRange.OnlineStatusEvent openedAt = null;
        for (OnlineRange.OnlineStatusEvent event : events) {
            if (event.isOnline()) {
                if (openedAt != null) {
                    ranges.add(new OnlineRange(openedAt, null));
                }
                openedAt = event;
            } else {
                ranges.add(new OnlineRange(openedAt, event));
                openedAt = null;
            }
        }
        if (openedAt != null) {
            ranges.add(new OnlineRange(openedAt, null));
        }
        Collections.reverse(ranges);
        return ranges;
    }
}
