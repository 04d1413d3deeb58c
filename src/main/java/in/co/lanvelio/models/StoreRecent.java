/*
 * Defines the store_recent table, whose only columns are the ones MyModel supplies, since
 * getTableSubFields adds none and getContentValues passes the parent's values through unchanged.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class StoreRecent extends MyModel implements TableHelper {

	public static String NAME = "store_recent";

	public StoreRecent() {
		super();
	}

	public StoreRecent(Cursor c) {
		super(c);
	}

	@Override
	public List<TableField> getTableSubFields() {
		return new ArrayList<TableField>();
	}

	@Override
	public String getTableName() {
		return NAME;
	}

	@Override
	public ContentValues getContentValues() {
		return super.getContentValues();
	}
}
