/*
 * Wraps a Store for the store table. getFrom turns each cursor row into a wrapper around a Store
 * read from that row and copies the row's primary_key_id into its primary key. A null or empty
 * cursor returns an empty array.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.Store;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreLocalModel extends MyModelLocal implements TableHelper {

    public StoreLocalModel(MyModel item) {
        super(item);
    }

    public StoreLocalModel() {
        this(new Store());
    }

    /**
     * super(cursor) runs first; then the item is set to a Store read from the current row.
     */
    public StoreLocalModel(Cursor cursor) {
        super(cursor);
        item = new Store(cursor);
    }

    public static final String NAME = "store";

    public static StoreLocalModel[] getFrom(Cursor cursor) {
        List<StoreLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                StoreLocalModel storeLocalModel = new StoreLocalModel(new Store(cursor));
                storeLocalModel.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("primary_key_id")));
                ret.add(storeLocalModel);
            } while (cursor.moveToNext());
        }
        return ret.toArray(new StoreLocalModel[0]);
    }

    @Override
    public String getTableName() {
        return NAME;
    }


}
