/*
 * Represents one location of a store: the parent store id, a location text, an SMS flag and a
 * comma-separated list of item category ids. It reads from a Cursor row or a JSON object and
 * writes back through getContentValues, adding its columns to those of MyModel. getStore resolves
 * storeId against the local store database each time it is called, and toString relies on it to
 * print "store name, location".
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import in.co.lanvelio.local_db.StoreLocalDB;
import in.co.lanvelio.local_model.StoreLocalModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocation extends MyModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY_STORE_ID = "store_id";
	public static final String KEY_SEND_SMS = "send_sms";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_ITEM_CATEGORY_IDS = "item_category_ids";
	public static final String CATEGORY_ID_SEPARATOR = ",";
	/**
	 * Category ids are kept as one string joined by CATEGORY_ID_SEPARATOR.
	 */
	private String itemCategories;

	public boolean isSendSms() {
		return sendSms;
	}

	private long storeId;
	private boolean sendSms = false;
	private String location;

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public StoreLocation() {
	}

	public void setItemCategories(String itemCategories) {
		this.itemCategories = itemCategories;
	}

	public static StoreLocation[] get(JSONArray ja) {
		StoreLocation[] ret = new StoreLocation[ja.length()];
		for (int i = 0; i < ja.length(); i++) {
			try {
				ret[i] = new StoreLocation(ja.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public StoreLocation(Cursor cursor) {
		super(cursor);
		this.location = cursor.getString(cursor.getColumnIndex(KEY_LOCATION));
		this.storeId = cursor.getLong(cursor.getColumnIndex(KEY_STORE_ID));
		// The SMS flag is stored as an integer column, and any nonzero value reads as true,
		// matching getContentValues writing 1 or 0.
		this.sendSms = cursor.getInt(cursor.getColumnIndex(KEY_SEND_SMS)) == 0 ? false : true;
		this.itemCategories = cursor.getString(cursor.getColumnIndex(KEY_ITEM_CATEGORY_IDS));
	}

	public StoreLocation(JSONObject jobj) {
		super(jobj);
		// A missing location or item_category_ids becomes an empty string, a missing store_id
		// becomes 0 and a missing send_sms becomes false.
		this.location = jobj.optString("location");
		this.storeId = jobj.optLong("store_id");
		this.sendSms = jobj.optBoolean("send_sms", false);
		this.itemCategories = jobj.optString("item_category_ids");
	}

	public String getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return getStore().getName() + ", " + getLocation();
	}

	@Override
	public List<TableField> getTableSubFields() {
		List<TableField> ret = new ArrayList<TableField>();
		ret.add(new TableField(KEY_LOCATION, TableField.DATA_TYPE_TEXT_NOCASE));
		ret.add(new TableField(KEY_STORE_ID, TableField.DATA_TYPE_INTEGER));
		ret.add(new TableField(KEY_ITEM_CATEGORY_IDS, TableField.DATA_TYPE_TEXT));
		return ret;
	}

	public String getItemCategories() {
		return itemCategories;
	}

	public String[] getItemCategorIds() {
		// Splits the stored string on commas, so "3,7,12" gives {"3","7","12"}; an empty string
		// gives one empty element, and a null itemCategories throws NullPointerException.
		return itemCategories.split(StoreLocation.CATEGORY_ID_SEPARATOR);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put(KEY_LOCATION, location);
		values.put(KEY_STORE_ID, storeId);
		values.put(KEY_SEND_SMS, sendSms ? 1 : 0);
		values.put(KEY_ITEM_CATEGORY_IDS, itemCategories);
		return values;
	}
	
	public Store getStore() {
		// Opens StoreLocalDB for a single lookup by storeId and closes it before returning; yields
		// null when no local store matches.
		StoreLocalDB storeDb = new StoreLocalDB();
		StoreLocalModel storeLocal = storeDb.selectByOid(storeId);
		storeDb.close();
		return storeLocal == null ? null : (Store) storeLocal.getItem();
	}
}
