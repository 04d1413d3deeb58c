/*
 * Keeps continuous fused-location updates running through Google Play services and, for each fix
 * accurate to 500 m or better, reports the location and asks the server for nearby stores with
 * their distances. start and stop toggle the running flag under a lock, and updates are requested
 * only once the client has connected. The request intervals serve as a throttle: a lookup widens
 * them to 300 s while it runs, then success restores 30 s with a 20 s fastest interval, a timeout
 * sets 60 s and an error 90 s, and going offline stops updates. setIntervals re-registers the
 * listener with the changed request while running and connected.
 */
package in.co.lanvelio.components;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import in.co.lanvelio.ModelExtended.StoreLocationWithDistance;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;

import java.io.InterruptedIOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks location updates and fetches the nearby store locations.
 */
public class ShopLocationFinderExtended {

    /**
     * Values in milliseconds: INTERVAL 30 000, DELAYER_INTERVAL 300 000, FASTEST_INTERVAL 20 000,
     * ON_TIMEOUT_INTERVAL 60 000 and ON_ERROR_INTERVAL 90 000. TOLERABLE_LOCATION_ACCURACY is in
     * metres.
     */
    private static int INTERVAL = 30*1000;
    private static int DELAYER_INTERVAL = INTERVAL*10;
    private static int FASTEST_INTERVAL = (INTERVAL*2)/3;
    private static int ON_TIMEOUT_INTERVAL =INTERVAL*2;
    private static int ON_ERROR_INTERVAL   = INTERVAL*3;
    private static  float MIN_DISTANCE = 10;
    private static float TOLERABLE_LOCATION_ACCURACY = 500;

    private static final String LOG_TAG = "LanveLio"+ShopLocationFinderExtended.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;
    private Listener listener = null;
    private LocationListener locationListener = null;
    /**
     * Checked by onConnected and setIntervals so that callbacks arriving after stop do not
     * register updates again.
     */
    private boolean running = false;
    private LocationRequest mLocationRequest;

    public ShopLocationFinderExtended(Listener listener) {
        this.listener = listener;
        // A single listener instance is kept so that each re-registration replaces the earlier
        // request and removeLocationUpdates refers to the same object.
        locationListener = getLocListner();
        mLocationRequest = new LocationRequest();
    }

    /**
     * Double-checked under the instance lock, so a call while already running does nothing.
     */
    public void start() {
        if(!running){
            synchronized (this){
                if(!running){
                    running = true;

                    Log.v(LOG_TAG, "requestLocationUpdates");
                    buildAndConnectGoogleApiClient(new Runnable() {
                        @Override
                        public void run() {
                            // Registers with the base intervals; the same request object is later
                            // changed in place by setIntervals.
                            setIntervals(INTERVAL,FASTEST_INTERVAL);
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
                        }
                    });

                }
            }
        }
    }

