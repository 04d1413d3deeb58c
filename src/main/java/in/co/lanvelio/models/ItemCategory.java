/*
 * Model for an item category with a name and an icon URL. It is built from a JSON object, a
 * cursor, an id and name pair, or a bare name, and written back as ContentValues for
 * DatabaseHelper. MyModel supplies the id and modified fields and columns, and this class adds
 * name and icon_url to both.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCategory extends MyModel {

    public static final String KEY_NAME = "name";
    public static final String KEY_ICON_URL = "icon_url";

    private String name = null;

    private String iconUrl;

    // region Default Constructors
    public ItemCategory() {
        super();
    }

    /**
     * Does not read a cursor or JSON, so modified stays 0 and iconUrl stays null.
     */
    public ItemCategory(long id, String name) {
        setId(id);
        this.name = name;
    }

    /**
     * Reads id and modified through MyModel first, then name and icon_url by column name.
     */
    public ItemCategory(Cursor c) {
        super(c);
        this.name = c.getString(c.getColumnIndex(KEY_NAME));
        this.iconUrl = c.getString(c.getColumnIndex(KEY_ICON_URL));
    }

    /**
     * optString gives an empty string for a missing key, so neither field is null here.
     */
    public ItemCategory(JSONObject jobj) {
        super(jobj);
        this.name = jobj.optString(KEY_NAME);
        this.iconUrl = jobj.optString(KEY_ICON_URL);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    // endregion

    // region Getters
    public String getName() {
        return name;
    }

    public String getIconUrl() { return iconUrl; }

    // endregion

    // region Multi-Getter Methods
    public static ItemCategory[] get(JSONArray ja) {
        // An element that is not a JSON object leaves its slot null after the stack trace, so
        // callers must skip null entries.
        ItemCategory[] ret = new ItemCategory[ja.length()];
        for (int i = 0; i < ja.length(); i++) {
            try {
                ret[i] = new ItemCategory(ja.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static ItemCategory[] get(String[] names) {
        // Each category holds only a name: id and modified are 0 and iconUrl is null.
        ItemCategory[] ret = new ItemCategory[names.length];
        for (int i = 0; i < names.length; i++) {
            ret[i] = new ItemCategory();
            ret[i].setName(names[i]);
        }
        return ret;
    }

    @Override
    public ContentValues getContentValues() {
        // The base id and modified plus name and icon_url; null values are stored as NULL.
        ContentValues values = super.getContentValues();
        values.put(KEY_NAME, getName());
        values.put(KEY_ICON_URL, getIconUrl());
        return values;
    }

    /**
     * Same result as get(JSONArray), but the failing slot is set to null explicitly and nothing is
     * printed.
     */
    public static ItemCategory[] getFrom(JSONArray jArr) {
        ItemCategory[] sis = new ItemCategory[jArr.length()];
        for (int i = 0; i < jArr.length(); i++) {
            try {
                sis[i] = new ItemCategory(jArr.getJSONObject(i));
            } catch (JSONException e) {
                sis[i] = null;
            }
        }
        return sis;
    }

    /**
     * Reads only id, name and icon_url, so modified stays 0, unlike with the Cursor constructor.
     */
    public static ItemCategory getFrom(Cursor cursor) {
        ItemCategory item = new ItemCategory();
        item.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        item.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
        item.setIconUrl(cursor.getString(cursor.getColumnIndex(KEY_ICON_URL)));

        return item;
    }

    // endregion

    @Override
    public List<TableField> getTableSubFields() {
        List<TableField> ret = new ArrayList<>();
        ret.add(new TableField(KEY_NAME, " TEXT collate nocase "));
        // icon_url keeps the default binary collation, so unlike name it compares
        // case-sensitively.
        ret.add(new TableField(KEY_ICON_URL, " TEXT"));

        return ret;
    }

}
