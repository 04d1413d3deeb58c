/*
 * Binds recently used store locations to rows with the store name, the address and a
 * delivery-option icon. The name and address come from the location item. The icon's visibility
 * comes from the matching record, read from the local database by location id.
 */
package in.co.lanvelio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.StoreLocationLocalDB;
import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.models.Store;
import in.co.lanvelio.models.StoreLocation;

public class StoreRecentAdapter extends MyArrayAdapter<StoreLocation> {
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = MyApp.inflate(R.layout.list_item_recent_store, parent, false);
		}
		StoreLocation storeLocation = getItem(position);

		Store store = storeLocation.getStore();

		long storeLocationId = storeLocation.getId();
		StoreLocationLocalDB local_db = new StoreLocationLocalDB();
		StoreLocationLocalModel storeLocationLocalDataFromDevice = local_db.getByOid(storeLocationId);
		// The database is closed right after the lookup, and the record's item is then read from
		// the returned model.
		local_db.close();
		StoreLocation storeLocationDataFromDevice = (StoreLocation)storeLocationLocalDataFromDevice.getItem();

		// INVISIBLE keeps the icon's space in the row when the store does not send SMS.
		convertView.findViewById(R.id.imagefordeliveryoption).setVisibility(storeLocationDataFromDevice.isSendSms() ? View.VISIBLE : View.INVISIBLE);

		TextView tv = (TextView) convertView.findViewById(R.id.storeName);
		// The location must carry its store here, because the name is read from it without a null
		// check.
		tv.setText(store.getName());

		TextView tv2 = (TextView) convertView.findViewById(R.id.storeAddress);
		tv2.setText(storeLocation.getLocation());

		return convertView;
	}
}
