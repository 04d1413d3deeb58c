/*
 * Wraps a ShopItemHistory for the shopping_item_history table and passes its name and category ids
 * through. getFrom reads a query cursor row by row. It builds each item with
 * ShopItemHistory.getFrom, wraps it, and copies the row's primary_key_id into the wrapper's
 * primary key.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.ShopItemHistory;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopItemHistoryLocalModel extends MyModelLocal implements TableHelper {

    public ShopItemHistoryLocalModel(MyModel item) {
        super(item);
    }

    public ShopItemHistoryLocalModel() {
        this(new ShopItemHistory());
    }

    private static final String NAME = "shopping_item_history";

    /**
     * Both getters cast item to ShopItemHistory, so a wrapper built around another MyModel type
     * throws ClassCastException here.
     */
    public String getName() {
        return ((ShopItemHistory) item).getName();
    }

    public String getCategoryIds() {
        return ((ShopItemHistory) item).getCategoryIds();
    }


    /**
     * The cursor must carry a primary_key_id column; a null or empty cursor yields an empty array.
     */
    public static ShopItemHistoryLocalModel[] getFrom(Cursor cursor) {
        List<ShopItemHistoryLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ShopItemHistoryLocalModel shopItemHistoryLocalModel = new ShopItemHistoryLocalModel(ShopItemHistory.getFrom(cursor));
                shopItemHistoryLocalModel.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("primary_key_id")));
                ret.add(shopItemHistoryLocalModel);
            } while (cursor.moveToNext());
        }


        return ret.toArray(new ShopItemHistoryLocalModel[0]);
    }

    @Override
    public String getTableName() {
        return NAME;
    }


}
