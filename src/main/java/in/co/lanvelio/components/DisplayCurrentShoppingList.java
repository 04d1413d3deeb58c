/*
 * Backs a ListView of the items picked for the current shopping list. A left swipe deletes the row
 * from the local database and from the adapter. A long press passes the row to the registered
 * Listener for editing, and swipes work even when no listener is set. add inserts a new item into
 * the local database through insertKeepingHistory.
 */
package in.co.lanvelio.components;

import android.widget.ListView;

import in.co.lanvelio.adapters.PlanActivitySelectedItemsAdapter;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;

public class DisplayCurrentShoppingList {
    private PlanActivitySelectedItemsAdapter paAdapter = new PlanActivitySelectedItemsAdapter();
    private Listener listener;

    public DisplayCurrentShoppingList(ListView listview) {
        paAdapter.addListner(new PlanActivitySelectedItemsAdapter.Listener() {
            @Override
            public void onLeftSwipe(int position) {
                // The row is deleted in the database by primary key first, then removed from the
                // adapter, so the two stay in step.
                ShopItemLocalModel si = paAdapter.getItem(position);
                ShopItemLocalDB sildb = new ShopItemLocalDB();
                sildb.delete(si.getPrimaryKey());
                sildb.close();
                paAdapter.remove(si);
            }

            @Override
            public void onLongPress(int position) {
                // Long presses are ignored until addListner has been called.
                if(listener!=null) {
                    listener.onItemEdit(paAdapter.getItem(position));
                }
            }
        });
        listview.setAdapter(paAdapter);
    }

    public void loadData() {
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        sildb.close();
    }

    public void addListner(Listener listener) { this.listener = listener; }

    /**
     * Checks only the rows currently held by the adapter, not the database. A match needs both the
     * same name and the same category id.
     */
    public boolean isAdded(ShopItem shopItem) {
        ShopItemLocalModel[] sis = paAdapter.getAll();
        for (ShopItemLocalModel s : sis) {
            if (s.getShopItem().getName().equals(shopItem.getName()) && s.getShopItem().getCategoryId() == shopItem.getCategoryId()) return true;
        }
        return false;
    }

    public void add(ShopItem shoppingItem) {
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        sildb.insertKeepingHistory(new ShopItemLocalModel(shoppingItem));
        sildb.close();
        loadData();
    }

    public interface Listener {
        void onItemEdit(ShopItemLocalModel item);
    }
}
