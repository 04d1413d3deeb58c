/*
 * Refreshes local tables from the server one MyDbCacheItem at a time, each step on its own
 * AsyncTask. A shared pointer marks the current item. A successful response updates that item,
 * closes it, clears its slot, advances the pointer and starts a new task for the next item. The
 * optional listener's onUpdateDb runs once the pointer passes the last item, or as soon as any
 * request fails or finds the device offline, which ends the chain.
 */
package in.co.lanvelio.exceptional;

import android.os.AsyncTask;
import android.util.Log;

import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * To modify the Server sides data to localy stored data
 * 
 */
public class MyDbCache {

	private static final String LOG_TAG = "LanveLio"
			+ MyDbCache.class.getSimpleName();
	/**
	 * Holds all models
	 */
	MyDbCacheItem[] myDbCacheItems = null;
	/**
	 * hold current cursor of myModels
	 */
	private int myModelsPointer = 0;
	/**
	 * May stay null, in which case finishing the chain does nothing visible.
	 */
	private Listener listener = null;

	/**
	 * @param myDbCacheItems
	 */
	public MyDbCache(MyDbCacheItem... myDbCacheItems) {
		this.myDbCacheItems = myDbCacheItems;
	}

	/**
	 * Initialize the db data into cache
	 * 
	 * @param l
	 */
	public void init(Listener l) {
		listener = l;
		Log.d(LOG_TAG, "Initializing...");
		new InitializeService(this).execute();
	}

	/**
	 * Initialize the db data into cache
	 */
	public void init() {
		init(null);
	}

	/**
	 * increese to myModelsPointer 1 step and call itselt.
	 */
	private void cacheNextItem() {
		// With two items the calls go 0, 1, then 2, where this test fails and the callback runs.
		if (myDbCacheItems.length > myModelsPointer) {
			Log.i(LOG_TAG, "Caching ...");
			MyGet myGet = new MyGet(myDbCacheItems[myModelsPointer]
					.getServerToAppUpdate().getUpdateApiUri(),
					new ListenerAdapter() {
						@Override
						public void onSuccess(JSONObject res) {
							// Reads the pointer rather than a captured index; that holds because
							// the next request starts only after this one succeeds, so only one is
							// in flight at a time.
							myDbCacheItems[myModelsPointer]
									.getServerToAppUpdate().updateByServerId(
											res);
							myDbCacheItems[myModelsPointer].close();
							myDbCacheItems[myModelsPointer] = null;
							myModelsPointer++;
							new InitializeService(MyDbCache.this).execute();
						}

						@Override
						public void onError(Exception e) {
							invokeCallback();
						}

						@Override
						public void onOffline() {
							invokeCallback();
						}
					});
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("modified", Long
					.toString(myDbCacheItems[myModelsPointer]
							.getServerToAppUpdate().getLastModified())));
			myGet.init(data);
		} else {
			invokeCallback();
		}
	}

	private void invokeCallback() {
		if (listener != null) {
			listener.onUpdateDb();
		}
	}

	/**
	 * MyDbcache method in backgound
	 * 
	 */
	private class InitializeService extends AsyncTask<Void, Void, Void> {

		private MyDbCache myDbCache;

		public InitializeService(MyDbCache myDbCache) {
			this.myDbCache = myDbCache;
		}

		@Override
		protected Void doInBackground(Void... params) {
			myDbCache.cacheNextItem();
			return null;
		}
	}

	/**
	 * Listen when a database update finished
	 * 
	 */
	public interface Listener {
		void onUpdateDb();
	}
}
