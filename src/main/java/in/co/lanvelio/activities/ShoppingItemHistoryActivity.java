/*
 * Lists items from the shopping history and lets the user choose which of them should be on the
 * current list. retainData loads the history once into a retained fragment, marking each entry
 * selected when a non-archived item with the same name and category ids exists. initList hands
 * that array to the adapter. updateAndOpenCurrentShopItemList writes the changed choices,
 * inserting newly chosen items and marking dropped ones for deletion, then closes the activity.
 */
package in.co.lanvelio.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import in.co.lanvelio.R;
import in.co.lanvelio.RetainedFragment;
import in.co.lanvelio.adapters.ShopItemsHistoryAdapter;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.local_db.ShopItemHistoryLocalDB;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemHistoryLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.ShopItemForShoppingItemHistoryActivity;

public class ShoppingItemHistoryActivity
        extends Activity {

    Intent callerIntent;

    ShopItemsHistoryAdapter sihAdapter ;
    private RetainedFragment dataFragment;
    /**
     * Points at the array kept by the retained fragment, so a recreated activity reuses it instead
     * of querying again.
     */
    private ShopItemForShoppingItemHistoryActivity[] data=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_item_history);

        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);


        initList();
    }



    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
        // Keeps the soft keyboard hidden each time the screen returns.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause(); // Always call the superclass method first
    }


    private void initList() {

        // Must run first, because data is still null until retainData fills it.
        retainData();

        sihAdapter = new ShopItemsHistoryAdapter();
        sihAdapter.addListner(new ShopItemsHistoryAdapter.Listener() {
            @Override
            public void onItemToched(ShopItemForShoppingItemHistoryActivity item) {

            }
        });
        ListView listview = (ListView) findViewById(R.id.listER);


        sihAdapter.add(data);
        listview.setAdapter(sihAdapter);



    }



    private ShopItemForShoppingItemHistoryActivity[] getAllShoppingItemsFromHistory() {
        ShopItemHistoryLocalDB sihldb = new ShopItemHistoryLocalDB();

        ShopItemHistoryLocalModel[] historyData = sihldb.getAll();
        sihldb.close();
        // One entry is created per history row, in the order returned by getAll.
        ShopItemForShoppingItemHistoryActivity[] ret = new ShopItemForShoppingItemHistoryActivity[historyData.length];
        ShopItemLocalDB db = new ShopItemLocalDB();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new ShopItemForShoppingItemHistoryActivity(historyData[i]);
            // A single ShopItemLocalDB is opened for the whole loop and closed once afterwards.
            ShopItemLocalModel shopItemLocalModel = getBy(db,historyData[i]);
            if (shopItemLocalModel!=null) {
                ret[i].setSelectedNow(true);
                ret[i].setShopItemLocaModel(shopItemLocalModel);
            }
        }
        db.close();
        return ret;
    }


    public ShopItemLocalModel getBy(ShopItemLocalDB db,ShopItemHistoryLocalModel historyData) {
        //returns the first non-archived item with the same name and categories, or null
        ShopItemLocalModel model = null;

        // Requires an exact match of both the name and the category id string, so the same
        // categories stored in a different order would not match.
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT  * FROM " + db.getTableName() + " WHERE archived=0 AND name=? AND item_category=?", new String[]{historyData.getName(),historyData.getCategoryIds()});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model = new ShopItemLocalModel(cursor);
            }
            cursor.close();
        }
        return model;
    }

    public void updateAndOpenCurrentShopItemList(View v){
        updateCurrentShoppingList();
        finish();

    }

    private void updateCurrentShoppingList(){
        ShopItemForShoppingItemHistoryActivity[] allItems = sihAdapter.getAll();
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        for (ShopItemForShoppingItemHistoryActivity item: allItems) {
            // Only entries whose current choice differs from their starting state cause a write;
            // unchanged entries are skipped.
            if(item.isSelectedNow() && !item.isAlreadySelected()){
                ShopItemHistoryLocalModel shopItemHistoryLocalModel = item.getShopItemHistoryLocalModel();
                ShopItem shopItem =  new ShopItem();
                shopItem.setName(shopItemHistoryLocalModel.getName());
                shopItem.setCategoryId(shopItemHistoryLocalModel.getCategoryIds());
                shopItem.setModified(MyUtil.getUnixTime());
                // The new item carries only the name, categories and modified time taken from the
                // history entry.
                sildb.insert(new ShopItemLocalModel(shopItem));
            }else if (!item.isSelectedNow() && item.isAlreadySelected()){
                // Uses the item found by getBy when the list was loaded.
                sildb.markToDelete(item.getShopitemLocaModel());
            }
        }
        sildb.close();
    }

    private void retainData(){
        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        // The retained fragment keeps the loaded history across activity restarts. The history
        // database is read when no fragment with this tag exists yet, or when one restored after
        // the process was gone came back without its data.
        dataFragment = (RetainedFragment) fm.findFragmentByTag("data");
        // create the fragment the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new RetainedFragment();
            // The tag "data" must match the lookup above so the same fragment is found after a
            // restart.
            fm.beginTransaction().add(dataFragment, "data").commit();
        }
        if (dataFragment.getData() == null) {
            // load the data from the local history db
            dataFragment.setData(getAllShoppingItemsFromHistory());
        }
        // The array is shared with the fragment, so the adapter and the fragment hold the same
        // entries.
        data = dataFragment.getData();

    }
}
