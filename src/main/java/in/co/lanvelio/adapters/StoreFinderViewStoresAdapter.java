package in.co.lanvelio.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.models.Store;
import in.co.lanvelio.models.StoreLocation;

public class StoreFinderViewStoresAdapter extends MyArrayAdapter<StoreLocation> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Lets update the store item here
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.list_item_store_finder_view_store_adapter, parent, false);
        }

        StoreLocation storeLocation = getItem(position);

        // The address is written only for a known store; a location without one shows the fixed
        // unknown-store name from resources and no address.
        Store store = storeLocation.getStore();

        String storeName;
        if (store != null) {
            storeName = store.getName();

            // If the store location is found then
            // lets add that, cause we don't need this for unknown stores
            TextView tv = (TextView) convertView.findViewById(R.id.storeAddress);
            tv.setText(storeLocation.getLocation());

        } else {
            storeName = MyApp.getResourceString(R.string.unknown_store_name);
            ((TextView) convertView.findViewById(R.id.storeAddress)).setText("");
        }
        Log.d("tester","hehehe"+(storeLocation.isSendSms() ? "tr":"false"));
        Log.i("storetesting","stores");
        // INVISIBLE keeps the icon's space, so the row does not shift between stores that send SMS
        // and stores that don't.
        convertView.findViewById(R.id.imagefordeliveryoption).setVisibility(storeLocation.isSendSms() ? View.VISIBLE: View.INVISIBLE);


        TextView tv2 = (TextView) convertView.findViewById(R.id.storeName);
        tv2.setText(storeName);

        return convertView;
    }
}
