/*
 * Binds history items to rows of a name and a checkbox, where tapping anywhere on the row toggles
 * the box. Each change writes the new selection into the item and replaces it at its position in
 * the adapter. The item is then passed to the listener, if one was set through addListner.
 */
package in.co.lanvelio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.models.ShopItemForShoppingItemHistoryActivity;

public class ShopItemsHistoryAdapter extends MyArrayAdapter<ShopItemForShoppingItemHistoryActivity> {

    private Listener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh view, so no handlers from an earlier bind stay attached.
        View view = MyApp.inflate(R.layout.shopping_item_history_list_item, parent, false);

        ShopItemForShoppingItemHistoryActivity currentItem = getItem(position);

        TextView itemNameText = (TextView) view.findViewById(R.id.textview);
        itemNameText.setText(currentItem.getShopItemHistoryLocalModel().getName());

        final CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        // The checked state is set before the change handler is attached, so binding a row does
        // not fire a callback.
        cb.setChecked(currentItem.isSelectedNow());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggling the box fires the change handler below, so row clicks and box clicks
                // take the same path.
                cb.setChecked(!cb.isChecked());
            }
        });

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                ShopItemForShoppingItemHistoryActivity item = getItem(position);
                item.setSelectedNow(isChecked);
                // position is captured at bind time, so the item is written back to the slot this
                // row was bound to.
                replace(item, position);
                if (listener != null) {
                    listener.onItemToched(item);
                }
            }
        });
        return view;
    }

    public ShopItemForShoppingItemHistoryActivity[] getAll() {
        // Copies the items into a new array, sized by toArray from the zero-length argument.
        return _getAll().toArray(new ShopItemForShoppingItemHistoryActivity[0]);
    }

    public void addListner(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onItemToched(ShopItemForShoppingItemHistoryActivity item);
    }
}
