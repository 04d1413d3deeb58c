/*
 * Shows shop item suggestions as single-text rows, using each item's toString.
 */
package in.co.lanvelio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.models.ShopItem;

public class ShoppingItemSuggestionsAdapter extends MyArrayAdapter<ShopItem> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.simple_list_item, parent, false);
        }

        // The text view is looked up by id inside the inflated row layout.
        TextView tv = (TextView) convertView.findViewById(R.id.tx);
        ShopItem item = getItem(position);

        tv.setText(item.toString());
        return convertView;
    }

    public ShopItem[] getAllShopItems() {
        // Returns the adapter's items as a new array, sized by toArray from the zero-length
        // argument.
        return _getAll().toArray(new ShopItem[0]);
    }
}
