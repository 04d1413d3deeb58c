/*
 * Binds autosuggestion entries to rows showing the shop item's name. Items already in the cart use
 * one layout and all other items use another.
 */
package in.co.lanvelio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.components.AutoSuggestion;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.models.ShopItemForAutosuggestionList;

public class ShopItemsAdapter extends MyArrayAdapter<ShopItemForAutosuggestionList> implements Filterable {

    AutoSuggestion as = null;

    public ShopItemsAdapter(AutoSuggestion autoSuggestion) {
        as = autoSuggestion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopItemForAutosuggestionList item = getItem(position);
        // A new view is inflated on every call and convertView is ignored, because a recycled view
        // may have been inflated from the other cart layout.
        View listItemView;
        if(item.isIncart()){
            listItemView = MyApp.inflate(R.layout.list_item_shop_item_adapter_incart, parent, false);
        }else{
            listItemView = MyApp.inflate(R.layout.list_item_shop_item_adapter_tocart, parent, false);
        }
        TextView tv = (TextView) listItemView.findViewById(R.id.name);
        tv.setText(item.getShopItem().getName());
        return listItemView;
    }
}
