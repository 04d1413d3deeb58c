/*
 * Wraps a VisitedStoreLocation for the visited_store_location table. getFrom turns each row of a
 * cursor into one wrapper through the Cursor constructor and returns them as an array in cursor
 * order.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.TableHelper;
import in.co.lanvelio.models.VisitedStoreLocation;

import java.util.ArrayList;
import java.util.List;

public class VisitedStoreLocationLocalModel extends MyModelLocal implements TableHelper {
    public VisitedStoreLocationLocalModel() {
        this(new VisitedStoreLocation());
    }

    public VisitedStoreLocationLocalModel(MyModel item) {
        super(item);
    }

    /**
     * super(cursor) runs first; then the item is set to a VisitedStoreLocation read from the
     * current row.
     */
    public VisitedStoreLocationLocalModel(Cursor cursor) {
        super(cursor);
        item = new VisitedStoreLocation(cursor);
    }

    public static final String NAME = "visited_store_location";

    /**
     * No primary key is set here beyond what the Cursor constructor does; a null or empty cursor
     * gives an empty array.
     */
    public static VisitedStoreLocationLocalModel[] getFrom(Cursor cursor) {
        List<VisitedStoreLocationLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                VisitedStoreLocationLocalModel vis = new VisitedStoreLocationLocalModel(cursor);
                ret.add(vis);
            } while (cursor.moveToNext());
        }
        return ret.toArray(new VisitedStoreLocationLocalModel[0]);
    }


    @Override
    public String getTableName() {
        return NAME;
    }
}
