/*
 * Wraps a MyModel with a local primary key and an app-modified stamp, so the same record can be
 * stored in a table that puts these two columns in front of the model's own. getContentValues,
 * getTableFields and toString all delegate to the wrapped item, so item must be set before any of
 * them is called.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import in.co.lanvelio.exceptional.MyUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MyModelLocal implements DatabaseHelper.MyModelLocalOperations {

    public static final String KEY_PRIMARY = "primary_key_id";
    public static final String KEY_APP_MODIFIED = "app_modified";

    private long primaryKey = 0;
    private long appModified = 0;

    protected MyModel item = null;

    /**
     * Reads the primary key only when the cursor has that column; item stays null here and needs
     * setItem before the delegating methods are used.
     */
    public MyModelLocal(Cursor cursor) {
        int index = cursor.getColumnIndex(KEY_PRIMARY);
        if (index >= 0) {
            this.primaryKey = cursor.getLong(index);
        }
    }

    public MyModelLocal(MyModel item) {
        this.item = item;
    }

    public long getAppModified() {
        return appModified;
    }

    public void setAppModified(long appModified) {
        this.appModified = appModified;
    }

    public MyModel getItem() {
        return item;
    }

    public void setItem(MyModel item) {
        this.item = item;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ContentValues getContentValues() {
        ContentValues values = item.getContentValues();
        values.put(KEY_PRIMARY, getPrimaryKey());
        // app_modified is stamped with MyUtil.getUnixTime() on every call, not taken from the
        // appModified field.
        values.put(KEY_APP_MODIFIED, Long.valueOf(MyUtil.getUnixTime()));
        return values;

    }

    public String toString() {
        return item.toString();
    }

    public List<TableField> getTableFields() {
        List<TableField> ret = new ArrayList<>();
        // Column order is primary_key_id, app_modified, then the item's id, its own columns and
        // modified.
        ret.add(new TableField(KEY_PRIMARY, " INTEGER  PRIMARY KEY"));
        ret.add(new TableField(KEY_APP_MODIFIED, " INTEGER "));
        ret.addAll(item.getTableFields());
        return ret;
    }
}
