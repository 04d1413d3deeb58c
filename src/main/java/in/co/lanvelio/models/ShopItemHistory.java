/*
 * Maps a shopping item history entry to and from a database row. getContentValues writes its name
 * and category ids, and getFrom rebuilds an entry from a Cursor row, including the id column.
 * getTableSubFields declares the same two columns as case-insensitive text.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ShopItemHistory extends MyModel {
	public static final String KEY_NAME = "name";
	public static final String KEY_ITEM_CATEGORY = "item_category";
	private String name;
	private String categoryIds;

	public ShopItemHistory() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}

	@Override
	public ContentValues getContentValues() {
		// Starts from an empty ContentValues rather than super.getContentValues(), so only name
		// and item_category are written.
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, getName());
		values.put(KEY_ITEM_CATEGORY, getCategoryIds());
		return values;
	}
	
	public static ShopItemHistory getFrom(Cursor c) {
		ShopItemHistory m = new ShopItemHistory();
		// The cursor row must have id, name and item_category columns; getColumnIndex returns -1
		// for a missing one.
		m.setId(c.getLong(c.getColumnIndex("id")));
		m.setName(c.getString(c.getColumnIndex(KEY_NAME)));
		m.setCategoryIds(c.getString(c.getColumnIndex(KEY_ITEM_CATEGORY)));
		return m;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public List<TableField> getTableSubFields() {
		List<TableField> ret = new ArrayList<TableField>();
		ret.add(new TableField(KEY_NAME, TableField.DATA_TYPE_TEXT_NOCASE));
		ret.add(new TableField(KEY_ITEM_CATEGORY,
				TableField.DATA_TYPE_TEXT_NOCASE));
		return ret;
	}
}
