/*
 * A started service that reports the device location through local broadcasts sent with the action
 * SettingFragment.ACTION_NAME. On each start it first broadcasts a SHOW_PROGRESS command, then
 * registers one listener with the GPS provider and one with the network provider. Every fix from
 * either provider is sent as a GET_LOCATION broadcast carrying longitude and latitude. All
 * registered listeners are kept in a list so onDestroy can unregister them, and onBind returns
 * null, so the service cannot be bound.
 */
package alnenix.com.Main.Util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import android.support.v4.content.LocalBroadcastManager;
import app.macro.SettingFragment;

import java.util.ArrayList;
import java.util.List;

public class GPSService extends Service {

    //GPS
    private LocationManager locationManager;
    /**
     * Holds every listener passed to requestLocationUpdates; each start adds two, and onDestroy
     * removes them all.
     */
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();

    /**
     * Records the listener in the list before it is handed to the location manager, so it can be
     * removed later.
     */
    private LocationListener track(LocationListener listener) {
        listeners.add(listener);
        return listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The progress broadcast goes out before updates are requested, so the receiver can show
     * progress while it waits for the first fix.
     */
    private void showProgress() {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "SHOW_PROGRESS");

        Intent in = new Intent(SettingFragment.ACTION_NAME);
        in.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        startLocationUpdates();
    }

    /**
     * Null locations are skipped; the broadcast carries only the two coordinates, so accuracy,
     * provider and time are not passed on.
     */
    private void broadcastLocation(Location location) {
        if (location != null) {
            Double longitude = location.getLongitude();
            Double latitude = location.getLatitude();

            Bundle bundle = new Bundle();
            bundle.putString("cmd", "GET_LOCATION");
            bundle.putDouble("longitude", longitude);
            bundle.putDouble("latitude", latitude);

            Intent in = new Intent(SettingFragment.ACTION_NAME);
            in.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }
    }

    /**
     * Permission is not checked here; without location permission requestLocationUpdates throws
     * SecurityException. Both providers use a minimum interval of 15 ms and a minimum distance of
     * 10 m, so updates are limited mainly by the distance moved.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Start location retrieval
        locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15, 10, track(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                broadcastLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        }));
        // Network
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15, 10, track(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                broadcastLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        // locationManager is still null if the service was never started, and then there is
        // nothing to unregister; the list is cleared in either case.
        if (locationManager != null) {
            for (LocationListener listener : listeners) {
                locationManager.removeUpdates(listener);
            }
        }
        listeners.clear();
        super.onDestroy();
    }

    /**
     * Every start request, including repeats while the service is already running, triggers
     * showProgress and registers another pair of listeners.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        showProgress();
    }
}
