package in.co.lanvelio.view_controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.co.lanvelio.adapters.StoreRecentAdapter;
import in.co.lanvelio.local_db.StoreRecentLocalDB;
import in.co.lanvelio.models.StoreLocation;

/**
 * Binds a StoreRecentAdapter to the given ListView and reloads it from the recent stores table on
 * demand.
 */
public class ViewStoreRecent {

	private StoreRecentAdapter storeRecentAdapter;
	Activity activity;
	int storeRecentListViewId;
	Listener listener;

	public ViewStoreRecent(Activity activity, int storeRecentListViewId, Listener listener) {
		this.activity = activity;
		this.storeRecentListViewId = storeRecentListViewId;
		this.listener = listener;
		init();
	}

	private void init() {
		ListView list = (ListView) activity.findViewById(storeRecentListViewId);
		storeRecentAdapter = new StoreRecentAdapter();
		list.setAdapter(storeRecentAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onStoreLocationSelected(storeRecentAdapter.getItem(position));
			}
		});
	}

	/**
	 * Reads the recent stores again, so a store opened since the last call shows up.
	 */
	public void refresh() {
		StoreRecentLocalDB db = new StoreRecentLocalDB();
		storeRecentAdapter.reload(db.getAllStoreLocations());
		db.close();
	}

	public interface Listener {
		void onStoreLocationSelected(StoreLocation storeLocation);
	}
}
