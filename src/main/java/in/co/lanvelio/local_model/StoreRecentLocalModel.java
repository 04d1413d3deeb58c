/*
 * Wraps a StoreRecent for the store_recent table. getAll reads every row of a cursor into a
 * wrapper around a StoreRecent built from that row. It then sets the wrapper's primary key from
 * the primary_key_id column.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.StoreRecent;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreRecentLocalModel extends MyModelLocal implements TableHelper {

    public StoreRecentLocalModel(MyModel item) {
        super(item);
    }

    public StoreRecentLocalModel() {
        this(new StoreRecent());
    }

    /**
     * super(cursor) runs first; then the item is set to a StoreRecent read from the current row.
     * getAll uses the MyModel constructor instead of this one.
     */
    public StoreRecentLocalModel(Cursor cursor) {
        super(cursor);
        item = new StoreRecent(cursor);
    }

    private static final String NAME = "store_recent";


    /**
     * A null or empty cursor yields an empty array, and the cursor must carry primary_key_id.
     */
    public static StoreRecentLocalModel[] getAll(Cursor cursor) {
        List<StoreRecentLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                StoreRecentLocalModel item = new StoreRecentLocalModel(new StoreRecent(cursor));
                item.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("primary_key_id")));
                ret.add(item);
            } while (cursor.moveToNext());
        }
        return ret.toArray(new StoreRecentLocalModel[0]);
    }

    @Override
    public String getTableName() {
        return NAME;
    }


}
