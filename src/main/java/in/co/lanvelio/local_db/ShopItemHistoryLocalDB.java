package in.co.lanvelio.local_db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.co.lanvelio.local_model.ShopItemHistoryLocalModel;
import in.co.lanvelio.models.DatabaseHelper;

/**
 * Records item names by category for later lookup. add skips any row whose name and category
 * already exist, so each pair is stored at most once. Reads return ShopItemHistoryLocalModel
 * arrays, either all rows sorted by name or rows matched with a LIKE pattern.
 */
public class ShopItemHistoryLocalDB  extends DatabaseHelper {


    public void add(ShopItemHistoryLocalModel si) {
        if (!isRowExistInSoppingItemHistory(si)) {
            insert(si);
        }
    }

    private boolean isRowExistInSoppingItemHistory(ShopItemHistoryLocalModel si) {
        String selectQuery = "SELECT  * FROM " + getTableName() + " WHERE name = ? AND item_category = ? ";
        SQLiteDatabase db = getReadableDatabase();
        // The "" + concatenation turns a null name or category into the text "null" before
        // binding.
        Cursor c = db.rawQuery(selectQuery, new String[] { "" + si.getName(), "" + si.getCategoryIds()});
        boolean ret = c.moveToFirst();
        c.close();
        return ret;
    }

    public ShopItemHistoryLocalModel[] getAll() {
        String selectQuery = "SELECT * FROM " + getTableName() +  " ORDER BY name";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        ShopItemHistoryLocalModel[] ret = ShopItemHistoryLocalModel.getFrom(cursor);
        cursor.close();
        return ret;
    }
    public ShopItemHistoryLocalModel[] getAllByNameStartingWith(String nameStartingWith) {
        String selectQuery = "SELECT  * FROM " + getTableName() + " WHERE name LIKE ?";
        // The pattern is wrapped in % on both sides, so the text can match anywhere in the name:
        // "mil" matches "Soy milk". A % or _ in the input acts as a wildcard.
        return getAllByQuery(selectQuery, "%" + nameStartingWith  + "%");
    }

    /**
     * Binds the values to the query's placeholders and closes the cursor after conversion.
     */
    public ShopItemHistoryLocalModel[] getAllByQuery(String selectQuery, String... strings) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, strings);
        ShopItemHistoryLocalModel[] ret = ShopItemHistoryLocalModel.getFrom(cursor);
        cursor.close();
        return ret;
    }


    @Override
    public String getTableName() {
        return new ShopItemHistoryLocalModel().getTableName();
    }
}
