/*
 * Wraps a StoreLocation for the store_location table. getAll builds each wrapper through the
 * Cursor constructor, so the item is read from the row, and then also sets the primary key from
 * the row's primary_key_id column.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.StoreLocation;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreLocationLocalModel extends MyModelLocal implements TableHelper {


    public StoreLocationLocalModel(MyModel item) {
        super(item);
    }

    public StoreLocationLocalModel() {
        this(new StoreLocation());
    }

    public StoreLocationLocalModel(Cursor cursor) {
        super(cursor);
        item = new StoreLocation(cursor);
    }

    public static final String NAME = "store_location";


    /**
     * The loop's local variable item shadows the inherited field. A null or empty cursor yields an
     * empty array, and the cursor must carry primary_key_id.
     */
    public static StoreLocationLocalModel[] getAll(Cursor cursor) {
        List<StoreLocationLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                StoreLocationLocalModel item = new StoreLocationLocalModel(cursor);
                item.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("primary_key_id")));
                ret.add(item);
            } while (cursor.moveToNext());
        }
        return ret.toArray(new StoreLocationLocalModel[0]);
    }

    @Override
    public String getTableName() {
        return NAME;
    }


}
