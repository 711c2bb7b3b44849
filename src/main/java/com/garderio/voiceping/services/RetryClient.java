/*
 * Resends recently unsent private messages in the background, then decides whether the retry
 * schedule should go on. RetryClient.execute reads the unsent rows and posts an OnRetryEvent for
 * each private one. It then reads the rows again: if none are left, the retry service is
 * cancelled, otherwise it is scheduled to repeat. The owning Service is stopped on the main thread
 * once the background work is done.
 */
package com.garderio.voiceping.services;

import android.app.Service;
import android.os.AsyncTask;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.event.OnRetryEvent;
import com.garderio.voiceping.helper.RetryServiceHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.vp.VoiceProcessorState;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RetryClient {

    private static final String TAG = RetryClient.class.getSimpleName();
    Service service;

    public RetryClient(Service service){
        this.service = service;
    }

    /**
     * Database reads and the 2-second pauses in resendMessage run inside the AsyncTask, so the
     * caller's thread never blocks.
     */
    public void execute(){
        VPLog.getInstance().logDefault(TAG, "RetryClient execute start");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int unsentMessageCounts;
                VPLog.getInstance().logDefault(TAG, "retry-service: doing background");
                DBRecordAdapter recordAdapter = new DBRecordAdapter(service);
                List<RecordModel> unsentMessages = recordAdapter.getRecentUnsentMessages();

                VPLog.getInstance().logDefault(TAG, "retry-service: count 1 : " + (unsentMessages == null ? "null" : unsentMessages.size()));

                if (unsentMessages != null) {
                    for (RecordModel message : unsentMessages) {
                        // Only private-channel messages are resent; group messages stay unsent and
                        // are only logged.
                        if (message.getType() == ChannelType.Private_type.getType()) {
                            VPLog.getInstance().logDefault(TAG, "Resend to user: " + message.getToUser());
                            resendMessage(message);
                        } else {
                            VPLog.getInstance().logDefault(TAG, "group message won't be resent.");
                        }
                    }
                }

                // The list is read again after resending, so any message sent in the meantime no
                // longer counts toward rescheduling.
                unsentMessages = recordAdapter.getRecentUnsentMessages();
                if (unsentMessages != null) {
                    unsentMessageCounts = unsentMessages.size();
                } else {
                    unsentMessageCounts = 0;
                }

                // A null list is treated like an empty one. Both cancel the retry service.
                if (unsentMessageCounts == 0) {

                    RetryServiceHelper.cancelRetryService();

                } else {
                    // scheduleRetryServiceOnRepeat is called once for each private message that is
                    // still unsent, and not at all when every remaining message is a group
                    // message.
                    for (RecordModel message : unsentMessages) {
                        if (message.getType() == ChannelType.Private_type.getType()) {
                            VPLog.getInstance().logDefault(TAG, "RetryClient execute scheduleRetryServiceOnRepeat");
                            RetryServiceHelper.scheduleRetryServiceOnRepeat();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                VPLog.getInstance().logDefault(TAG, "RetryClient execute stop");
                // This runs on the main thread after doInBackground returns, so the service stops
                // only after every resend and every pause has finished.
                service.stopSelf();
            }
        }.execute();
    }

    /**
     * Posts one retry event for the record, except while VoiceProcessorState reports a recording,
     * and then always pauses for 2 seconds.
     */
    private void resendMessage(RecordModel recordModel){
        VPLog.getInstance().logDefault(TAG, "RetryClient resendMessage start");
        if(!VoiceProcessorState.getInstance().isRecording()) {
            // Content type 1 hands over the RecordModel itself. Any other type is converted with
            // toMessage(false) and sent as a Message.
            if (recordModel.getContentType() == 1){
                OnRetryEvent onRetryEvent = new OnRetryEvent();
                onRetryEvent.setContentType(recordModel.getContentType());
                onRetryEvent.setRecordModel(recordModel);
                EventBus.getDefault().post(onRetryEvent);
            }else {
                Message message = recordModel.toMessage(false);
                OnRetryEvent onRetryEvent = new OnRetryEvent();
                onRetryEvent.setContentType(recordModel.getContentType());
                onRetryEvent.setMessage(message);
                EventBus.getDefault().post(onRetryEvent);
            }
        }

        VPLog.getInstance().logDefault(TAG, "RetryClient resendMessage sleep 2s");
        try {
            // The pause holds the background thread between resends. With three private messages,
            // the loop takes about 6 seconds plus the database work.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // An interruption is logged and reported, and the loop goes on with the next message.
            VPLog.getInstance().logDefault(TAG, "Caught Exception: " + e.getMessage());
            Utils.notifyException(e, "RetryClient resendMessage InterruptedException: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
