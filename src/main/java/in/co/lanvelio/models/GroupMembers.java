/*
 * Model for a group member with a name and an email. It is built from a JSON object, a database
 * cursor or a bare name, and written back as ContentValues for DatabaseHelper. MyModel supplies
 * the id and modified fields and columns, and this class adds name and email both to the row
 * values and to the column list.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembers extends MyModel {
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";

    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String username) {
        this.name = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String usermailid) {
        this.email = usermailid;
    }

    /**
     * optString yields an empty string for a missing key, so name and email are never null when
     * built from JSON.
     */
    public GroupMembers(JSONObject jobj) {
        super(jobj);
        this.name = jobj.optString(KEY_NAME);
        this.email = jobj.optString(KEY_EMAIL);
    }

    public GroupMembers() {
        super();
    }

    /**
     * Reads id and modified through MyModel first, then name and email by column name.
     */
    public GroupMembers(Cursor cursor) {
        super(cursor);
        this.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
        this.email = cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
    }

    /**
     * An element that is not a JSON object leaves its slot null after the stack trace is printed,
     * so callers must skip null entries.
     */
    public static GroupMembers[] get(JSONArray ja) {
        GroupMembers[] ret = new GroupMembers[ja.length()];
        for (int i = 0; i < ja.length(); i++) {
            try {
                ret[i] =new GroupMembers(ja.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Builds unsaved members that hold only a name: id and modified stay 0, and email stays null.
     */
    public static GroupMembers[] get(String[] names) {
        GroupMembers[] ret = new GroupMembers[names.length];
        for (int i = 0; i < names.length; i++) {
            ret[i] = new GroupMembers();
            ret[i].setName(names[i]);
        }
        return ret;
    }

    /**
     * The base id and modified plus name and email; a null email is stored as NULL.
     */
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put(KEY_NAME, getName());
        values.put(KEY_EMAIL, getEmail());
        return values;
    }

    /**
     * Gives the same result as get(JSONArray), but sets a failing slot to null explicitly and
     * prints nothing.
     */
    public static GroupMembers[] getFrom(JSONArray jArr) {
        GroupMembers[] sis = new GroupMembers[jArr.length()];
        for (int i = 0; i < jArr.length(); i++) {
            try {
                sis[i] = new GroupMembers(jArr.getJSONObject(i));
            } catch (JSONException e) {
                sis[i] = null;
            }
        }
        return sis;
    }

    /**
     * Reads only id, name and email, so modified stays 0, unlike with the Cursor constructor.
     */
    public static GroupMembers getFrom(Cursor cursor) {
        GroupMembers users = new GroupMembers();

        users.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        users.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
        users.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
        return users;
    }

    @Override
    public List<TableField> getTableSubFields() {
        List<TableField> ret = new ArrayList<>();
        // collate nocase makes comparison and sorting on this column ignore ASCII letter case.
        ret.add(new TableField(KEY_NAME, " TEXT collate nocase "));
        ret.add(new TableField(KEY_EMAIL, " TEXT collate nocase "));
        return ret;
    }
}
