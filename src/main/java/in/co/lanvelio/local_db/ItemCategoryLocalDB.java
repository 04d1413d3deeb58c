/*
 * Stores item categories locally, synced from the server and seeded with defaults on first use.
 * Server replies arrive through updateByServerId and are upserted by oid. Reads return
 * ItemCategoryLocalModel arrays from raw SQL, sorted by name by default. Single-row lookups work
 * by local primary key or by server oid and return null when there is no match.
 */
package in.co.lanvelio.local_db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.ServerToAppUpdate;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.models.DatabaseHelper;
import in.co.lanvelio.models.ItemCategory;
import in.co.lanvelio.network_connector.ApiUri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemCategoryLocalDB extends DatabaseHelper implements ServerToAppUpdate {
    @Override
    public String getTableName() {
        return new ItemCategoryLocalModel().getTableName();
    }

    @Override
    public void updateByServerId(JSONObject data) {
        ItemCategory[] items = ItemCategory.get(data.optJSONArray("data"));
        for (ItemCategory item : items) {
            updateOrInsertByOid(item);
        }
    }

    @Override
    public ApiUri getUpdateApiUri() {
        return MyUrls.ITEM_CATEGORIES;
    }

    public ItemCategoryLocalModel[] getAll() {
        // Produces "ORDER BY name  ASC ", so categories are listed alphabetically.
        return getAllOrderBy("name", " ASC ");
    }


    public ItemCategoryLocalModel[] getAllOrderBy(String fieldName, String orderByType) {
        // fieldName and orderByType are inserted into the SQL text itself, not bound as
        // parameters.
        String selectQuery = "SELECT  * FROM " + getTableName() + " ORDER BY " + fieldName + " " +  orderByType;
        return getAllByQuery(selectQuery);
    }

    public ItemCategoryLocalModel[] getAllByQuery(String selectQuery, String... strings) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, strings);
        ItemCategoryLocalModel[] ret = ItemCategoryLocalModel.getAll(cursor);
        cursor.close();
        return ret;
    }

    public ItemCategoryLocalModel select(long primaryKeyId) {
        Cursor cursor = super.selectCursor(primaryKeyId);
        // A null cursor yields null. The cursor is closed only after a model has been built from
        // it.
        ItemCategoryLocalModel model = (cursor == null) ? null : new ItemCategoryLocalModel(cursor);
        if (model != null) {
            cursor.close();
        }
        return model;
    }

    public ItemCategoryLocalModel selectByOid(long id) {
        Cursor cursor = super.selectCursorByOid(id);
        ItemCategoryLocalModel model = (cursor == null) ? null : new ItemCategoryLocalModel(cursor);
        if (model != null) {
            cursor.close();
        }
        return model;
    }

    public static void populateWithDefaultCategoriesIfNeeded() {
        ItemCategoryLocalDB db = new ItemCategoryLocalDB();
        // Seeds only an empty table, so categories that already exist or were synced are never
        // overwritten.
        if (db.count() < 1) {
            List<ItemCategory> data = new ArrayList<>();
            // each entry is "<id>,<category name>"
            String[] itemCategoriesWithId = MyApp.getResourceStringArray(R.array.default_item_categories);
            for (String id_category : itemCategoriesWithId) {
                // The limit of 2 keeps commas inside the name: "5,Fruits, fresh" gives id 5 and
                // name "Fruits, fresh". A non-numeric id throws NumberFormatException.
                String[] itemCategoriesAndId = id_category.split(",", 2);
                data.add(new ItemCategory(Integer.valueOf(itemCategoriesAndId[0]), itemCategoriesAndId[1]));
            }
            db.insert(data.toArray(new ItemCategory[]{}));
        }
        // Reached on both branches, so the helper is closed whether or not seeding happened.
        db.close();
     }
}
