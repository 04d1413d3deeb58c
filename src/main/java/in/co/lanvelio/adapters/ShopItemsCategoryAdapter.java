package in.co.lanvelio.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.models.ShoppingItemCategory;

public class ShopItemsCategoryAdapter extends MyArrayAdapter<ShoppingItemCategory> {

    int selectedCategoryId = 0;
    View selectedCategoryTv = null;

    @Override
    public void reload(ShoppingItemCategory[] shoppingItemCategories) {
        clear();
        add(shoppingItemCategories);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShoppingItemCategory item = getItem(position);

        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.simple_list_item, parent, false);
        }

        // Only one view holds the highlight: every bound view starts clear, and the previously
        // highlighted view is cleared before this one is marked.
        convertView.setBackgroundColor(Color.TRANSPARENT);
        if (item.getId() == selectedCategoryId) {

            // this is the selected element
            if (selectedCategoryTv != null) {
                // Lets setting the default bg
                selectedCategoryTv.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedCategoryTv = convertView;
            convertView.setBackgroundColor(MyApp.getResourceColor(R.color.selectedCategoryBgColor));
        }

        // The row layout's root must itself be a TextView, since it is cast directly.
        TextView tv = (TextView) convertView;
        if (item != null) {
            tv.setText(item.getName());
        }
        return convertView;
    }

    /**
     * Takes effect on the next getView; no redraw is requested here.
     */
    public void setSelectedCategory(int categoryId) {
        this.selectedCategoryId = categoryId;
    }
}
