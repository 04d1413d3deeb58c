/*
 * Shows item categories by name in simple_list_item rows; the layout's root must be a TextView,
 * because the inflated view is cast to one and used as the label.
 */
package in.co.lanvelio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.models.ItemCategory;

public class CategoriesForBuyPageAdapter extends MyArrayAdapter<ItemCategory> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.simple_list_item, parent, false);
        }

        TextView text = (TextView) convertView;
        text.setText(this.getItem(position).getName());
        return convertView;
    }
}
