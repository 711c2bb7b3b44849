/*
 * Runs one retry pass by handing this service to a RetryClient whenever GcmNetworkManager fires
 * the task.
 */
package com.garderio.voiceping.services;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class RetryService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {
        RetryClient retryClient = new RetryClient(this);
        retryClient.execute();
        // Success is reported right away, while RetryClient's background work is still running.
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
