/*
 * Tracks a free trial from the app's first start and says whether to offer the premium version.
 * The singleton's constructor reads the first-start time from shared preferences, saving the
 * current time on the first run, and the trial methods compare that stored time with the current
 * time.
 */
package com.telreza.sync_contact_images.controllers;

import android.content.Context;

import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.boilerplate.utils.FbbUtils;

/**
 * The premium offer and the free trial, which runs for FREE_TRIAL_DAYS from the app's first
 * start.
 */
public class WAConnectionManager {
    public static final int FREE_TRIAL_DAYS = 7;
    private static final long ONE_DAY_IN_MILLIS = 1000L * 60 * 60 * 24;
    private static final String FIRST_STARTED_AT_TIMESTAMP = "FIRST_STARTED_AT_TIMESTAMP";

    private static WAConnectionManager sharedInstance;
    private final long firstStartedAt;

    private WAConnectionManager(Context context) {
        // Zero, the default, means no start has been stored yet.
        long savedFirstStartedAt = FbbUtils.getLongFromSharedPreferences(context, FIRST_STARTED_AT_TIMESTAMP, 0L);
        if (savedFirstStartedAt == 0) {
            savedFirstStartedAt = FbbUtils.getCurrentTimestamp();
            FbbUtils.saveToSharedPreferences(context, FIRST_STARTED_AT_TIMESTAMP, savedFirstStartedAt);
        }
        firstStartedAt = savedFirstStartedAt;
    }

    public static synchronized WAConnectionManager getInstance(Context context) {
        if (sharedInstance == null) {
            // The application context is used, so the singleton holds no activity.
            sharedInstance = new WAConnectionManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    /**
     * A paid app has nothing to sell.
     */
    public boolean shallShowPurchasePremiumVersionOption() {
        return !FbbApplication.isPaidApp();
    }

    private long getFreeTrialRemainingMillis() {
        // Trial end is firstStartedAt plus 7 × 86,400,000 = 604,800,000 ms; the result goes
        // negative after that.
        return firstStartedAt + FREE_TRIAL_DAYS * ONE_DAY_IN_MILLIS - FbbUtils.getCurrentTimestamp();
    }

    public boolean isFreeTrialExpired() {
        // Exactly zero remaining already counts as expired.
        return getFreeTrialRemainingMillis() <= 0;
    }

    /**
     * E.g. "Free trial: 3 days left", counting a started day as whole.
     */
    public String getNoOfDaysRemainingForFreeTrialFormattedText() {
        if (isFreeTrialExpired()) {
            return "Free trial expired";
        }
        // Rounds up: 1.5 days left gives (1.5 + 1 day − 1 ms) / 1 day = 2, so "2 days left".
        long days = (getFreeTrialRemainingMillis() + ONE_DAY_IN_MILLIS - 1) / ONE_DAY_IN_MILLIS;
        return "Free trial: " + days + (days == 1 ? " day left" : " days left");
    }
}
