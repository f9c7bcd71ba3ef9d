package com.telreza.boilerplate.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.sync_contact_images.R;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the app's server (address: the server_base_url setting) and keeps what it and the
 * billing flow said: the RRM flag and the purchase that removes the ads until its restore time.
 */
public class UserRegistrationManager {
    private static final String IS_RRM_VERSION_OF_APP = "IS_RRM_VERSION_OF_APP";
    private static final String INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC = "INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC";

    /**
     * Every server call runs here, one at a time.
     */
    static final ExecutorService serverExecutor = Executors.newSingleThreadExecutor();

    private static UserRegistrationManager sharedInstance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UpdateUserRegistrationCurrentAppVersionListener {
        void onUpdateUserRegistrationCurrentAppVersionSuccessful();

        void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMsg);
    }

    private UserRegistrationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserRegistrationManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new UserRegistrationManager(context);
        }
        return sharedInstance;
    }

    /**
     * Sends the app id, the installed version and the version type to the server in the
     * background. The answer's new-version details go to FbbApplication, then the listener hears
     * the outcome on the main thread.
     */
    public void checkAndSyncCurrentAppVersionWithServer(final UpdateUserRegistrationCurrentAppVersionListener listener) {
        serverExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FbbApplication.AppVersionType appVersionType = FbbApplication.getAppVersionType();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    JSONObject request = new JSONObject();
                    request.put("appId", FbbApplication.getAppId());
                    request.put("versionCode", packageInfo.versionCode);
                    request.put("versionName", packageInfo.versionName);
                    request.put("appVersionType", appVersionType.getUniqueName());
                    request.put(appVersionType.getApiIdentifierKey(), true);
                    final JSONObject response = new JSONObject(postToServer(context, "/app-version", request,
                            appVersionType.getApiIdentifierHeader(), "true"));
                    if (!response.optBoolean("success")) {
                        throw new IOException(response.optString("error", "refused by server"));
                    }
                    FbbUtils.getSharedPreferences(context).edit().putBoolean(IS_RRM_VERSION_OF_APP, response.optBoolean("isRrmVersion")).apply();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FbbApplication.setNewUpdateAvailableForAppDetails(response.optJSONObject("newAppVersionDetails"));
                            listener.onUpdateUserRegistrationCurrentAppVersionSuccessful();
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdateUserRegistrationCurrentAppVersionFailed("" + e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the JSON body to the server path and returns the answer; a non-2xx answer throws.
     */
    static String postToServer(Context context, String path, JSONObject body, String headerName, String headerValue) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_base_url) + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headerName != null) {
                connection.setRequestProperty(headerName, headerValue);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("server answered " + code);
            }
            return new String(FbbUtils.readFully(connection.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    public boolean isRrmVersionOfApp() {
        return FbbUtils.getSharedPreferences(context).getBoolean(IS_RRM_VERSION_OF_APP, false);
    }

    /**
     * Records a paid purchase that removes the ads until the given time.
     */
    public void setInterstitialRemovedByPurchase(long restoreAtTimestampInUtc) {
        FbbUtils.saveToSharedPreferences(context, INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC, restoreAtTimestampInUtc);
    }

    public long getInterstitialRestoreAtTimestampInUtc() {
        return FbbUtils.getLongFromSharedPreferences(context, INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC, 0L);
    }

    /**
     * True while a recorded purchase has not yet reached its restore time.
     */
    public boolean isInterstitialRemovedByPurchase() {
        return getInterstitialRestoreAtTimestampInUtc() > FbbUtils.getCurrentTimestamp();
    }

    public boolean isInterstitialRemoved() {
        return isInterstitialRemovedByPurchase();
    }
}
