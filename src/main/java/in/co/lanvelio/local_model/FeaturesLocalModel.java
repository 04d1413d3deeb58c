/*
 * Wraps a Features item in the MyModelLocal base and names its table "features". getFrom turns
 * each row of a query cursor into one wrapper. Each wrapper holds a Features built from that row
 * and carries the row's primary_key_id as its primary key.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.Features;
import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class FeaturesLocalModel extends MyModelLocal implements TableHelper {

    public FeaturesLocalModel(MyModel item) {
        super(item);
    }

    public FeaturesLocalModel() {
        this(new Features());
    }

    /**
     * After super(cursor) runs, the item is set to a Features from the no-argument constructor, so
     * this constructor does not build the item from the cursor's columns.
     */
    public FeaturesLocalModel(Cursor cursor) {
        super(cursor);
        item = new Features();
    }

    private static final String NAME = "features";

    /**
     * Walks the cursor from its first row; a null or empty cursor yields an empty array. The
     * cursor must have a primary_key_id column.
     */
    public static FeaturesLocalModel[] getFrom(Cursor cursor) {
        List<FeaturesLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FeaturesLocalModel featuresLocalModel = new FeaturesLocalModel(new Features(cursor));
                featuresLocalModel.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("primary_key_id")));
                ret.add(featuresLocalModel);
            } while (cursor.moveToNext());
        }


        return ret.toArray(new FeaturesLocalModel[0]);
    }

    @Override
    public String getTableName() {
        return NAME;
    }


}
