/*
 * Robolectric tests of how the sync service WaWebBackgroundService is started again: the
 * JobScheduler job and KickStartSyncJobService, the auto-start alarm and
 * KickStartSyncFromAlarmManagerService, FbbApplication's restart helpers, onTrimMemory under
 * different preference settings, and MainActivity's restart extras. The helpers read the shadow
 * AlarmManager's scheduled alarms and the application's queue of started services.
 * getNextStartedService empties that queue one intent at a time, so each check consumes what it
 * reads.
 */
package com.telreza.sync_contact_images.services;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.telreza.AppTestBase;
import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.sync_contact_images.activities.MainActivity;
import com.telreza.sync_contact_images.controllers.OnlineHistoryManager;
import com.telreza.sync_contact_images.utils.JobSchedulerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncServiceSchedulingTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    private Intent alarmIntent(int index) {
        // The intent saved inside the PendingIntent of the alarm at that index; it throws if fewer
        // alarms are scheduled.
        return shadowOf(alarms().getScheduledAlarms().get(index).operation).getSavedIntent();
    }

    private void assertStartedSyncService() {
        // Takes the oldest started-service intent not yet read; when there is none it is null and
        // getComponent() fails.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(WaWebBackgroundService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void syncJobIsScheduledOnceRemovedAndKicksTheService() {
        JobScheduler jobScheduler = app().getSystemService(JobScheduler.class);
        JobSchedulerUtils.scheduleJob(app());
        JobSchedulerUtils.scheduleJob(app());
        assertEquals(1, jobScheduler.getAllPendingJobs().size());
        assertEquals(KickStartSyncJobService.class.getName(), jobScheduler.getAllPendingJobs().get(0).getService().getClassName());
        JobSchedulerUtils.removeJob(app());
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());

        // false tells JobScheduler that no work keeps running; the job only starts the sync
        // service, which is checked next.
        assertFalse(Robolectric.buildService(KickStartSyncJobService.class).create().get().onStartJob(null));
        assertStartedSyncService();
    }

    @Test
    public void autoStartAlarmIsSetCancelledAndItsServiceKicksTheSyncService() {
        FbbApplication.scheduleAutoStartOfService(app());
        // Scheduling twice still leaves one alarm, since setting an alarm again with an equal
        // PendingIntent replaces the earlier one.
        FbbApplication.scheduleAutoStartOfService(app());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(KickStartSyncFromAlarmManagerService.class.getName(), alarmIntent(0).getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().getScheduledAlarms().get(0).getType());
        FbbApplication.removeScheduleAutoStartOfService(app());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        KickStartSyncFromAlarmManagerService kickStarter = Robolectric.buildService(KickStartSyncFromAlarmManagerService.class).create().startCommand(0, 1).get();
        // The service entered the foreground with notification id 123355 and then left it, before
        // stopping itself.
        assertEquals(123355, shadowOf(kickStarter).getLastForegroundNotificationId());
        assertTrue(shadowOf(kickStarter).isForegroundStopped());
        assertStartedSyncService();
        assertTrue(shadowOf(kickStarter).isStoppedBySelf());
    }

    @Test
    public void restartsSetTheirAlarmsAndEndTheProcess() {
        Robolectric.buildService(WaWebBackgroundService.class).create().startCommand(0, 1);
        blockSystemExit();
        FbbApplication.doRestart(app(), true, true);
        Intent activity = alarmIntent(0);
        assertEquals(MainActivity.class.getName(), activity.getComponent().getClassName());
        assertTrue(activity.getBooleanExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD, false));

        FbbApplication.doRestartServiceOnly(app());
        // Index 1 because doRestart's alarm for MainActivity is still at index 0.
        assertEquals(WaWebBackgroundService.class.getName(), alarmIntent(1).getComponent().getClassName());
    }

    /**
     * Returns how many alarms onTrimMemory(level) set, counted from an emptied list so that
     * earlier calls don't add to the count.
     */
    private int restartAlarmsAfterTrim(int level) {
        // getNextScheduledAlarm removes the alarm it returns, so this empty loop drains the list.
        while (alarms().getNextScheduledAlarm() != null) {
            // Drops the alarms set before.
        }
        app().onTrimMemory(level);
        return alarms().getScheduledAlarms().size();
    }

    @Test
    public void trimMemoryRestartsAnAlwaysOnServiceOnlyAtTheNamedLevelsAndSettings() {
        // Created but not started; with the always-on preference off, even TRIM_MEMORY_BACKGROUND
        // sets no alarm.
        Robolectric.buildService(WaWebBackgroundService.class).create();
        blockSystemExit();
        assertEquals(0, restartAlarmsAfterTrim(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND));

        // apply() updates the in-memory preferences at once, so onTrimMemory sees the value in the
        // next call.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(OnlineHistoryManager.RUN_WA_WEB_IN_ALWAYS_ON_MODE, true).apply();
        assertEquals(1, restartAlarmsAfterTrim(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND));
        assertEquals(0, restartAlarmsAfterTrim(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW));
        assertEquals(0, restartAlarmsAfterTrim(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(OnlineHistoryManager.RESTART_SERVICE_ON_TRIM_MEMORY_CASE_ONE, true)
                .putBoolean(OnlineHistoryManager.RESTART_SERVICE_ON_TRIM_MEMORY_CASE_TWO, false).apply();
        // With case one on and case two off, RUNNING_LOW now sets an alarm while COMPLETE still
        // does not.
        assertEquals(1, restartAlarmsAfterTrim(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW));
        assertEquals(0, restartAlarmsAfterTrim(ComponentCallbacks2.TRIM_MEMORY_COMPLETE));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Once MainActivity has been launched, RUNNING_LOW sets no alarm under the same settings.
        assertEquals(0, restartAlarmsAfterTrim(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW));
    }

    @Test
    public void mainActivityStartsTheSyncServiceThatARestartAsksFor() {
        Intent restart = new Intent(app(), MainActivity.class).putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, true)
                .putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD, true);
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(WaWebBackgroundService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(WaWebBackgroundService.EXTRA_WITH_DP_DOWNLOAD, false));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Null because the restart's started intent was already read, so a launch without the
        // extras starts no service.
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