    /**
     * The first argument goes to setInterval, the second to setFastestInterval. While running on a
     * connected client, the changed request replaces the registered one; lookups call this from a
     * background thread, so updates stay on the main looper.
     */
    private synchronized void setIntervals(int interval, int fastestInterval){

        mLocationRequest.setInterval(interval)
                .setFastestInterval(fastestInterval);
        if (running && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener, Looper.getMainLooper());
        }
    }

    /**
     * A later start registers again on the existing client without building a new one.
     */
    public void stop() {
        if(running){
            synchronized (this){
                if(running){
                    running = false;
                    Log.v(LOG_TAG, "RemoveLocationUpdates");
                    Log.d("latlong", "notification");
                    // Before the client connects nothing is registered, and onConnected then
                    // registers nothing either.
                    if (mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
                    }
                }
            }
        }
    }
    private LocationListener getLocListner(){
        return      new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(LOG_TAG, "onConnectionChanged");

                // Fixes coarser than 500 m are dropped without a lookup and leave the intervals
                // unchanged, so 620 m is ignored while 480 m triggers a lookup.
                if(location.getAccuracy()<=TOLERABLE_LOCATION_ACCURACY){
                    Log.v(LOG_TAG, "Location accuracy can be tolerable.");
                    Log.d("latlong", "notification");
                    new OnLocationChanged(location).execute();

                }else{
                    Log.v(LOG_TAG, "Location accuracy can not be tolerable.");
                }
            }
        };
    }

    /**
     * Runs the runnable at once when the client is connected. Otherwise it builds one if needed
     * and onConnected runs the runnable, unless stop() came first, so updates are requested only
     * after connecting. A failed connection is only logged, and then no updates arrive.
     */
    private void buildAndConnectGoogleApiClient(final Runnable runnable) {
        if (mGoogleApiClient == null) {
            synchronized (this){
                if(mGoogleApiClient!=null){
                    runnable.run();
                }
                mGoogleApiClient = new GoogleApiClient.Builder(MyApp.getAppContext())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnectionSuspended(int cause) {
                                Log.v(LOG_TAG, "onConnectionSuspended:" + cause);
                            }

                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.v(LOG_TAG, "onConnection:" + bundle);
                                if (running) {
                                    runnable.run();
                                }

                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                Log.v(LOG_TAG, "onConnectionFailed:" + connectionResult);
                            }
                        }).build();
                // Connecting is asynchronous: onConnected, or onConnectionFailed, is called later.
                mGoogleApiClient.connect();
            }

        } else if (mGoogleApiClient.isConnected()) {
            runnable.run();
        }
    }

    /**
     * Performs the store lookup for one accepted fix off the main thread; each server outcome sets
     * the next update intervals.
     */
    private class OnLocationChanged extends AsyncTask<Void, Void, Void> {

        Location location;


        public OnLocationChanged(Location location) {
            this.location = location;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            if (location == null) {
                listener.onGettingStoreLocations(null, false);
            } else {

                if(listener!=null){
                    listener.onGettingLatLong(location);
                    Log.d("latlong", "notification");
                }
                // Widening to 300 s before the request slows new fixes while this lookup is in
                // flight.
                setIntervals(DELAYER_INTERVAL,DELAYER_INTERVAL);
                MyGet storeLocation = new MyGet(MyUrls.GET_NOTIFY_STORE_LOCATION, new ListenerAdapter() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        JSONArray storeLocationsJsArray = res.optJSONArray("store_locations");
                        boolean inStore = res.optBoolean("in_store");
                        // The parsed stores are passed to the client, and the normal 30 s and 20 s
                        // intervals are restored.
                        StoreLocationWithDistance[] storeLocationswd = StoreLocationWithDistance.get(storeLocationsJsArray);

                        listener.onGettingStoreLocations(storeLocationswd,inStore);
                        setIntervals(INTERVAL,FASTEST_INTERVAL);
                    }

                    @Override
                    public void onError(Exception e) {
                        setIntervals(ON_ERROR_INTERVAL,ON_ERROR_INTERVAL);

                        Log.d("notification", "onerror");
                    }

                    @Override
                    public void onOffline(){
                        // Stops updates entirely, and only a new start resumes them.
                        stop();

                    }

                    @Override
                    public void onTimeout(InterruptedIOException e){
                        setIntervals(ON_TIMEOUT_INTERVAL,ON_TIMEOUT_INTERVAL);
                    }
                });
                // Same path format as the single-shot finder: "/latitude/longitude/accuracy".
                storeLocation.setUriPostfix("/"+location.getLatitude() + "/" + location.getLongitude() + "/" + location.getAccuracy());
                Log.d("latlong", "notification");
                storeLocation.init();
            }
            return null;
        }
    }



    /**
     * Receives each accepted fix and the stores found for it; there is no callback for errors,
     * timeouts or offline.
     */
    public interface Listener {
        void onGettingLatLong(Location location);

        void onGettingStoreLocations(StoreLocationWithDistance[] storeLocations, boolean inStore);
    }
}
