package com.zalbetia.digital.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobServicesTest {

    @Test
    public void collectorsJobBroadcastsItsId() throws Exception {
        Intent sent = runJob(CollectorsJobService.class, "com.zalbetia.digital.mobilesdk.JOB_SERVICE_ID", 7);
        assertEquals(7, sent.getIntExtra("com.zalbetia.digital.mobilesdk.COLLECTOR_ID_KEY", -1));
    }

    @Test
    public void requestJobBroadcastsItsId() throws Exception {
        Intent sent = runJob(RequestJobService.class, "com.zalbetia.digital.mobilesdk.RequestGenerator.JOB_SERVICE_ID", 8);
        assertEquals(8, sent.getIntExtra("com.zalbetia.digital.mobilesdk.REQUEST_ID_KEY", -1));
    }

    @Test
    public void targetEvaluatorJobBroadcasts() throws Exception {
        Intent sent = runJob(TREJobService.class, "com.zalbetia.digital.mobilesdk.TargetEvaluator.JOB_SERVICE_ID", 9);
        assertFalse(sent.hasExtra("com.zalbetia.digital.mobilesdk.REQUEST_ID_KEY"));
    }

    /** Runs the job as the system does for a service the manifest registers, and returns the one local broadcast. */
    private static Intent runJob(Class<? extends JobService> type, String action, int jobId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo info = context.getPackageManager().getServiceInfo(new ComponentName(context, type), PackageManager.GET_META_DATA);
        assertEquals("android.permission.BIND_JOB_SERVICE", info.permission);

        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));

        JobService service = Robolectric.buildService(type).create().get();
        assertFalse(service.onStartJob(jobParameters(jobId)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    private static JobParameters jobParameters(int jobId) throws Exception {
        // The one that builds it from values, not from a Parcel: the order reflection lists them in varies.
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (!java.util.Arrays.asList(candidate.getParameterTypes()).contains(android.os.Parcel.class)) {
                constructor = candidate;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        constructor.setAccessible(true);
        JobParameters params = (JobParameters) constructor.newInstance(args);
        ReflectionHelpers.setField(params, "jobId", jobId);
        return params;
    }
}
