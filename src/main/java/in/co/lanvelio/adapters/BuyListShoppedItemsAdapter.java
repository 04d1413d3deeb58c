/*
 * Lists items already marked as shopped for a set of categories and reports a row tap to one
 * registered Listener. reload queries the local shop item table by category ids and replaces the
 * contents. getView fills each recycled row and attaches a click handler bound to that row's item.
 */
package in.co.lanvelio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;

public class BuyListShoppedItemsAdapter extends MyArrayAdapter<ShopItemLocalModel> {
    /**
     * A single listener: addListner replaces any earlier one, and taps are ignored while it is
     * null.
     */
    Listener listener;

    public void reload(String[] categoryIds) {
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        reload(sildb.getAllShoppedItemsByCategory(categoryIds));
        sildb.close();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.buy_list_shopped_item, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.name);
        final ShopItemLocalModel item = getItem(position);
        text.setText(item.getDisplayString());
        // A new click listener is set on every bind, so a recycled row always reports the item it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null != listener) {
                    listener.onSelect(item);
                }
            }
        });
        return convertView;
    }

    public void addListner(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelect(ShopItemLocalModel item);
    }
}
