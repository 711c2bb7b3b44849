/*
 * Replaces the stored contact set with a supplied list in the background and broadcasts the
 * result. Contacts absent from the new list are hidden by clearing showContact rather than
 * deleted, and every supplied user is marked as a contact and inserted. The "finish_sync_contacts"
 * flag is false while this runs and set true in onPostExecute, which posts GetContactsEvent and
 * shows a toast.
 */
package com.garderio.voiceping.asynctask;

import android.os.AsyncTask;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.GetContactsEvent;
import com.garderio.voiceping.model.User;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UpdateUserTask extends AsyncTask<List<User>, Void, List<User>> {

    private static final String TAG = UpdateUserTask.class.getSimpleName();

    @Override
    protected List<User> doInBackground(List<User>... params) {
        Remember.putBoolean("finish_sync_contacts", false);
        DBUserAdapter adapter = new DBUserAdapter(VoiceOverApplication.getInstance());
        List<User> users = null;

        List<User> oldUsers = adapter.getContactUser();

        // A null or empty list leaves the database untouched and returns the current contacts; the
        // finished flag is still set in onPostExecute.
        if (params[0] == null || params[0].isEmpty()){
            return oldUsers;
        }

        if (oldUsers != null && !oldUsers.isEmpty()){
            for (User u1 : oldUsers){
                // The membership test relies on User.equals.
                if (!params[0].contains(u1)){
                    u1.setShowContact(false);
                    adapter.update(u1);
                    // Triggers onProgressUpdate, which does nothing.
                    publishProgress();
                }

            }
        }

        for (User user : params[0]){
            user.setShowContact(true);
        }
        adapter.insertRecords(params[0]);
        // Read back from the database so the result reflects the stored state after the insert.
        users = adapter.getContactUser();

        return users;
    }

    @Override
    protected void onProgressUpdate(Void... args) {
    }

    @Override
    protected void onPostExecute(List<User> users) {
        VPLog.getInstance().logDefault(TAG, "finish");
        Remember.putBoolean("finish_sync_contacts", true);
        VPLog.getInstance().logDefault(TAG, "contacts synced: " + Remember.getBoolean("finish_sync_contacts", false));
        EventBus.getDefault().post(new GetContactsEvent(EventStatus.SUCCEED, users));
        Utils.showToast(VoiceOverApplication.getInstance().getApplicationContext(), R.string.sync_contact_finished);
    }
}
