/*
 * Scheduled job whose only work is to relay its job id to in-process listeners as a local
 * broadcast with a fixed action, then report that it is done. onStopJob returns true, asking the
 * scheduler to reschedule the job if it is stopped early.
 */
package com.zalbetia.digital.mobilesdk;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CollectorsJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId();
        Intent intent = new Intent("com.zalbetia.digital.mobilesdk.JOB_SERVICE_ID");
        intent.putExtra("com.zalbetia.digital.mobilesdk.COLLECTOR_ID_KEY", jobId);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // The broadcast is the whole job, so false tells the system that it is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
