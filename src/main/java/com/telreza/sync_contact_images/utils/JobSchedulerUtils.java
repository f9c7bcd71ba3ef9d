/*
 * Registers, detects and cancels one persisted periodic job under a fixed id that runs the sync
 * job service. scheduleJob first asks isJobServiceOn, which scans the scheduler's pending jobs for
 * that id, and builds a job only when none is found, so repeated calls leave an existing job
 * untouched; removeJob runs the same check before cancelling. Messages go to a text log through
 * the shared logging helper.
 */
package com.telreza.sync_contact_images.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.sync_contact_images.controllers.WAConnectionManager;
import com.telreza.sync_contact_images.services.KickStartSyncJobService;

public class JobSchedulerUtils {
    public static final int JOB_ID_FOR_SYNC = 1001;

    private static final long TWELVE_HOURS_INTERVAL = 1000 * 60 * 60 * 12;
    private static final long ONE_DAY_INTERVAL = 1000 * 60 * 60 * 24;
    private static final long ONE_WEEK_INTERVAL = ONE_DAY_INTERVAL * 7;


    public static void scheduleJob(Context context) {
        try {
            //Check if job has been scheduled itself
            if (isJobServiceOn(context, JobSchedulerUtils.JOB_ID_FOR_SYNC)) {
                log("scheduleJob : already exists. Not adding");
            } else {
                WAConnectionManager.getInstance(context); //make sure the connection manager is initialised
                log("scheduleJob : Scheduling start");
                ComponentName componentName = new ComponentName(context, KickStartSyncJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_FOR_SYNC, componentName);

                // The storage-not-low constraint exists only from Android O, so older devices
                // schedule without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    builder.setRequiresStorageNotLow(true);

                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); //any network
                // Persisted jobs survive device reboots.
                builder.setPersisted(true);
                builder.setRequiresCharging(false);

                long ONE_HOUR_IN_MILLS = 3600 * 1000;
                long FOUR_HOURS_IN_MILLS = ONE_HOUR_IN_MILLS * 4;
                // 3,600,000 / 3 = 1,200,000 ms, twenty minutes; the interval above is 14,400,000
                // ms, four hours.
                long TWENTY_MINUTES_IN_MILLS = ONE_HOUR_IN_MILLS / 3;

                long expectedIntervalInMills = FOUR_HOURS_IN_MILLS;
                long expectedFlexInMills = TWENTY_MINUTES_IN_MILLS;

                // The flex overload exists only from Android N; earlier versions take just the
                // four-hour interval.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    builder.setPeriodic(expectedIntervalInMills, expectedFlexInMills);
                else
                    builder.setPeriodic(expectedIntervalInMills);

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Without a scheduler service nothing is scheduled and nothing is logged.
                if (jobScheduler != null) {
                    // The returned status is JobScheduler.RESULT_SUCCESS or RESULT_FAILURE.
                    int status = jobScheduler.schedule(builder.build());
                    log("scheduleJob : Scheduled : " + status);
                }

            }
        } catch (Exception e) {
            // Any failure is only printed, so callers never see whether scheduling worked.
            e.printStackTrace();
        }
    }

    public static boolean isJobServiceOn(Context context, int requiredJobId) {
        boolean hasBeenScheduled = false;

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Stops at the first job with a matching id; an empty pending list leaves the result
            // false.
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == requiredJobId) {
                    log("Job found : " + jobInfo);
                    hasBeenScheduled = true;
                    break;
                }
            }
        }
        return hasBeenScheduled;
    }

    public static void removeJob(Context context) {
        if (!isJobServiceOn(context, JOB_ID_FOR_SYNC)) {
            log("removeJob not required");
        } else {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.cancel(JOB_ID_FOR_SYNC);
                log("scheduleJob : removed");
            }
        }
    }

    private static void log(String string) {
        FbbUtils.logToTextFile(JobSchedulerUtils.class.getSimpleName(), string);
    }
}
