/*
 * Application subclass that, at process start, stores the application context in a static field,
 * sets up file paths, installs a crash handler that records the exception and ends the process,
 * fills static device flags and a RAM-based performance tier, and asks the registration manager to
 * sync the app version. Static helpers rely on that shared context: they restart the app or the
 * background service by arming an AlarmManager PendingIntent and then calling System.exit, add or
 * cancel a repeating alarm for a kick-start service, check runtime permissions, and hold
 * profile-cache and update-available state. onCreate must have run before helpers that build
 * intents from the shared context or read screen metrics. onTrimMemory may restart the background
 * service under memory pressure when no activity is in front.
 */
package com.telreza.boilerplate.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.telreza.boilerplate.media.FileIconLoader;
import com.telreza.boilerplate.utils.ExceptionManager;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.boilerplate.utils.UserRegistrationManager;
import com.telreza.sync_contact_images.activities.MainActivity;
import com.telreza.sync_contact_images.controllers.OnlineHistoryManager;
import com.telreza.sync_contact_images.services.KickStartSyncFromAlarmManagerService;
import com.telreza.sync_contact_images.services.WaWebBackgroundService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FbbApplication extends Application {


    /**
     * Returned by getAppId and printed in the startup log line in onCreate.
     */
    private static   final String  APP_ID = "DP_Syncer_For_WA";

    /**
     * Each method maps the constant to a string through a switch, so a constant added without a
     * matching case gets null from getApiIdentifierKey and getApiIdentifierHeader.
     */
    public enum AppVersionType
    {
        GLOBAL, ;

        public String getUniqueName() {
            return this.name().toUpperCase();

        }

        public String getApiIdentifierKey() {
            String apiIdentifierKey = null;
            switch (this)
            {

                case GLOBAL: apiIdentifierKey = "_isGlobalVersion";
                    break;
            }
            return apiIdentifierKey;
        }

        public String getApiIdentifierHeader() {

            String apiIdentifierHeader = null;
            switch (this)
            {

                case GLOBAL       : apiIdentifierHeader = "X-Is-Global-Version";
                    break;
            }
            return apiIdentifierHeader;
        }
    }




    public static String getAppId() {
        return APP_ID;
    }

    public static AppVersionType getAppVersionType() {
        return AppVersionType.GLOBAL;
    }

    public static boolean isPaidApp() {
        return false;
    }

    /**
     * Returns false until onCreate has stored the context; after that the answer comes from the
     * UserRegistrationManager singleton.
     */
    public static boolean isRrmVersion() {
        if(sharedApplicationContext != null) {
            return UserRegistrationManager.getInstance(sharedApplicationContext).isRrmVersionOfApp();
        }
        return false;
    }



    private  static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmKrN5p9RsscwJQbzUd5T17j8p5poTbpPgBzJ5gRPLFBh/jyLIRl54jSdpE3or4nojOZmdYn1CusS/IpJBiR3IgCXzU90F400/YQ41e+IRpdzl5dhom16UCVLNkiscMRtCjyEpBMAnAiHGTAYJAs2d1DOeOrTzDbC/MlVUMOk88cv5rwpp1CoOGrsbZtGfwQ7L3Hcc/XNL1Z24JWiz+6xP5unPJ8jSCRTM4yuajeDUAA/BYfOnaZ5uBQr9VNnhSy/LYxAwoV9JNXqqv1bxGs/TrFiA64otJFQTvm4ruiIp6r5zMMs49lC4gp3fcKEO6UJQI8TcOpbPx7QzL93etqtgwIDAQAB";

    /**
     * Null until the first line of onCreate; the restart and alarm helpers build their intents
     * from this field, not from the Context they are passed.
     */
    private static Context sharedApplicationContext = null;

    public static String getBase64EncodedPublicKey(){
        return BASE_64_ENCODED_PUBLIC_KEY;

    }
    public enum PhonePerformanceType {
        NORMAL,
        GOOD,
        VERY_GOOD,
        EXCELLENT,
        DOUBLE_EXCELLENT
    }
    /**
     * Null until initializeDeviceDetails reaches the tier assignment, and stays null if that
     * method fails earlier.
     */
    public static PhonePerformanceType getCurrentPhonePerformanceType() {
        return currentPhonePerformanceType;
    }
    /**
     * Holds the last object passed to setNewUpdateAvailableForAppDetails whose hasVersionChanged
     * is true, otherwise null.
     */
    static JSONObject newUpdateAvailableAppVersionDetails = null;
    /**
     * Filled eagerly by initializeDeviceDetails and lazily by getDeviceScreenInfo.
     */
    public static DisplayMetrics deviceScreenInfo = null;
    public static Context getSharedApplicationContext() {
        return sharedApplicationContext;
    }

    /**
     * Precondition: onCreate has run; with an empty cache and a null context this throws
     * NullPointerException.
     */
    public static DisplayMetrics getDeviceScreenInfo() {
        if(deviceScreenInfo == null)
        {
            deviceScreenInfo = sharedApplicationContext.getResources().getDisplayMetrics();
        }
        return deviceScreenInfo;
    }

    public static boolean isAndroidJellyBean4_3OrGreater = false;
    public static boolean isAndroidLollipop5_0OrGreater = false;
    /**
     * Placeholder of 512 MB until initializeDeviceDetails writes the device's total RAM in MB.
     */
    public static int amountOfRam =  512;
    public static PhonePerformanceType  currentPhonePerformanceType;
    public static boolean isMlTtFontsSupportedByDevice = true;
    public static boolean isAndroidNougat7_0OrGreater = false;
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: path setup, the crash handler and every later step read this field.
        sharedApplicationContext = getApplicationContext();
        // Path setup failures are swallowed so the rest of startup still runs.
        try {
            FbbFileSystem.initializePathVariables(sharedApplicationContext);
        }catch (Exception ex)
        {
        }
        FbbUtils.log("============ "+getAppId()+" Started ====  (1.034)  ============= ");
        // Replaces the default handler for all threads without keeping the previous one, so every
        // uncaught exception ends in System.exit(0) here, whether or not recording it succeeds.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable ex) {
                try {
                    log("onUncaughtException in thread : \n" + ex+" \n\n :: \n\n" +ex.getMessage());
                    // A crash whose message contains this text exits at once, without being saved
                    // through ExceptionManager or written to the text log.
                    if (ex.getMessage() != null && ex.getMessage().contains("divide by zero")) {
                        log("Ignoring Divide by zero crash, as it's intentional");
                        System.exit(0);
                        return;
                    }
                    ExceptionManager.setLatestUnCaughtExceptionDetails(getApplicationContext(), ex,
                            t.getName() + " : " + Log.getStackTraceString(ex));
                    // If this preference holds text, it is parsed and logged as JSON indented by
                    // 4; text that fails to parse is not written at all, while a missing or empty
                    // value falls back to the stack trace.
                    String sharedPrefString = FbbUtils.getStringFromSharedPreferences(sharedApplicationContext, "LAST_EXCEPTION_SHARED_PREFS", null);
                    if(!TextUtils.isEmpty(sharedPrefString)) {
                        try {
                            JSONObject jsonObject = new JSONObject(sharedPrefString);
                            FbbUtils.logToTextFile("MyApplication", "onUncaughtException :" + ex + " |\n\n\n| " + jsonObject.toString(4));
                        } catch (JSONException e) { }
                    }
                    else {
                        FbbUtils.logToTextFile("MyApplication", "onUncaughtException :" + ex + " |\n\n\n| " + Log.getStackTraceString(ex));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        });

        try {
            // Runs after the handler is installed, so a crash while sending is itself recorded by
            // the handler.
            ExceptionManager.postLastSavedExceptionToServerAndClear(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {


            // initializeDeviceDetails catches its own exceptions, so this catch mainly covers
            // FileIconLoader.initialize.
            initializeDeviceDetails();
            FileIconLoader.initialize(sharedApplicationContext);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionManager.processCaughtException(sharedApplicationContext, e, "At initialize fbb application");
        }

        // The result is only logged; nothing here retries or blocks startup on it.
        UserRegistrationManager.getInstance(sharedApplicationContext).checkAndSyncCurrentAppVersionWithServer(new UserRegistrationManager.UpdateUserRegistrationCurrentAppVersionListener() {
            @Override
            public void onUpdateUserRegistrationCurrentAppVersionSuccessful() {
                log("checkAndSyncCurrentAppVersionWithServer onUpdateUserRegistrationCurrentAppVersionSuccessful");

            }

            @Override
            public void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMsg) {
                log("checkAndSyncCurrentAppVersionWithServer onUpdateUserRegistrationCurrentAppVersionFailed : "+errorMsg);

            }
        });


        initializeFacebookSdk();

    }

    private void initializeFacebookSdk() {

    }



    /**
     * Uses a fixed 500 ms delay before the service starts.
     */
    public static void  doRestartServiceOnly(Context c)
    {
        doRestartServiceOnly(c, 500);
    }

    /**
     * Arms a one-shot RTC alarm, which does not wake a sleeping device, to start
     * WaWebBackgroundService after the delay, then kills the process; the alarm is held by
     * AlarmManager and outlives the process. Request code 123344 with FLAG_CANCEL_CURRENT replaces
     * any earlier pending intent from this method, so only the latest call fires. If any step
     * throws, only a log line is written and the process keeps running.
     */
    public static void  doRestartServiceOnly(Context c, long requiredDelayInMillis)
    {
        try {
            log("~~~  doRestartServiceOnly ");

            if (c != null) {
                PendingIntent mPendingIntent;
                PackageManager pm = c.getPackageManager();
                if (pm != null) {
                    // Built from the static context, so this needs onCreate to have run even when
                    // c is valid.
                    Intent mStartService = new Intent(sharedApplicationContext, WaWebBackgroundService.class);
                    if (mStartService != null) {

                        int mPendingIntentId = 123344;
                        mPendingIntent = PendingIntent.getService(c, mPendingIntentId, mStartService,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() +
                                requiredDelayInMillis, mPendingIntent);
                        System.exit(0);
                    } else {
                        log("Was not able to restart application, mStartActivity null");
                    }
                } else {
                    log("Was not able to restart application, PM null");
                }
            } else {
                log("Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            log("Was not able to restart application");
        }

    }
 

    /**
     * Same alarm-then-exit scheme as doRestartServiceOnly, but relaunches MainActivity after a
     * fixed 500 ms. Its request code 223344 differs from the service restart's, so the two pending
     * intents do not cancel each other.
     */
    public static void  doRestart(Context c, boolean shallStartSyncService,
           boolean shallStartDpSync)
    {
        try {
            log("~~~  doRestart "+shallStartSyncService);

            if (c != null) {
                PendingIntent mPendingIntent;
                PackageManager pm = c.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = new Intent(c, MainActivity.class);
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The DP extra is added only inside this branch, so shallStartDpSync has
                        // no effect when shallStartSyncService is false.
                        if(shallStartSyncService) {
                            mStartActivity.putExtra("SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY", true);
                            if(shallStartDpSync) {
                                mStartActivity.putExtra("SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD", true);
                            }
                            if (WaWebBackgroundService.isRunning()) {

                                // Sync logs live in the running service and are lost when the
                                // process exits below, so they are written to the text log first.
                                ArrayList<String> logs = WaWebBackgroundService.getSharedInstance().getSyncLogs();
                                if (logs != null) {
                                    // For logs ["a", "b"] the file gets "\na\n ==========
                                    // \nb\n\n\n".
                                    String logStr = TextUtils.join("\n ========== \n", logs);
                                    String content = "\n" + logStr + "\n\n\n";
                                    FbbUtils.logToTextFile("Sync Logs", content);
                                }
                            }
                        }


                        int mPendingIntentId = 223344;
                        mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
                        System.exit(0);
                    } else {
                        log("Was not able to restart application, mStartActivity null");
                    }
                } else {
                    log("Was not able to restart application, PM null");
                }
            } else {
                log("Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            log("Was not able to restart application");
        }

    }

    /**
     * Cancellation only matches if this PendingIntent equals the one scheduleAutoStartOfService
     * registered: same service class, request code 123355, flags 0, and the same
     * getForegroundService or getService choice by API level. Changing any of these in only one
     * method leaves the old alarm armed.
     */
    public static void removeScheduleAutoStartOfService(Context c) {
        try {

            log("~~~  removeScheduleAutoStartOfService ");
            if (c != null) {
                PendingIntent mPendingIntent;
                PackageManager pm = c.getPackageManager();
                if (pm != null) {

                    Intent mStartService = new Intent(sharedApplicationContext, KickStartSyncFromAlarmManagerService.class);

                    int mPendingIntentId = 123355;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mPendingIntent = PendingIntent.getForegroundService(c, mPendingIntentId, mStartService, 0);
                    } else {
                        mPendingIntent = PendingIntent.getService(c, mPendingIntentId, mStartService, 0);
                    }

                    AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                    mgr.cancel(mPendingIntent);

                    log("~~~  removeScheduleAutoStartOfService done");

                } else {
                    log("Was not able to remove auto start of service, PM null");
                }
            } else {
                log("Was not able to remove auto start of service, Context null");
            }
        } catch (Exception ex) {
            log("Was not able to  remove auto start of service");
        }


    }
    /**
     * Cancels any existing alarm first, then arms an inexact repeating RTC_WAKEUP alarm that wakes
     * the device.
     */
    public static void scheduleAutoStartOfService(Context c) {
        removeScheduleAutoStartOfService(c);
        try {
            log("~~~  scheduleAutoStartOfService ");

            if (c != null) {
                PendingIntent mPendingIntent;
                PackageManager pm = c.getPackageManager();
                if (pm != null) {

                    Intent mStartService = new Intent(sharedApplicationContext, KickStartSyncFromAlarmManagerService.class);

                    int mPendingIntentId = 123355;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mPendingIntent = PendingIntent.getForegroundService(c, mPendingIntentId, mStartService, 0);
                    } else {
                        mPendingIntent = PendingIntent.getService(c, mPendingIntentId, mStartService, 0);
                    }

                    AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                    // The first run comes about 15 minutes (900,000 ms) from now, then roughly
                    // every 61 minutes (3,660,000 ms); inexact alarms may be shifted by the
                    // system.
                    mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 15),
                            (1000 * 60 * 61), mPendingIntent);
                    log("~~~  scheduleAutoStartOfService done");


                } else {
                    log("Was not able to add auto start of service, PM null");
                }
            } else {
                log("Was not able to add auto start of service, Context null");
            }
        } catch (Exception ex) {
            log("Was not able to add auto start of service");
        }




    }


    /**
     * Below API 23, permissions are granted at install, so this returns true. From API 23 on, all
     * four storage and contacts permissions must be granted.
     */
    public static boolean arePermissionsAlreadyGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            log("permission no need to ask");
            return true;
        }
        else
        {
            int p1  = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int p2 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int p3 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
            int p4 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if(p1 == PackageManager.PERMISSION_GRANTED
                    && p2 == PackageManager.PERMISSION_GRANTED
                    && p3 == PackageManager.PERMISSION_GRANTED
                    && p4 == PackageManager.PERMISSION_GRANTED ) {
                log("permission already granted before");
                return true;
            }
            else
            {
                return false;
            }
        }

    }




    /**
     * Sets the API-level flags, the RAM size and the performance tier from the device's total
     * memory. Example: a 3 GB device reports 3,221,225,472 bytes, which becomes 3072 MB and
     * DOUBLE_EXCELLENT.
     */
    protected void initializeDeviceDetails() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isAndroidJellyBean4_3OrGreater = true;
            } else {
                isAndroidJellyBean4_3OrGreater = false;
            }

            ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            deviceScreenInfo = sharedApplicationContext.getResources().getDisplayMetrics();
            long totalMemory = memInfo.totalMem;
            // Integer division truncates: 1,932,735,283 bytes gives 1843 MB, which lands in
            // EXCELLENT.
            long totalMemoryInMb = (totalMemory / 1024) / 1024;
            amountOfRam = (int) totalMemoryInMb;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isAndroidJellyBean4_3OrGreater = true;
            } else {
                isAndroidJellyBean4_3OrGreater = false;
            }
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isAndroidLollipop5_0OrGreater = true;
                } else {
                    isAndroidLollipop5_0OrGreater = false;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isAndroidNougat7_0OrGreater = true;
            } else {
                isAndroidNougat7_0OrGreater = false;
            }
            // Thresholds are in MB and checked from high to low, so the first match wins.
            if (amountOfRam >= 2400) {
                currentPhonePerformanceType = PhonePerformanceType.DOUBLE_EXCELLENT;
            } else if (amountOfRam >= 1800) {
                currentPhonePerformanceType = PhonePerformanceType.EXCELLENT;
            } else if (amountOfRam >= 1300) {
                currentPhonePerformanceType = PhonePerformanceType.VERY_GOOD;
            } else if (isAndroidLollipop5_0OrGreater || amountOfRam > 760) {
                currentPhonePerformanceType = PhonePerformanceType.GOOD;
            } else {
                currentPhonePerformanceType = PhonePerformanceType.NORMAL;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                isMlTtFontsSupportedByDevice = false;
            } else {
                isMlTtFontsSupportedByDevice = true;
            }
        } catch (Exception ex) {
            // A failure here leaves the flags partly set and the tier possibly null.
            ExceptionManager.processCaughtException(sharedApplicationContext, ex, "In app oncreate initi dev details");
        }
    }


    @Override
    public void onTrimMemory(int level) {
        try {
            FbbUtils.log("=========== onTrimMemory (" + level + ") ===========");
            if (WaWebBackgroundService.isRunning()
                    && !WaWebBackgroundService.getSharedInstance().isDpSyncInProgress()
                    && OnlineHistoryManager.getInstance(sharedApplicationContext).shallRunWaWebInAlwaysOnMode()) {
                // Short-circuit: when MainActivity is not running, getSharedInstance is never
                // called.
                if (!MainActivity.isRunning() || !MainActivity.getSharedInstance().isActivityInForeground()) {
                    FbbUtils.log("=========== onTrimMemory (" + level + ") =========== : Needs Action ");
                    switch (level) {
                        case TRIM_MEMORY_RUNNING_CRITICAL:
                        case TRIM_MEMORY_RUNNING_LOW:

                        case TRIM_MEMORY_RUNNING_MODERATE:
                            FbbUtils.log("=========== onTrimMemory (" + level + ") =========== : Restarting ");

                            if (OnlineHistoryManager.getInstance(sharedApplicationContext).shallRestartServiceOnTrimMemoryCaseOne()) {
                                WaWebBackgroundService.getSharedInstance().doRestartService();
                            }

                            break;
                        case TRIM_MEMORY_MODERATE:
                        case TRIM_MEMORY_COMPLETE:
                        case TRIM_MEMORY_BACKGROUND:
                            FbbUtils.log("=========== onTrimMemory (" + level + ") =========== : Restarting ");

                            if (OnlineHistoryManager.getInstance(sharedApplicationContext).shallRestartServiceOnTrimMemoryCaseTwo()) {
                                WaWebBackgroundService.getSharedInstance().doRestartService();
                            }
                            break;

                    }
                    super.onTrimMemory(level);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            super.onTrimMemory(level);


        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FbbUtils.log("=========== OnLowMemory ===========");

    }



    public static void log(String data) {
        FbbUtils.log(FbbApplication.class.getSimpleName(), data);
    }
    /**
     * Memory-only, so it is false again after every process start, while the sync timestamp below
     * persists in SharedPreferences.
     */
    static boolean isLatestProfileDataInCache = false;
    public static boolean isLatestProfileDataInCache() {
        return isLatestProfileDataInCache;
    }

    private static String LATEST_PROFILE_DATA_LAST_SYNCED_AT = "LATEST_PROFILE_DATA_LAST_SYNCED_AT";
    /**
     * Sets the memory flag and stores the current timestamp that getLatestProfileDataLastSyncedAt
     * reads back.
     */
    public static void setAsLatestProfileDataCacheAvailable(Context context) {
        isLatestProfileDataInCache = true;

        FbbUtils.saveToSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, FbbUtils.getCurrentTimestamp());

    }

    /**
     * Stores 0, the same default getLatestProfileDataLastSyncedAt uses when the key is missing.
     */
    public static void resetSyncLatestProfileDataTimeout(Context context) {
        FbbUtils.saveToSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT,  0);

    }


    public static long getLatestProfileDataLastSyncedAt(Context context) {
        return  FbbUtils.getLongFromSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, 0L);
    }

    /**
     * Clears only the memory flag; the stored timestamp is left as it is.
     */
    public static void setAsLatestProfileDataCacheExpired() {
        isLatestProfileDataInCache = false;
    }

    /**
     * Keeps the object only when hasVersionChanged is true; null input, a missing key or
     * {"hasVersionChanged": false} clear it. If getBoolean throws, the previous value is kept.
     */
    public static void setNewUpdateAvailableForAppDetails(JSONObject newAppVersionDetailsObj) {
        try {
            if (newAppVersionDetailsObj != null && newAppVersionDetailsObj.has("hasVersionChanged") && newAppVersionDetailsObj.getBoolean("hasVersionChanged")) {
                newUpdateAvailableAppVersionDetails = newAppVersionDetailsObj;
            } else {
                newUpdateAvailableAppVersionDetails = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static JSONObject getNewUpdateAvailableForAppDetails() {
            return newUpdateAvailableAppVersionDetails;
    }

}
