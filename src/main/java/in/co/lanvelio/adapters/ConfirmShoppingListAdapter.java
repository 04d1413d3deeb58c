/*
 * Confirmation list of items still to be bought, where each row carries a checkbox image whose
 * state lives in a ShopItemForConfirmShopList wrapper. getIntance finds the ListView, attaches a
 * new adapter, loads rows for the given categories and stores the listener. Tapping a checkbox
 * flips its wrapper, redraws the row and tells the Listener whether all or none are now selected.
 * selctAll sets every row at once without calling the Listener, and getAll hands the wrappers back
 * so the caller can read the selections.
 */
package in.co.lanvelio.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.ShopItemForConfirmShopList;

public class ConfirmShoppingListAdapter extends MyArrayAdapter<ShopItemForConfirmShopList> {
    private Listener listener;

    /**
     * Private, so instances come only from getIntance, which wires up the ListView and the
     * listener.
     */
    private ConfirmShoppingListAdapter() {
    }

    public static ConfirmShoppingListAdapter getIntance(Activity activity, int listViewId, String[] categoryIdList, Listener listener) {
        final ListView list = (ListView) activity.findViewById(listViewId);
        final ConfirmShoppingListAdapter shoppingAdapter = new ConfirmShoppingListAdapter();
        list.setAdapter(shoppingAdapter);
        shoppingAdapter.reload(categoryIdList);
        // The listener is stored after the first load; it is only called on a checkbox tap, so the
        // initial rows need no callback.
        shoppingAdapter.listener = listener;
        return shoppingAdapter;
    }

    public void reload(String[] categoryIds) {
        reload(getAllFromDB(categoryIds));
    }

    /**
     * Every call builds new wrappers from fresh database rows, and their starting selection is
     * whatever the wrapper constructor gives.
     */
    private ShopItemForConfirmShopList[] getAllFromDB(String[] categoryIds) {
        ShopItemLocalDB sihldb = new ShopItemLocalDB();
        ShopItemLocalModel[] dbData = sihldb.getAllShoppingItemsByCategory(categoryIds);
        sihldb.close();

        ShopItemForConfirmShopList[] ret = new ShopItemForConfirmShopList[dbData.length];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = new ShopItemForConfirmShopList(dbData[i]);
        }
        return ret;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.confirm_order_shopping_list_items, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.name);
        TextView quanity = (TextView) convertView.findViewById(R.id.quantity);
        final ShopItemForConfirmShopList itemExt = getItem(position);
        final ShopItemLocalModel itemLocal = itemExt.getShopItemLocalModel();
        // The row label comes from the model's toString, whereas the other shop item adapters use
        // getDisplayString.
        text.setText(itemLocal.toString());
        quanity.setText(((ShopItem) itemLocal.getItem()).getQuantityAndUnitText());

        ImageView select = (ImageView) convertView.findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the wrapper held by the adapter; replace then removes and reinserts it at
                // the same position, which notifies the list so the checkbox image is redrawn.
                itemExt.setSelectedNow(!itemExt.isSelectedNow());
                ConfirmShoppingListAdapter.this.replace(itemExt, position);
                invokeSelectedListner();
            }
        });
        int bitmapId;
        if (itemExt.isSelectedNow()) {
            bitmapId = R.drawable.checkbox_selected;
        } else {
            bitmapId = R.drawable.checkbox;
        }
        select.setImageBitmap(MyApp.getBitmap(bitmapId));

        select.setVisibility(View.VISIBLE);

        return convertView;
    }



    /**
     * Scans every row: with 3 rows and 1 selected, both flags end false; with no rows, both stay
     * true. listener must be set, which getIntance does.
     */
    private void invokeSelectedListner() {
        int totalItems = getCount();
        boolean selectedNone = true;
        boolean selectedAll = true;
        for (int i = 0; i < totalItems; ++i) {
            final ShopItemForConfirmShopList itemExt = getItem(i);
            if (itemExt.isSelectedNow()) {
                selectedNone = false;
            } else {
                selectedAll = false;
            }
        }

        listener.selectedAll(selectedAll);
        listener.selectedNone(selectedNone);
    }

    /**
     * Sets every row to isChecked and returns true only when there is at least one row and
     * isChecked is true, so 0 rows returns false even for true. The Listener is not called here.
     */
    public boolean selctAll(boolean isChecked) {
        int totalItems = getCount();
        for (int i = 0; i < totalItems; ++i) {
            final ShopItemForConfirmShopList itemExt = getItem(i);
            itemExt.setSelectedNow(isChecked);
            replace(itemExt, i);
        }
        
        return totalItems != 0 && isChecked;
    }

    public interface Listener {
        void selectedAll(boolean allSelected);
        void selectedNone(boolean noneSelected);
    }

    public ShopItemForConfirmShopList[] getAll() {
        return _getAll().toArray(new ShopItemForConfirmShopList[0]);
    }
}
