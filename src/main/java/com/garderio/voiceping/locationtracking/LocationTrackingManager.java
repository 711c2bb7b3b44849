package com.garderio.voiceping.locationtracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.UserDataHelper;

/**
 * Follows the device location through LocationManager while a user is signed in and keeps the
 * last fix in UserDataHelper.
 */
public class LocationTrackingManager implements LocationListener {

    private static final String TAG = LocationTrackingManager.class.getSimpleName();
    // an update at most once a minute, and only after moving 50 m
    private static final long MIN_TIME_MS = 60 * 1000L;
    private static final float MIN_DISTANCE_M = 50f;

    private static LocationTrackingManager sInstance;
    private final LocationManager mLocationManager;
    private boolean isTracking;

    public static synchronized LocationTrackingManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationTrackingManager();
        }
        return sInstance;
    }

    private LocationTrackingManager() {
        mLocationManager = (LocationManager) VoiceOverApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Requests updates from every enabled provider, unless they run already or nobody is signed
     * in. Without location permission nothing starts.
     */
    public synchronized void initIfNeeded() {
        if (isTracking || UserDataHelper.getUser() == null) {
            return;
        }
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                isTracking = true;
            }
        } catch (SecurityException e) {
            VPLog.getInstance().logDefault(TAG, "No location permission: " + e.getMessage());
        }
        VPLog.getInstance().logDefault(TAG, "initIfNeeded tracking: " + isTracking);
    }

    public synchronized void stopTracking() {
        mLocationManager.removeUpdates(this);
        isTracking = false;
    }

    /**
     * Providers were switched on or off: track again on the ones enabled now.
     */
    public void checkLocationStatus() {
        stopTracking();
        initIfNeeded();
    }

    /**
     * Stops tracking and forgets the last location of the user signing out.
     */
    public void signOut() {
        stopTracking();
        UserDataHelper.setLastLocationTimestamp(0L);
        UserDataHelper.setLastLocationLatitude(0);
        UserDataHelper.setLastLocationLongitude(0);
    }

    @Override
    public void onLocationChanged(Location location) {
        UserDataHelper.setLastLocationTimestamp(location.getTime());
        UserDataHelper.setLastLocationLatitude(location.getLatitude());
        UserDataHelper.setLastLocationLongitude(location.getLongitude());
    }

    // Provider changes reach checkLocationStatus through LocationStatusChangedReceiver.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
