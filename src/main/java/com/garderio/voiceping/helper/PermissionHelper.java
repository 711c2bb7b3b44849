/*
 * Builds the list of runtime permissions the app needs and requests the ungranted ones from an
 * Activity. askPermissionAsync and askLocationPermission defer requestDangerousPermissions by 1.5
 * seconds on Android 6 and up. That method builds the list lazily, keeps the ungranted entries,
 * classifies them with getPermissionSummary and prompts through askPermissions. The instance keeps
 * the list and the mIsAskedByUser flag between calls, and a persisted Remember flag allows only
 * one prompt that the app starts by itself per install.
 */
package com.garderio.voiceping.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.locationtracking.LocationUtil;
import com.tumblr.remember.Remember;

import java.util.ArrayList;

public final class PermissionHelper {

    /**
     * Persisted flag, read with a default of true, that turns false after the first prompt is
     * made.
     */
    private static final String PREFS_OPEN_PERMISSION_SETTING_FIRST_TIME = "PREFS_OPEN_PERMISSION_SETTING_FIRST_TIME";
    /**
     * Passed to every requestPermissions call here; the Activity's result callback receives it
     * back to recognise these results.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Null until initDangerousPermissions runs; each init replaces the list rather than appending
     * to it.
     */
    private ArrayList<String> requiredDangerousPermissions;
    // The prompt that the app asks for by itself at start is shown only once; one that the user's
    // tap asks for always is.
    private boolean mIsAskedByUser = true;

    private static final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the main thread. Below Android 6 nothing is requested.
     */
    public void askPermissionAsync(final Activity activity){
        mIsAskedByUser = false;

        //Permissions required for Android 6+
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestDangerousPermissions(activity);
                }
            },1500);
        }
    }

    /**
     * Setting mIsAskedByUser back to true after askPermissionAsync still takes effect because the
     * request runs 1.5 seconds later. This prompt is therefore treated as user-asked and is not
     * held to the once-only limit.
     */
    public void askLocationPermission(final Activity activity){
        initDangerousPermissions();
        requiredDangerousPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requiredDangerousPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        askPermissionAsync(activity);
        mIsAskedByUser = true;
    }

    private void initDangerousPermissions(){

        requiredDangerousPermissions = new ArrayList<>();
        requiredDangerousPermissions.add(Manifest.permission.RECORD_AUDIO);
        requiredDangerousPermissions.add(Manifest.permission.CAMERA);
        requiredDangerousPermissions.add(Manifest.permission.CALL_PHONE);
        requiredDangerousPermissions.add(Manifest.permission.READ_PHONE_STATE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            requiredDangerousPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requiredDangerousPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // At startup, location is only requested when LocationUtil reports it enabled;
        // askLocationPermission adds it otherwise.
        if(LocationUtil.isEnabled()) {
            requiredDangerousPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            requiredDangerousPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

    }

    public void requestDangerousPermissions(Activity activity){

        // Builds the list on first use, since askPermissionAsync may run before anything else has
        // set it.
        if (requiredDangerousPermissions == null) initDangerousPermissions();
        //Get ungranted permission
        final ArrayList<String> ungrantedDangerousPermissions= getUngrantedDangerousPermissionsList(activity);

        int summary = getPermissionSummary(activity, ungrantedDangerousPermissions);
        LogUtils.LOGV(TAG, "summary:" + summary);

        // A summary of 0 means nothing is ungranted, so no prompt is made.
        switch(summary){
            case -2:
            case -1:
                // Only prompt once by itself; later prompts are left to the user
                if(!activity.isFinishing() && (mIsAskedByUser || Remember.getBoolean(PREFS_OPEN_PERMISSION_SETTING_FIRST_TIME,true))){
                    askPermissions(activity, ungrantedDangerousPermissions);
                    // Cleared after any prompt, user-asked or not, so later app-started calls skip
                    // the prompt.
                    Remember.putBoolean(PREFS_OPEN_PERMISSION_SETTING_FIRST_TIME,false);
                }
                break;
            default: break;
        }
    }

    public boolean canShowPermissionRationaleDialog(Activity activity, ArrayList<String> permissions){

        boolean shouldShowRationale = false;
        for(String permission: permissions){

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                LogUtils.LOGV(TAG, "Permission should be shown");
                shouldShowRationale = true;
                break;
            }
        }

        if(!shouldShowRationale) LogUtils.LOGV(TAG, "Permission should NOT be shown");
        return shouldShowRationale;
    }

    private void askPermissions(Activity activity, ArrayList<String> permissions){
        // Skips the system call for an empty list, so an all-granted list shows no dialog.
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[permissions.size()]),
                    PERMISSION_REQUEST_CODE);
        }
    }

    private void askPermission(final Activity activity, final String permission){

        ActivityCompat.requestPermissions(activity,new String[]{permission}, PERMISSION_REQUEST_CODE);

    }

    /**
     * OK runs the caller's listener, while Cancel opens BaseActivity with permissions_denied set
     * to true and finishes the current activity.
     */
    private void showMessageOKCancel(final Activity activity, String message, DialogInterface.OnClickListener okListener){
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, BaseActivity.class);
                        intent.putExtra("permissions_denied", true);
                        activity.startActivity(intent);
                        activity.finish();

                    }
                })
                .create()
                .show();
    }

    public boolean isAllRequiredPermissionGranted(Activity activity)
    {
        if(requiredDangerousPermissions == null) initDangerousPermissions();; //In case isAllRequiredPermissionGranted is called before
        // requiredDangerousPermissions is init
        boolean isAllPermissionAvailable = true;
        // Stops at the first ungranted permission; an empty list counts as all granted.
        for(String permission: requiredDangerousPermissions)
        {
            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                isAllPermissionAvailable = false;
                break;
            }
        }
        return isAllPermissionAvailable;

    }

    /**
     * Unlike the other public checks, this does not build the list itself, so
     * requiredDangerousPermissions must already be set. requestDangerousPermissions ensures that
     * before calling it.
     */
    public  ArrayList<String> getUngrantedDangerousPermissionsList(Activity activity){
        ArrayList<String> permissionList = new ArrayList<>();

        for(String permission: requiredDangerousPermissions){
            int result = ActivityCompat.checkSelfPermission(activity, permission);
            if(result != PackageManager.PERMISSION_GRANTED){
                permissionList.add(permission);
            }
        }

        return permissionList;
    }

    /**
     * Check current permission status to provide further permission prompting logic.
     * @param activity
     * @param permissions
     * @return - 0: all given permissions are granted
     *         - -1: a rationale should be shown for an ungranted permission
     *         - -2: an ungranted permission should not show a rationale
     */
    private int getPermissionSummary(Activity activity, ArrayList<String> permissions){

        // A -2 stops the loop and overrides any earlier -1, while a -1 keeps scanning in case a
        // later permission yields -2. For example, CAMERA granted, RECORD_AUDIO with rationale and
        // CALL_PHONE without gives -1, then -2, and returns -2. An empty or fully granted list
        // returns 0.
        int returnValue = 0;
        for(String permission: permissions){

            if(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) continue;
            else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    returnValue = -1;
                    LogUtils.LOGV(TAG, "Permission:" + permission + " status:" + returnValue);
                } else {
                    returnValue = -2;
                    LogUtils.LOGV(TAG, "Permission:" + permission + " status:" + returnValue);
                    break;
                }
            }
        }

        return returnValue;
    }


}
