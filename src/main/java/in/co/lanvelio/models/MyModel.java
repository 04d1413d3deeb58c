/*
 * Base for records carrying the online id (KEY_ID) and a modified stamp. It fills both from a
 * cursor or JSON and writes them into ContentValues. It also frames the column list that
 * subclasses extend through getTableSubFields.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class MyModel implements DatabaseHelper.MyModelOperations {

    public static final String KEY_ID = "id";
    public static final String KEY_MODIFIED = "modified";


    /**
     * Stays 0 until it is set or read from a cursor or JSON.
     */
    private long id = 0;
    private long modified = 0;


    public MyModel() {
    }

    public MyModel(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
        this.modified = cursor.getLong(cursor.getColumnIndex(KEY_MODIFIED));
    }

    public MyModel(JSONObject json) {
        // optLong yields 0 when the key is missing or not numeric.
        this.id = json.optLong(KEY_ID);
        this.modified = json.optLong(KEY_MODIFIED);
    }

    public long getId() {
        return id;
    }

    /**
     * Setting online id
     */
    public void setId(long id) {
        this.id = id;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, getId());
        values.put(KEY_MODIFIED, getModified());
        return values;

    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public abstract List<TableField> getTableSubFields();

    /**
     * Column order is id first, then the subclass columns, then modified; for GroupMembers this
     * gives id, name, email, modified.
     */
    public List<TableField> getTableFields() {
        List<TableField> ret = new ArrayList<>();
        ret.add(new TableField(KEY_ID, " INTEGER "));
        ret.addAll(getTableSubFields());
        ret.add(new TableField(KEY_MODIFIED, " TEXT"));
        return ret;
    }


}
