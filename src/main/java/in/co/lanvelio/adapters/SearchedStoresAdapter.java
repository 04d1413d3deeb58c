/*
 * Binds searched stores to rows with a name, a location and a delivery-option icon. The name and
 * location come from the searched-store item. The icon's visibility comes from the stored location
 * record, which is looked up by the same id in the local database on each bind.
 */
package in.co.lanvelio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.StoreLocationLocalDB;
import in.co.lanvelio.local_model.SearchedStoreLocalModel;
import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.models.StoreLocation;

public class SearchedStoresAdapter extends MyArrayAdapter<SearchedStoreLocalModel> {

    public SearchedStoresAdapter(Context context) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchedStoreLocalModel storeLocation = getItem(position);

        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.single_item_for_display_searched_store, parent, false);
        }

        long storeLocationId = storeLocation.getId();
        // A new database helper is created on each bind to fetch the location record by its id.
        StoreLocationLocalDB local_db = new StoreLocationLocalDB();
        StoreLocationLocalModel storeLocationLocalDataFromDevice = local_db.getByOid(storeLocationId);
        StoreLocation storeLocationDataFromDevice = (StoreLocation) storeLocationLocalDataFromDevice.getItem();
        // INVISIBLE rather than GONE keeps the icon's space in the row when the store does not
        // send SMS.
        convertView.findViewById(R.id.imagefordeliveryoption).setVisibility(storeLocationDataFromDevice.isSendSms() ? View.VISIBLE : View.INVISIBLE);
        TextView shopName = (TextView) convertView.findViewById(R.id.shop_name);
        TextView shopLocation = (TextView) convertView.findViewById(R.id.shop_location);

        SearchedStoreLocalModel searchedStore = getItem(position);

        shopName.setText(searchedStore.getName());
        shopLocation.setText(searchedStore.getLocation());

        return convertView;
    }
}
