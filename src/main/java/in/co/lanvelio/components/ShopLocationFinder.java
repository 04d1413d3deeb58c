/*
 * Finds the device's position and asks the server for store locations near it. start first looks
 * for a cached fix from any provider that is under a minute old and accurate to 50 m or better,
 * and with one it goes straight to the store lookup. Otherwise it may switch Wi-Fi on, waiting up
 * to 5 s, then requests one update from the network provider with GPS as fallback, or GPS then
 * network if Wi-Fi stays off. The boolean passed between useGPS and useNetwork ends the chain
 * after the second provider. Each result, including none, goes through OnLocationChanged, which
 * restores Wi-Fi, shows the fix, fetches stores with MyGet and forwards every outcome to the
 * Listener.
 */
package in.co.lanvelio.components;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.models.StoreLocation;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;

import java.io.InterruptedIOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Find the best location as fast as possible.
 */
public class ShopLocationFinder {

    /**
     * Tag is "LanveLio" followed by the simple class name, giving "LanveLioShopLocationFinder".
     */
    private static final String LOG_TAG = "LanveLio"+ShopLocationFinder.class.getSimpleName();

    /**
     * Connect timeout in milliseconds for the store request. SERVER_TIME_OUT (10 s) serves both as
     * that request's socket timeout and as the deadline for a GPS fix in useGPS.
     */
    private static final int CONNECTION_TIME_OUT = 5000;
    private static final int SERVER_TIME_OUT = 10*1000;

    /**
     * Used by setNs to find and update the status TextView on the UI thread.
     */
    Activity activity;
    LocationManager locationManger;
    /**
     * Holds the listener most recently registered by useGPS or useNetwork, which is the one stop
     * removes.
     */
    LocationListener locationListener;
    /**
     * Set by useGPS and cleared when any fix arrives or GPS reports disabled. The GPS timeout
     * checks it, so a request that already ended does not trigger a second fallback.
     */
    private boolean gpsRunning;
    Listener listener = null;

    WifiManager wifiManager = (WifiManager) MyApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
    /**
     * True only while start itself has switched Wi-Fi on. handleWifi turns Wi-Fi off only in that
     * case, so Wi-Fi the user had enabled is left alone.
     */
    boolean turnOffWifi = false;

