/*
 * Reads and writes a permission table exposed by another package's content provider, and uses it
 * to decide whether permissions still need to be requested. Each row holds an id, a permission
 * name and an integer status. needToAskPermission queries the table and treats any non-zero
 * status, or an empty table, as a reason to ask.
 */
package com.garderio.voiceping.grid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class GridPermissionDataHelper {

    private static final String TAG = GridPermissionDataHelper.class.getSimpleName();
    private static final String IDENPTT_AUTHORITY = "com.smartwalkie.idenptt.data";
    /**
     * Permission
     */
    private static final String PERMISSION_TABLE_NAME = "permission";
    public static final String PERMISSION_COLUMN_ID = "id";
    private static final String PERMISSION_COLUMN_PERMISSION_NAME = "name";
    public static final  String PERMISSION_COLUMN_STATUS = "status";
    /**
     * Built once from the authority and table name; insertPermissionData and getPermissionData
     * both target it.
     */
    private static final Uri PERMISSION_URI = Uri.parse("content://" + IDENPTT_AUTHORITY + "/" + PERMISSION_TABLE_NAME);

    /**
     * Order must match PermissionProjectionIndexes, whose ordinals are used as column indexes.
     */
    private static final String[] PERMISSION_PROJECTION = new String[] {
            PERMISSION_COLUMN_ID,
            PERMISSION_COLUMN_PERMISSION_NAME,
            PERMISSION_COLUMN_STATUS,
    };

    /**
     * Hands one row to the provider's insert; the returned Uri is dropped, so the caller gets no
     * sign of the outcome.
     */
    public static void insertPermissionData(Context context, int id, String name, int status) {
        context.getContentResolver().insert(PERMISSION_URI, getContentValues(id, name, status));
    }


    private static ContentValues getContentValues(int id, String permissionName, int status) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(PERMISSION_COLUMN_ID, id);
        contentValues.put(PERMISSION_COLUMN_PERMISSION_NAME, permissionName);
        contentValues.put(PERMISSION_COLUMN_STATUS, status);

        return contentValues;
    }

    /**
     * Returns the cursor still open, possibly null; the caller owns it and must close it.
     */
    public static Cursor getPermissionData(Context context) {

        // buildUpon().build() yields an equal Uri, so the query runs on PERMISSION_URI itself.
        Uri uri = PERMISSION_URI.buildUpon().build();

        return (context.getContentResolver().query(uri, PERMISSION_PROJECTION, null, null, null));
    }

    private static void getEvent(Cursor cursor) {

        int id = cursor.getInt(PermissionProjectionIndexes.Id.ordinal());
        String permissionName = cursor.getString(PermissionProjectionIndexes.Name.ordinal());
        int status = cursor.getInt(PermissionProjectionIndexes.Status.ordinal());
        Log.i(TAG, "id: " + id + ", name: " + permissionName + ", status: " + status);
    }

    /**
     * Returns false below API 23 and when the query gives a null cursor. Returns true when the
     * table has no rows or any row's status is non-zero; for example, statuses 0, 0, 2 give true,
     * and 0, 0, 0 give false.
     */
    public static boolean needToAskPermission(Context context){
        if(Build.VERSION.SDK_INT >= 23){
            Cursor cursor = getPermissionData(context);
            if(cursor != null && cursor.getCount()!=0) {
                while (cursor.moveToNext()) {
                    // Finds the status column by name rather than by enum ordinal; the loop stops
                    // and closes the cursor at the first non-zero status.
                    if (cursor.getInt(cursor.getColumnIndex(PERMISSION_COLUMN_STATUS)) != 0) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            }else if(cursor != null && cursor.getCount()==0){
                cursor.close();
                return true;
            }
        }
        return false;
    }

    /**
     * Each ordinal equals the column position in PERMISSION_PROJECTION: Id 0, Name 1, Status 2.
     */
    private enum PermissionProjectionIndexes {
        Id,
        Name,
        Status,
    }
}
