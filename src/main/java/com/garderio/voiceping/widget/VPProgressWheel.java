/*
 * Animates the wheel from its current progress up to 360 over a given duration by queuing one
 * delayed handler message per remaining step. Each message raises progress by one, and the step
 * that reaches 360 calls the listener. stop and start both clear queued steps first.
 * continueAnimation only sets progress from an elapsed ratio and queues nothing. The handler holds
 * the wheel weakly, so steps arriving after the wheel is gone do nothing.
 */
package com.garderio.voiceping.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.garderio.voiceping.helper.LogUtils;
import com.todddavies.components.progressbar.ProgressWheel;

import java.lang.ref.WeakReference;

public class VPProgressWheel extends ProgressWheel {
    private long duration;
    private OnCompleteListener listenner;
    private final static String TAG = VPProgressWheel.class.getSimpleName();

    /**
     * Shared by start and stop; message code 1 means one progress step.
     */
    Handler handler = new VPProgressWheelHandler(this);
    private int message = 0;

    public VPProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getDuration() {
        return duration;
    }

    public OnCompleteListener getListenner() {
        return listenner;
    }

    public void setListenner(OnCompleteListener listenner) {
        this.listenner = listenner;
    }

    public interface OnCompleteListener {
        public void onComplete();
    }

    public void stop() {
        handler.removeMessages(1);
        setProgress(0);
        setListenner(null);
    }

    public void start(long duration, OnCompleteListener onCompleteListener) {
        // Steps still queued from an earlier start would run beside the new ones.
        handler.removeMessages(1);
        this.duration = duration;
        this.listenner = onCompleteListener;
        // a full wheel is 360 progress steps, one message per step
        long timeinterval = duration / 360;

        // A duration under 360 ms gives an interval of 0. The listener then fires at once, and
        // no steps are posted.
        if (timeinterval == 0 && getListenner() != null) {
            getListenner().onComplete();
            return;
        }

        int startProgress = getProgress();
        // Delays count from this call: a 3600 ms duration gives an interval of 10, and from
        // progress 300 the 60 steps fire at 0, 10, up to 590 ms.
        for (int i = startProgress; i < 360; ++i) {
            handler.sendEmptyMessageDelayed(1, (i - startProgress) * timeinterval);
        }
    }

    public void continueAnimation(long currentMillis, long duration, OnCompleteListener onCompleteListener) {
        // Progress is the elapsed fraction of 360, truncated: 1500 of 3000 ms gives 180.
        float ratioFinished = ((float) currentMillis / duration);
        int currentProgress = (int) (ratioFinished * 360);
        LogUtils.LOGV(TAG, "currentProgress:" + currentProgress);
        setProgress(currentProgress);
    }


    private static class VPProgressWheelHandler extends Handler{

        /**
         * A cleared reference makes handleMessage return without touching anything.
         */
        private final WeakReference<VPProgressWheel> mVPProgressWheel;

        public VPProgressWheelHandler(VPProgressWheel vpProgressWheel) {
            mVPProgressWheel = new WeakReference<>(vpProgressWheel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VPProgressWheel mProgressWheel = mVPProgressWheel.get();
            if (mProgressWheel == null)
                return;

            if (msg.what == 1) {
                // Steps at 360 are ignored, so the listener fires only on the step that first
                // reaches 360.
                if(mProgressWheel.getProgress() < 360){
                    mProgressWheel.incrementProgress();
                    if (mProgressWheel.getProgress() == 360 && mProgressWheel.getListenner() != null){
                        mProgressWheel.getListenner().onComplete();
                    }
                }
            }
        }
    }
}
