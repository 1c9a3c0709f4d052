package com.zalbetia.digital.mobilesdk;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Forwards the job as a local broadcast. Unlike the other job services, it adds no job id extra.
 */
public class TREJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent("com.zalbetia.digital.mobilesdk.TargetEvaluator.JOB_SERVICE_ID");

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // The broadcast is the whole job, so false tells the system that it is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
