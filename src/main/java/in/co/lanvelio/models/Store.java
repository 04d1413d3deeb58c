/*
 * Holds a store's name on top of the common MyModel fields and moves it between JSON, a Cursor row
 * and ContentValues. getTableSubFields adds the name column as case-insensitive text.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends MyModel {

	String name;
	public static final String KEY_NAME = "name";

	public Store() {
		super();
	}

	public Store(JSONObject jobj) {
		super(jobj);
		// optString gives an empty string, not null, when name is absent.
		this.name = jobj.optString("name");
	}

	public Store(Cursor c) {
		super(c);
		this.name = c.getString(c.getColumnIndex(KEY_NAME));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An element that is not a JSON object leaves null at its index, so callers must skip null
	 * entries.
	 */
	public static Store[] get(JSONArray jsonArray) {
		Store[] ret = new Store[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				ret[i] = new Store(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put(KEY_NAME, getName());
		return values;
	}

	/**
	 * Gives the same result as get, but sets the failing slot to null explicitly and prints
	 * nothing.
	 */
	public static Store[] getFrom(JSONArray jArr) {
		Store[] sis = new Store[jArr.length()];
		for (int i = 0; i < jArr.length(); i++) {
			try {
				sis[i] = new Store(jArr.getJSONObject(i));
			} catch (JSONException e) {
				sis[i] = null;
			}
		}
		return sis;
	}

	@Override
	public List<TableField> getTableSubFields() {
		List<TableField> ret = new ArrayList<TableField>();
		ret.add(new TableField(KEY_NAME, TableField.DATA_TYPE_TEXT_NOCASE));
		return ret;
	}
}
