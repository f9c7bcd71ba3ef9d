package com.telreza.sync_contact_images.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The periodic job that JobSchedulerUtils schedules: starts the sync service when it is not
 * running.
 */
public class KickStartSyncJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!WaWebBackgroundService.isRunning()) {
            startService(new Intent(this, WaWebBackgroundService.class));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
