/*
 * Wraps an ItemCategory for the item_category table. getAll turns each row of a cursor into one
 * wrapper through the Cursor constructor, and getDisplayString exposes the category name.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.ItemCategory;
import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemCategoryLocalModel extends MyModelLocal implements TableHelper {

    public static String NAME = "item_category";

    public ItemCategoryLocalModel(MyModel item) {
        super(item);
    }

    public ItemCategoryLocalModel() {
        this(new ItemCategory());
    }

    /**
     * super(cursor) runs first; then the item is set to an ItemCategory read from the same current
     * row.
     */
    public ItemCategoryLocalModel(Cursor cursor) {
        super(cursor);
        setItem(new ItemCategory(cursor));
    }

    /**
     * A null or empty cursor returns an empty array; otherwise the wrappers come out in cursor
     * order.
     */
    public static ItemCategoryLocalModel[] getAll(Cursor cursor) {
        List<ItemCategoryLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ret.add(new ItemCategoryLocalModel(cursor));
            } while (cursor.moveToNext());
        }
        return ret.toArray(new ItemCategoryLocalModel[0]);
    }

    public String getDisplayString() {
        return ((ItemCategory)item).getName();
    }

    @Override
    public String getTableName() {
        return NAME;
    }
}
