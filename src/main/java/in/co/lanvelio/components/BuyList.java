/*
 * Shows the local shopping-list items that belong to the given categories, ordered by purchased
 * flag and then by name, ascending. Tapping a row flips its purchased flag, saves the row and
 * re-reads the whole list from the database.
 */
package in.co.lanvelio.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.co.lanvelio.adapters.ShopActivityItemsAdapter;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ItemCategory;

public class BuyList {
    ShopActivityItemsAdapter saAdapter = null;
    ItemCategory[] itemCategories;
    public BuyList(Context context, ListView listview) {
        saAdapter = new ShopActivityItemsAdapter();
        listview.setAdapter(saAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemPurchased(saAdapter.getItem(position));
            }
        });
    }

    /**
     * Stores the categories used as the filter by every later reload, then loads the list at once.
     */
    public void addAllItemsByCategory(ItemCategory[] ic) {
        itemCategories = ic;
        reload();
    }

    private void reload() {
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        ShopItemLocalModel[] shopItems = ShopItemLocalModel.filterByCategory(sildb.getAllOrderBy("purchased,name", " ASC "), itemCategories);
        sildb.close();
        saAdapter.reload(shopItems);
    }

    /**
     * Writes the toggled row back by primary key, then reloads so the database ordering moves the
     * item to its new place.
     */
    private void itemPurchased(ShopItemLocalModel shopItem) {
        shopItem.setPurchased(!shopItem.isPurchased());
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        sildb.update(shopItem.getPrimaryKey(), shopItem);
        sildb.close();
        reload();
    }
}
