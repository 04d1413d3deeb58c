/*
 * Records where the device is when a store location is visited, then uploads all stored visits to
 * the server. start runs SearchingLocation in the background. It first tries
 * MyUtil.getBestLocation; if that gives nothing, it makes sure wifi is on and asks the network
 * provider for a single fix through the listener built in useNetwork. Every fix goes to
 * OnLocationChanged, which saves a row in the local DB and posts every row up to a cutoff time.
 * After a successful post it deletes those same rows. handleWifi turns wifi back off only when
 * this instance turned it on, and the static uploadingNow flag keeps a second post from starting
 * while one is pending.
 */
package in.co.lanvelio.components;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.local_db.VisitedStoreLocationLocalDB;
import in.co.lanvelio.local_model.VisitedStoreLocationLocalModel;
import in.co.lanvelio.models.VisitedStoreLocation;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopLocationIdentifier{

	/**
	 * Tag is "LanveLio" plus the class name, so it reads "LanveLioShopLocationIdentifier".
	 */
	private final static String LOG_TAG = "LanveLio" + ShopLocationIdentifier.class.getSimpleName();
	private WifiManager wifiManager;
	private LocationManager locationManger;
	private LocationListener locationListener;
	/**
	 * Store location id written into every visit row this instance saves.
	 */
	private long storeLocationOid;
	/**
	 * True only while wifi is on because SearchingLocation switched it on; handleWifi uses it to
	 * restore the old state.
	 */
	private boolean turnOffWifi;
	private Activity activity;
	/**
	 * Cutoff time, set when an upload starts and used by both the select and the delete. Example:
	 * with cutoff 1000, a row saved at 1005 during the post is neither sent nor deleted, so it
	 * waits for the next upload.
	 */
	private long currentTime;
	/**
	 * Static, so it is shared by every instance: at most one sync upload is in flight per process.
	 * It is cleared only by the post's success, error or offline callback.
	 */
	private static boolean uploadingNow = false;
	
	
	
	/**
	 * The activity is used only to run the location request on the UI thread.
	 */
	public ShopLocationIdentifier(Activity activity, long storeLocationOid)
	{
		wifiManager = (WifiManager) MyApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
		turnOffWifi = false;
		this.activity = activity;
		this.storeLocationOid = storeLocationOid;
		
		locationManger = (LocationManager) MyApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Returns at once; the search, the storing and the upload all run on background tasks.
	 */
	public void start()
	{
		new SearchingLocation().execute();
	}
	
	private void useNetwork()
	{
		// Each fix is passed to OnLocationChanged so the DB and network work runs off the callback
		// thread.
		locationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				Log.v(LOG_TAG, "onLocationChanged");
				new OnLocationChanged(location).execute();
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				Log.v(LOG_TAG,"onProviderEnabled");
			}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.v(LOG_TAG,"onStatusChanged");
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				Log.v(LOG_TAG,"Network is disabled.");
			}
		};
		
		try{
            // getting network status
            boolean isNetworkEnabled = locationManger.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 
            if (isNetworkEnabled) {
            	// requestSingleUpdate with a null looper uses the calling thread's Looper, so it
            	// is issued from the UI thread rather than from the AsyncTask thread that reached
            	// here.
            	activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						locationManger.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
					}
				});
            } else {
                // no network provider is enabled
            	Log.v(LOG_TAG, "Network provider is not available.");
            	// No fix can arrive from this provider, so wifi is restored now instead of after a
            	// fix.
            	handleWifi();
            }
        }catch (Exception e) {
            e.printStackTrace();
            handleWifi();
        }
	}
	
	/**
	 * Clears the flag after switching wifi off, so repeated calls from the fix path and the
	 * failure paths switch it off at most once.
	 */
	private void handleWifi()
	{
		if (turnOffWifi)
		{
			wifiManager.setWifiEnabled(false);
			turnOffWifi = false;
		}
	}
	

	 /**
	  * Cancels any pending single update and drops the listener.
	  */
	 public void stop() {
	        locationManger.removeUpdates(locationListener);
	        locationListener = null;
	 }


	private JSONArray getVisitedShopLocations() {
		return convertVisitedShopLocationtoJSONArray(getAllVistedStoreLocations());
		
	}


	/**
	 * Selects rows with visited_time up to the cutoff; the caller must set currentTime first.
	 */
	public VisitedStoreLocationLocalModel[] getAllVistedStoreLocations() {
		
		VisitedStoreLocationLocalDB db = new VisitedStoreLocationLocalDB();
		String selectQuery = "SELECT  * FROM " + db.getTableName()+ " WHERE visited_time<=?";
		VisitedStoreLocationLocalModel[] ret = db.getAllByQuery(selectQuery,  new String[] { String.valueOf(currentTime) });
		db.close();
		return ret;
	}
	
	/**
	 * Uses the same predicate as the select, so it removes exactly the rows that were sent, apart
	 * from rows inserted meanwhile with an older time.
	 */
	public void deleteAllVisitedStoreLocationsByVisitedTime()
	{
		VisitedStoreLocationLocalDB db = new VisitedStoreLocationLocalDB();
	    SQLiteDatabase rdb = db.getReadableDatabase();
	    rdb.delete(db.getTableName(), "visited_time<=?", new String[] { String.valueOf(currentTime) });
	    db.close();
	}

	
	/**
	 * Builds one JSON object per row with the five location and visit keys; a row whose put throws
	 * is skipped and the rest are still sent.
	 */
	private JSONArray convertVisitedShopLocationtoJSONArray(
			VisitedStoreLocationLocalModel[] dats) {
		

		JSONArray ret =new JSONArray();
		
		JSONObject itemJson ;
		

		for (VisitedStoreLocationLocalModel data:dats)
		{
			itemJson = new JSONObject();
			VisitedStoreLocation item = (VisitedStoreLocation) data.getItem();
				try {
					itemJson.put("location_accuracy",item.getAccuracy());
					itemJson.put("location_latitude",item.getLatitude());
					itemJson.put("location_longitude",item.getLongitude());
					itemJson.put("store_location_id",item.getStoreLocationId());
					itemJson.put("visited_time",item.getVisitedTime());
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
			
				ret.put(itemJson);
		}

		return ret;
	}

	
	/**
	 * Constructed with one fix; the constructor turns off wifi at once, because a fix has been
	 * obtained.
	 */
	private class OnLocationChanged extends AsyncTask<Void, Void, Void>
	{
		Location location;
		
		public OnLocationChanged(Location location)
		{
			handleWifi();
			this.location = location;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Uploads only when a new row was saved; a null location does nothing.
			if(storeLocationData())
			{
				uploadStoreLocationData();
			}
			
			return null;
		}
		
		private synchronized void uploadStoreLocationData() {
			// The static flag, not the lock, is what blocks a second post while one is pending,
			// since the flag is shared by every instance.
			if (!uploadingNow){
				uploadingNow = true;
				// The cutoff is taken before reading the rows, so rows saved after this point stay
				// for a later upload.
				currentTime = MyUtil.getUnixTime();
				Log.v(LOG_TAG,"Uploading visited store location details. Time: "+currentTime);
				JSONObject jdata = new JSONObject();
		    	
		    	JSONArray items = getVisitedShopLocations();
		    	
		    	try {
		    		jdata.put("items", items);
		    	
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
		    	
				
				MyPost post = new MyPost(MyUrls.VISTED_STORE_LOCATION_SYNC, new ListenerAdapter(){

					@Override
					public void onSuccess(JSONObject responseData) {
						// Deletes before clearing the flag, so the next upload cannot resend the
						// rows just accepted.
						deleteAllVisitedStoreLocationsByVisitedTime();
						Log.v(LOG_TAG, "List is  updated.");
						uploadingNow = false;			    
					}
					
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						uploadingNow = false;
					}

					@Override
					public void onOffline() {
						uploadingNow = false;
					}
			
				});

				post.setJson(jdata);
				post.init();
			}
		}

		public boolean storeLocationData()
		{
			boolean stored;
			if (location==null)
			{
				stored = false;
			}
			else
			{
				Log.v(LOG_TAG,"Storing store location details. id:"+storeLocationOid);
				float accuracy = location.getAccuracy();
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				
				VisitedStoreLocation item = new VisitedStoreLocation();
				item.setAccuracy(accuracy);
				item.setLatitude(lat);
				item.setLongitude(lng);
				item.setStoreLocationId(storeLocationOid);
				// The visit time is when the row is saved, not the time of the fix.
				item.setVisitedTime(MyUtil.getUnixTime());
				VisitedStoreLocationLocalDB localDB = new VisitedStoreLocationLocalDB();
				localDB.insert(item);
				localDB.close();
				stored = true;
			}
			return stored;	
		}
		
	}
	
	private class SearchingLocation extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Log.v(LOG_TAG,"Searching store location...");
			// If a last known location is returned, no provider request is made and wifi is never
			// touched.
			Location bestLocation = MyUtil.getBestLocation(50,60);
			if (bestLocation!=null)
			{
				Log.i(LOG_TAG,"Got best last know location.");
				new OnLocationChanged(bestLocation).execute();
			}
			else
			{	if (!wifiManager.isWifiEnabled())
				{
					Log.v(LOG_TAG,"Turning on wifi.");	
					int waitForWifiEnabledInSeconds = 5;
					if (wifiManager.setWifiEnabled(true))
					{
						// Polls at most 5 times, 850 ms apart (about 4.25 s), and stops early once
						// wifi reports enabled.
						for (int i=0;i<waitForWifiEnabledInSeconds && !wifiManager.isWifiEnabled();i++)
						{
							try {
								Thread.sleep(850);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Marks wifi to be turned off only if it actually came on.
					if (wifiManager.isWifiEnabled())
					{
						turnOffWifi = true;
					}
					else
					{
						turnOffWifi = false;
					}
					
				}
				else
				{
					Log.v(LOG_TAG,"Already wifi on.");	
					// Wifi was already on, so it is left on afterwards.
					turnOffWifi = false;
				}
				useNetwork();
			}
			return null;
		}
		
	}
}