    /**
     * The listener receives every outcome, and the location manager comes from the application
     * context rather than the activity.
     */
    public ShopLocationFinder(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        locationManger = (LocationManager) MyApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {

        // A good cached fix lets the lookup run without starting any provider.
        Location bestLocation = getBestLocation();

        Log.d("finding","value="+bestLocation);

        if (bestLocation != null) {

            // follow normal work flow.
            Log.i(LOG_TAG, "Got best last know location.");
            new OnLocationChanged(getBestLocation()).execute();

        } else {

            if (!wifiManager.isWifiEnabled()) {
                Log.v(LOG_TAG, "Turning on wifi.");
                final int waitForWifiEnabledInSeconds = 5;
                // The flag is set before the attempt so the later cleanup switches Wi-Fi off again
                // even if it only came on during the wait.
                turnOffWifi = true;
                boolean wifiTurnedOn = wifiManager.setWifiEnabled(true);

                if (wifiTurnedOn) {
                    // Polls once a second for at most 5 tries and blocks the calling thread while
                    // it waits, so up to about 5 s.
                    for (int i = 0; i < waitForWifiEnabledInSeconds && !wifiManager.isWifiEnabled(); i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.v(LOG_TAG, "Already wifi on.");
                turnOffWifi = false;
            }

            // With Wi-Fi on, network is tried first with GPS as the fallback. If Wi-Fi could not
            // be enabled, the flag is cleared so the cleanup does not switch off something that
            // never came on.
            if (wifiManager.isWifiEnabled()) {
                useNetwork(true);
            } else {
                turnOffWifi = false;
                useGPS(true);
            }
        }

    }

    /**
     * Interactions: initiate network if reached timeout or gps is off, and called from network if provider was off.
     */
    private void useGPS(final boolean goForNetwork){
        Log.i(LOG_TAG, "Searching location using GPS.");

        gpsRunning = true;
        // Overrides only the disabled case. When no network fallback remains, Wi-Fi is restored
        // here because no OnLocationChanged will run to do it.
        locationListener = new locationListenerParent() {
            public void onProviderDisabled(String provider) {
                Log.i(LOG_TAG, "GPS is disabled.");
                gpsRunning = false;
                locationManger.removeUpdates(this);

                if(goForNetwork){
                    useNetwork(!goForNetwork);
                }else{
                    handleWifi();
                    listener.onProviderDisabled(null);
                }
            }
        };

        try {

            // With a null looper the single update is delivered on the calling thread's looper.
            locationManger.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);

            // After SERVER_TIME_OUT, if still not getting location we stop and reset everything.
            Handler handler = new Handler(Looper.getMainLooper());
            // After 10 s with no fix, updates are removed and, on the first attempt only, network
            // is tried; otherwise the client gets no stores.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // If still running.
                    if (gpsRunning) {
                        // Removing the GPS listener first keeps a late GPS fix from starting a
                        // second lookup alongside the network attempt.
                        stop();
                        if (goForNetwork) {
                            useNetwork(!goForNetwork);
                        } else {
                            new OnLocationChanged(null).execute();
                        }
                    }
                }
            }, SERVER_TIME_OUT);

        } catch (Exception e) {
            // A failed request is handled like a timeout: network on the first attempt, otherwise
            // the client gets no stores.
            Log.i(LOG_TAG, e.getMessage());
            if (goForNetwork) {
                useNetwork(!goForNetwork);
            } else {
                new OnLocationChanged(null).execute();
            }
        }
    }

    /**
     * Interactions: initiate gps if network is off and called from gps if reached timeout.
     */
    private void useNetwork(final boolean goForGPS) {
        Log.i(LOG_TAG, "Searching location using Network.");

        // On a disabled network provider it falls back to GPS if allowed, otherwise it tells the
        // client; this path does not restore Wi-Fi.
        locationListener = new locationListenerParent() {
            public void onProviderDisabled(String provider) {
                Log.i(LOG_TAG, "Network is disabled.");
                locationManger.removeUpdates(this);

                if (goForGPS) {
                    useGPS(!goForGPS);
                } else {
                    listener.onProviderDisabled(null);
                }
            }
        };

        try {
            // A disabled provider is sent through the same onProviderDisabled fallback by calling
            // it directly, without registering anything.
            if(locationManger.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                locationManger.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);

            }else{
                locationListener.onProviderDisabled(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (goForGPS) {
                useGPS(!goForGPS);
            } else {
                new OnLocationChanged(null).execute();
            }
        }
    }

    /**
     * Base listener for both providers. A fix from either one clears gpsRunning, which cancels the
     * GPS timeout's fallback, and starts the store lookup; the other callbacks only log.
     */
    class locationListenerParent implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            Log.v(LOG_TAG, "onLocationChanged");
            gpsRunning = false;
            new OnLocationChanged(location).execute();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.v(LOG_TAG, "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.v(LOG_TAG, "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.v(LOG_TAG, "onStatusChanged");
        }


    }

    /**
     * Runs the store lookup off the main thread. The constructor runs on the creating thread and
     * switches Wi-Fi back off first if start turned it on.
     */
    private class OnLocationChanged extends AsyncTask<Void, Void, Void> {

        Location location;


        public OnLocationChanged(Location location) {
            handleWifi();
            this.location = location;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // A null location comes from a timeout or a failed request, and it is reported as no
            // stores and not in a store without any request.
            if (location == null) {
                listener.onGettingStoreLocations(null, false);
            } else {

                // setNs posts its work to the UI thread, so the display update does not block this
                // background lookup.
                setNs(location);
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                float accuracy = location.getAccuracy();

                if(listener!=null){
                    listener.onGettingLatLong(lat,lng);
                }

                MyGet storeLocation = new MyGet(MyUrls.GET_STORE_LOCATION, new ListenerAdapter() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // Reads the store_locations array and the in_store flag. Errors are
                        // reported like the no-location case, while offline and timeout are passed
                        // through as they are.
                        JSONArray storeLocationsJsArray = res.optJSONArray("store_locations");
                        boolean inStore = res.optBoolean("in_store");
                        StoreLocation[] storeLocations = StoreLocation.get(storeLocationsJsArray);

                        listener.onGettingStoreLocations(storeLocations,inStore);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("notification", "checking");
                        listener.onGettingStoreLocations(null,false);
                    }

                    @Override
                    public void onOffline(){
                        listener.onOffline();
                        Log.d("offlinemsg", "offlinemsg");
                    }

                    @Override
                    public void onTimeout(java.io.InterruptedIOException e){
                        listener.onTimeout(e);
                        Log.d("sotimeout", "connectiontimeout");
                        Log.d("notification", "checking");
                    }
                });
                // Path example: latitude 12.97, longitude 77.59 and accuracy 20.0 give
                // "/12.97/77.59/20.0".
                storeLocation.setUriPostfix("/"+lat+"/"+lng+ "/" +accuracy);
                storeLocation.setConnectionTimeout(CONNECTION_TIME_OUT);
                storeLocation.setSoTimeout(SERVER_TIME_OUT);

                Log.d("xxxxx","xxxxxx");

                storeLocation.init();
            }
            return null;
        }
    }

    /**
     * Clearing the flag after switching Wi-Fi off makes repeated calls, from the constructor and
     * from the GPS-disabled path, act only once.
     */
    private void handleWifi() {
        if (turnOffWifi) {
            wifiManager.setWifiEnabled(false);
            turnOffWifi = false;
        }
    }

    /**
     * Scans the last known fix of every provider. bestAccuracy starts at 50, so only fixes
     * accurate to 50 m or better qualify, and each later candidate must be at least as accurate,
     * with a tie going to the later provider. Example: gps at 30 m from 20 s ago beats network at
     * 40 m, while network at 25 m from two minutes ago fails the time check, so gps is returned.
     * Returns null when nothing qualifies.
     */
    private Location getBestLocation() {
        // Only locations from the last minute with at least this accuracy qualify.
        final long minTime = System.currentTimeMillis() - 60 * 1000;
        final float ACQUIRE_SESSION_SUFFICIENT_ACCURACY = 50;

        final List<String> providers = locationManger.getAllProviders();

        Log.d("finding", "value=" + providers);

        float accuracy, bestAccuracy = ACQUIRE_SESSION_SUFFICIENT_ACCURACY;
        Location location, resultLocation = null;

        // Run through the list of available techniques, seeking the best location result
        for (String provider : providers) {

            // Ensure we can get a location from that provider on this device
            try {
                // A provider that throws, for example for lack of permission, is skipped rather
                // than ending the scan.
                location = locationManger.getLastKnownLocation(provider);
                // Just because the provider exists, doesn't mean its returning valid or recent data
                if (null == location) continue;
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Best Location provider failed: " + ex.getMessage());
                continue;
            }

            Log.d(LOG_TAG, "Best Location provider name: " + provider);

            accuracy = location.getAccuracy();
            Log.d("finding", "time" + accuracy);

            long locationTime = location.getTime();
            Log.d("finding", "value=" + locationTime);

            // Keep only recent locations that are more accurate than the best so far
            if (locationTime > minTime && accuracy <= bestAccuracy) {

                resultLocation = location;
                bestAccuracy = accuracy;
            }
        }
        return resultLocation;
    }


    /**
     * Unregisters whichever listener was registered last; gpsRunning is left unchanged.
     */
    public void stop(){
        locationManger.removeUpdates(locationListener);
        locationListener = null;
    }


    public interface Listener {

        void onGettingLatLong(double latitude, double longitude);
        void onGettingStoreLocations(StoreLocation[] storeLocations, boolean inStore);
        void onOffline();
        void onProviderDisabled(String s);
        void onTimeout(java.io.InterruptedIOException e);
    }

/**
 * Finds the view on the calling thread but writes its text on the UI thread. Fix time and current
 * time are shown as unpadded hours, minutes and seconds, so 09:05:03 appears as 9:5:3, followed by
 * latitude, longitude, accuracy and provider separated by tabs.
 */
public void setNs(final Location location) {

    final TextView Networkstatus = (TextView) activity.findViewById(R.id.network_status);

    activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            Date date = new Date(location.getTime());
            Date current = new Date();

            String time = "Location info "+"time:" + date.getHours()+":"+date.getMinutes()+":"+date.getSeconds()+" Current "+"Time:" + current.getHours()+":"+current.getMinutes()+":"+current.getSeconds();
            String location_text = "Hello World2";

            if (location != null) {
                location_text = "Lat:" + location.getLatitude() + "\t Long:" + location.getLongitude() + "\t Accuracy:" + location.getAccuracy() + "\t " + time + "\t Location Provider: " + location.getProvider();
                Networkstatus.setText(location_text);
            } else {
                Networkstatus.setText(location_text);
            }
        }
    });

}


}
