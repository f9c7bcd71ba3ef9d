package com.telreza.boilerplate.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telreza.boilerplate.base.FbbApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the details of the last uncaught exception until the server has them, and reports
 * caught ones.
 */
public class ExceptionManager {
    public static final String LAST_EXCEPTION_SHARED_PREFS = "LAST_EXCEPTION_SHARED_PREFS";
    private static final String EXCEPTIONS_PATH = "/exceptions";

    /**
     * Saves the details as JSON under LAST_EXCEPTION_SHARED_PREFS. It commits at once, since the
     * process ends right after.
     */
    public static void setLatestUnCaughtExceptionDetails(Context context, Throwable throwable, String threadDetails) {
        try {
            JSONObject details = getExceptionDetails(throwable, threadDetails);
            FbbUtils.getSharedPreferences(context).edit()
                    .putString(LAST_EXCEPTION_SHARED_PREFS, details.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the saved details in the background and clears them once the server accepted them.
     * Nothing saved, nothing sent.
     */
    public static void postLastSavedExceptionToServerAndClear(final Context context) {
        final String saved = FbbUtils.getStringFromSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS, null);
        if (saved == null || saved.isEmpty()) {
            return;
        }
        UserRegistrationManager.serverExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserRegistrationManager.postToServer(context, EXCEPTIONS_PATH, new JSONObject(saved), null, null);
                    FbbUtils.saveToSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS, (String) null);
                    FbbUtils.log("ExceptionManager", "last exception posted and cleared");
                } catch (Exception e) {
                    FbbUtils.logWarning("ExceptionManager", "posting last exception failed, kept : " + e);
                }
            }
        });
    }

    /**
     * Logs a caught exception and posts it in the background.
     */
    public static void processCaughtException(final Context context, Throwable throwable, String where) {
        FbbUtils.logError("ExceptionManager", where + " : " + Log.getStackTraceString(throwable));
        try {
            final JSONObject details = getExceptionDetails(throwable, where);
            UserRegistrationManager.serverExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserRegistrationManager.postToServer(context, EXCEPTIONS_PATH, details, null, null);
                    } catch (Exception e) {
                        FbbUtils.logWarning("ExceptionManager", "posting caught exception failed : " + e);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject getExceptionDetails(Throwable throwable, String where) throws JSONException {
        JSONObject details = new JSONObject();
        details.put("appId", FbbApplication.getAppId());
        details.put("where", where);
        details.put("exception", "" + throwable);
        details.put("stackTrace", Log.getStackTraceString(throwable));
        details.put("device", Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")");
        details.put("timestamp", FbbUtils.getCurrentTimestamp());
        return details;
    }
}
