/*
 * Drives the nearby-stores list screen. init looks up the status text and the list, attaches an
 * adapter and a click listener that passes the tapped StoreLocation to the caller's Listener, and
 * builds a ShopLocationFinder whose callbacks either refill the adapter or set a status string.
 * The activity's layout must already hold network_status and store_finder_list when this object is
 * built. start only asks the finder to run, and results arrive later through the callbacks.
 */
package in.co.lanvelio.view_controller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.adapters.StoreFinderViewStoresAdapter;
import in.co.lanvelio.components.ShopLocationFinder;
import in.co.lanvelio.models.StoreLocation;

import java.io.InterruptedIOException;

/**
 * Lists the stores near the current location, found by ShopLocationFinder, and reports problems in
 * the network status text.
 */
public class StoreFinderView {
	private final static String LOG_TAG = "LanveLio" + StoreFinderView.class.getSimpleName();

	private StoreFinderViewStoresAdapter storesAdapter;
	private ShopLocationFinder shopLocationFinder;
	private TextView networkStatus;
	Activity activity;
	Listener listener;

	public StoreFinderView(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
		init();
	}

	private void init() {
		networkStatus = (TextView) activity.findViewById(R.id.network_status);
		ListView list = (ListView) activity.findViewById(R.id.store_finder_list);
		storesAdapter = new StoreFinderViewStoresAdapter();
		list.setAdapter(storesAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter at click time, so a tap matches whatever the
				// last reload put at that position.
				listener.onStoreLocationSelected(storesAdapter.getItem(position));
			}
		});

		// The finder calls back from its background task, so every UI change goes through
		// runOnUiThread.
		shopLocationFinder = new ShopLocationFinder(activity, new ShopLocationFinder.Listener() {
			@Override
			public void onGettingLatLong(double latitude, double longitude) {
				// Only logged; the list changes only in onGettingStoreLocations.
				Log.v(LOG_TAG, "Finding stores near " + latitude + "," + longitude);
			}

			@Override
			public void onGettingStoreLocations(final StoreLocation[] storeLocations, boolean inStore) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// null means no location or a failed lookup.
						if (storeLocations == null) {
							// Cleared so that stores from an earlier search do not stay on screen
							// beside the no-stores message.
							storesAdapter.clear();
							networkStatus.setText(R.string.store_finder_no_stores);
						} else {
							// A successful reload leaves networkStatus untouched, so an earlier
							// offline or error text stays until another callback sets it.
							storesAdapter.reload(storeLocations);
						}
					}
				});
			}

			@Override
			public void onOffline() {
				showStatus(R.string.go_online);
			}

			@Override
			public void onProviderDisabled(String s) {
				showStatus(R.string.location_off);
			}

			@Override
			public void onTimeout(InterruptedIOException e) {
				showStatus(R.string.error_occured_try_agin);
			}
		});
	}

	/**
	 * Shared by the offline, provider-off and timeout callbacks; stringId is final so the Runnable
	 * can capture it.
	 */
	private void showStatus(final int stringId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				networkStatus.setText(stringId);
			}
		});
	}

	/**
	 * Looks for the current location and the stores around it again.
	 */
	public void start() {
		shopLocationFinder.start();
	}

	public interface Listener {
		void onStoreLocationSelected(StoreLocation storeLocation);
	}
}
