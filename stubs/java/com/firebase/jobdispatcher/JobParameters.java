// Stand-in for Firebase JobDispatcher's JobParameters: the extras of a job.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    Bundle getExtras();
}
