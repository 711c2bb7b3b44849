/*
 * Watches an external provider's myinfo table for this device's own identity and connection state.
 * Each change reads the last row and logs its ufmi, name, connection flag and disconnect cause.
 * When the row is connected and has a non-empty ufmi, the ufmi is filtered with GridUtils, stored
 * through UserDataHelper and posted as a GridUserInfoEvent.
 */
package com.garderio.voiceping.grid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.grid.event.GridUserInfoEvent;
import com.garderio.voiceping.helper.UserDataHelper;

import de.greenrobot.event.EventBus;

public class GridUserInfoObserver extends ContentObserver {

    private static final String TAG = GridUserInfoObserver.class.getSimpleName();

    // Content observer constants
    public static final Uri CONTENT_URI = Uri.parse("content://com.smartwalkie.idenptt.data/myinfo");
    /**
     * Columns are read by ordinal, so this order must match UserProjectionIndexes. For example,
     * is_connected is index 3.
     */
    private static final String[] MYINFO_PROJECTION_ALL = {
            "_id",
            "ufmi",
            "name",
            "is_connected",
            "disconnect_cause",
            "disconnect_cause_id"
    };

    /**
     * Enumerates the order of columns in the above projection.
     */
    private enum UserProjectionIndexes {
        Id,
        Ufmi,
        Name,
        Is_connected,
        Disconnect_cause,
        Disconnect_cause_id
    }

    private Context mContext;

    public GridUserInfoObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, CONTENT_URI);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri == null) return;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, MYINFO_PROJECTION_ALL, null, null, null);
        if (cursor == null) return;
        // Only the last row is read, and an empty result is closed and ignored.
        if (cursor.moveToFirst() == false) { cursor.close(); return; }
        cursor.moveToLast();
        String ufmi = cursor.getString(UserProjectionIndexes.Ufmi.ordinal());
        String name = cursor.getString(UserProjectionIndexes.Name.ordinal());
        // Only exactly 1 counts as connected; 0 or any other value gives false.
        boolean isConnected = (cursor.getInt(UserProjectionIndexes.Is_connected.ordinal()) == 1);
        String disconnectCause = cursor.getString(UserProjectionIndexes.Disconnect_cause.ordinal());
        /* disconnectCauseId */cursor.getInt(UserProjectionIndexes.Disconnect_cause_id.ordinal());// not used
        cursor.close();
        VPLog.getInstance().logDefault(
                TAG,
                "Grid: ufmi: " + ufmi + ", name: " + name + ", isConnected: " + isConnected + ", DC cause: "
                        + disconnectCause);
        // Disconnected rows, and rows with a null or empty ufmi, are only logged, so the stored
        // grid user id keeps its previous value.
        if (isConnected && ufmi != null && !ufmi.isEmpty()) {
            String eptt = GridUtils.filterGridUserId(ufmi);
            // The id is stored before the event is posted, and both carry the same filtered value.
            UserDataHelper.setGridUserId(eptt);
            EventBus.getDefault().post(new GridUserInfoEvent(eptt));
        }

    }
}
