/*
 * Shows store locations as single-text rows, taking the text from each location's toString.
 */
package in.co.lanvelio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.models.StoreLocation;

public class StoreActivityStoresAdapter extends MyArrayAdapter<StoreLocation> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;

        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.simple_list_item, parent, false);
        }
        // The cast requires the root of the inflated layout to be a TextView.
        tv = (TextView) convertView;

        tv.setText(getItem(position).toString());
        return convertView;
    }
}
