/*
 * Abstract base for per-table SQLite access. A subclass names its table through getTableName, and
 * every insert, select, update, delete, count and last-modified query here runs against that table
 * through getWritableDatabase. Rows are addressed in two ways: by the local KEY_PRIMARY column for
 * MyModelLocalOperations objects, and by the KEY_ID column for MyModelOperations objects.
 * updateOrInsertByOid bridges the two by looking up the local key from KEY_ID. Schema creation is
 * static and driven by allTables, while onCreate and onUpgrade hand migration steps to
 * DatabaseUpgrader.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import in.co.lanvelio.exceptional.DatabaseUpgrader;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_model.GroupMemberLocalModel;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.local_model.ShopItemHistoryLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.local_model.StoreLocalModel;
import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.local_model.StoreRecentLocalModel;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "LanveLio" + DatabaseHelper.class.getSimpleName();
    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "DatabaseManager";
    // The following are the order types of our app
    public static final String ORDER_BY_TYPE_ASC = " ASC ";
    public static final String ORDER_BY_TYPE_DESC = " DESC ";
    /**
     * A table name is appended directly after this prefix, so the trailing space is required, e.g.
     * "DROP TABLE IF EXISTS shop_item".
     */
    private static final String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS ";

    /**
     * The tables created on a fresh database, in this order; each entry supplies the name and
     * column list that createTable turns into a CREATE TABLE statement.
     */
    static TableHelper[] allTables = new TableHelper[]{
            new ItemCategoryLocalModel(),
            new StoreLocalModel(),
            new StoreLocationLocalModel(),
            new StoreRecentLocalModel(),
            new ShopItemLocalModel(),
            new ShopItemHistoryLocalModel(),
            new GroupMemberLocalModel(),
    };


    /**
     * Takes its context from MyApp.getAppContext(), which must be available when a helper is
     * built; per SQLiteOpenHelper, the file is opened and onCreate or onUpgrade run only on the
     * first getWritableDatabase call.
     */
    public DatabaseHelper() {
        super(MyApp.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("LOG_TAG", "Creating database...");
        // The tables must exist before the ALTER and the upgrade steps below touch them.
        createAllTables(db);
        // Adds the purchase_by column (ShopItem.KEY_PURCHASE_BY) right after creation; this throws
        // if createAllTables produced no table named shop_item.
        db.execSQL(" ALTER TABLE shop_item ADD COLUMN purchase_by INTEGER ");
        // Hands the range from DatabaseUpgrader.DBVER_INITIAL to DATABASE_VERSION to the same
        // upgrader that onUpgrade uses, so a fresh install goes through the same migration path as
        // an existing database.
        this.onUpgrade(db,DatabaseUpgrader.DBVER_INITIAL, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("LOG_TAG", "Upgrading database...");
        // The upgrader receives the open database and the version range; all migration steps live
        // in DatabaseUpgrader.start.
        DatabaseUpgrader dbu = new DatabaseUpgrader(db);
        dbu.start(oldVersion, newVersion);
    }

    // Creating Tables
    private void createAllTables(SQLiteDatabase db) {
        for (TableHelper table : allTables) {
            createTable(db, table);
        }
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
    public interface MyModelOperations {
        /**
         * Values for one row keyed by KEY_ID; MyModel supplies id and modified, and subclasses add
         * their own columns.
         */
        public ContentValues getContentValues();

        /**
         * The KEY_ID value that the ...ByOid methods use to find rows.
         */
        public long getId();
    }

    /**
     * Inserts one row and returns the row id from SQLiteDatabase.insert, or -1 on failure; any
     * KEY_PRIMARY value is dropped so SQLite assigns the key.
     */
    public final long insert(MyModelOperations myModelLocal) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = myModelLocal.getContentValues();

        values.remove(MyModelLocal.KEY_PRIMARY);

        return db.insert(getTableName(), null, values);
    }

    /**
     * Inserts each item on its own and discards the returned row ids; no transaction is opened
     * here, so a failure midway leaves the earlier rows in place.
     */
    public final void insert(MyModelOperations[] items) {
        for (MyModelOperations item : items) {
            insert(item);
        }
    }

    /**
     * MyModelLocal.getContentValues always puts KEY_PRIMARY (0 for a new object), so removing it
     * is what makes SQLite generate a new key instead of writing the object's value.
     */
    public final long insert(MyModelLocalOperations myModelLocal) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = myModelLocal.getContentValues();

        values.remove(MyModelLocal.KEY_PRIMARY);

        return db.insert(getTableName(), null, values);
    }

    /**
     * Returns a cursor already positioned on the matching row, or null when no row has that
     * KEY_PRIMARY; an empty cursor is closed before null is returned, and a non-null cursor must
     * be closed by the caller.
     */
    protected final Cursor selectCursor(long id) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + getTableName() + " WHERE " + MyModelLocal.KEY_PRIMARY + "= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});// selectionArgs
        if (cursor.moveToNext() == false) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns all rows with the cursor before the first row; the caller iterates with moveToNext
     * and closes it.
     */
    protected final Cursor selectCursor() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + getTableName();
        return db.rawQuery(selectQuery, null);// selectionArgs
    }

    /**
     * Like selectCursor(long) but matches on KEY_ID; if several rows share the id, the cursor sits
     * on the first one SQLite returns.
     */
    protected final Cursor selectCursorByOid(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + getTableName() + " WHERE " + MyModel.KEY_ID + "= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});// selectionArgs
        if (cursor.moveToNext() == false) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * True when at least one row has KEY_ID equal to oid; the cursor only signals presence and is
     * closed here.
     */
    public boolean isRecordExistByOid(long oid) {
        Cursor cursor = selectCursorByOid(oid);
        boolean ret;
        if (cursor == null) {
            ret = false;
        } else {
            ret = true;
            cursor.close();
        }
        return ret;
    }

    /**
     * Removes the row whose KEY_PRIMARY equals id; does nothing if none matches.
     */
    public final void delete(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(getTableName(), MyModelLocal.KEY_PRIMARY + "= ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every row whose KEY_ID equals id, which can be more than one row.
     */
    public final void deleteByOid(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(getTableName(), MyModel.KEY_ID + "= ?", new String[]{String.valueOf(id)});
    }

    /**
     * The table that all instance queries target; it is concatenated into SQL unquoted.
     */
    public abstract String getTableName();

    /**
     * Updating single item
     */
    public final void update(long primaryKeyId, MyModelLocalOperations item) {

        // Rewrites the row whose KEY_PRIMARY is primaryKeyId with all of item's values; for a
        // MyModelLocal these include its own primary key and a fresh app_modified time.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = item.getContentValues();
        // updating row
        db.update(getTableName(), values, MyModelLocal.KEY_PRIMARY + "= ?", new String[]{Long.toString(primaryKeyId)});
    }

    /**
     * Upserts by KEY_ID, where a result of 0 from getIdByOid means no match. Example: if a row has
     * id 42 and primary_key_id 7, item 42 updates row 7, while an unknown id 43 inserts a new row.
     * This relies on no row having primary key 0; keys that SQLite generates start at 1.
     */
    public void updateOrInsertByOid(MyModelOperations item) {
        long primaryKeyId = getIdByOid(item);
        if (primaryKeyId != 0) {
            updateByOid(primaryKeyId, item);
        } else {
            insert(item);
        }
    }

    /**
     * Overwrites the row at the given local key; values from a MyModel carry no KEY_PRIMARY, so
     * that column keeps its value.
     */
    private void updateByOid(long primaryKeyId, MyModelOperations item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = item.getContentValues();
        db.update(getTableName(), values, MyModelLocal.KEY_PRIMARY + "= ?", new String[]{Long.toString(primaryKeyId)});
    }

    /**
     * Updates every row whose KEY_ID matches item.getId() without looking up a local key; nothing
     * changes if no row matches.
     */
    protected void updateByOid(MyModelOperations item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = item.getContentValues();
        db.update(getTableName(), values, MyModel.KEY_ID + "= ?", new String[]{Long.toString(item.getId())});
    }

    /**
     * Returns the KEY_PRIMARY of the first row whose KEY_ID is item.getId(), or 0 when there is
     * none; the cursor is closed on both paths.
     */
    private long getIdByOid(MyModelOperations item) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT " + MyModelLocal.KEY_PRIMARY + " FROM " + getTableName() + " WHERE " + MyModel.KEY_ID + "= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{Long.toString(item.getId())});// selectionArgs
        long ret;
        if (cursor.moveToNext()) {
            ret = cursor.getLong(cursor.getColumnIndex(MyModelLocal.KEY_PRIMARY));
            cursor.close();
        } else {
            ret = 0;
            cursor.close();
        }
        return ret;
    }

    /**
     * Row count, read as a single long through a compiled statement that is closed after use.
     */
    public long count() {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement s = db.compileStatement("SELECT count(*) FROM " + getTableName());
        long ret = s.simpleQueryForLong();
        s.close();
        return ret;
    }

    /**
     * Largest KEY_MODIFIED value in the table. An aggregate without GROUP BY yields one row even
     * on an empty table, with NULL as its value. The alias keeps the column name KEY_MODIFIED so
     * that getColumnIndex can find it.
     */
    public long getLastModified() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery =
                "SELECT max(" + MyModel.KEY_MODIFIED + ") AS " + MyModel.KEY_MODIFIED + " FROM " + getTableName();
        Cursor cursor = db.rawQuery(selectQuery, null);// selectionArgs
        long ret;
        if (cursor.moveToNext()) {
            ret = cursor.getLong(cursor.getColumnIndex(MyModel.KEY_MODIFIED));
            cursor.close();
        } else {
            ret = 0;
            cursor.close();
        }
        return ret;
    }

    /**
     * Creating data table
     */
    public static void createTable(SQLiteDatabase db, TableHelper tableHelper) {

        Log.d(LOG_TAG, "Creating table " + tableHelper.getTableName());

        String tableName = tableHelper.getTableName();
        // Each field's toString() becomes one column definition, and they are joined with commas;
        // fields a and b give "CREATE TABLE name(a,b)".
        List<TableField> tableFields = tableHelper.getTableFields();

        List<String> fieldsWihTypes = new ArrayList<>();

        for (TableField tableField : tableFields) {
            fieldsWihTypes.add(tableField.toString());
        }

        String allFields = TextUtils.join(",", fieldsWihTypes);

        String createTable = "CREATE TABLE " + tableName + "(" + allFields + ")";

        // The statement has no IF NOT EXISTS, so execSQL throws if the table already exists.
        db.execSQL(createTable);

        Log.d(LOG_TAG, "Created the table " + tableHelper.getTableName());
    }

    /**
     * Dropping data table
     */
    public void dropTable(SQLiteDatabase db, TableHelper tableHelper) {
        // Drop the table here
        String dropTableQuery =
                DROP_TABLE_STATEMENT + tableHelper.getTableName();

        // IF EXISTS turns dropping a missing table into a no-op instead of an error.
        db.execSQL(dropTableQuery);
    }


    /**
     * Operations for objects addressed by the local KEY_PRIMARY column, as MyModelLocal is;
     * getPrimaryKey returns that column's value.
     */
    public interface MyModelLocalOperations {
        public ContentValues getContentValues();

        public long getPrimaryKey();

    }
}
