/*
 * Applies schema migrations to an open SQLite database, starting from the version it is given and
 * running every later step in order.
 */
package in.co.lanvelio.exceptional;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import in.co.lanvelio.local_model.VisitedStoreLocationLocalModel;
import in.co.lanvelio.models.DatabaseHelper;

public class DatabaseUpgrader {

	public static final int DBVER_INITIAL = 1;
	public static final int DBVER_LATEST = 4;
	private static final int DBVER_NEW_TABLE_VISITED_STORE_LOCATION = 2;
	private static final int DBVER_ALTRTBL_SHOP_ITEM = 3;
	private static final int DBVER_ALTRTBL_STORE_LOCATION_ADDCOL_SEND_SMS = 4;
	public static final String SQL_ALTER_TABLE = " ALTER TABLE ";
	public static final String SQL_ADD_COLUMN = " ADD COLUMN ";

	SQLiteDatabase db = null;

	public DatabaseUpgrader(SQLiteDatabase db) {
		this.db = db;
	}

	public void start(int oldVersion, int newVersion) {
		// each case falls through so all later upgrades are applied too
		switch (oldVersion) {
		// Starting at 1 runs all three steps; starting at 2 adds the notify column and then the
		// send_sms column; 3 adds only send_sms; any other value changes nothing.
		case DBVER_INITIAL:
			DatabaseHelper.createTable(db, new VisitedStoreLocationLocalModel());
		case DBVER_NEW_TABLE_VISITED_STORE_LOCATION:
			db.execSQL(SQL_ALTER_TABLE + "shop_item"
					+ SQL_ADD_COLUMN + "notify"
					+ " INTEGER ");
		case DBVER_ALTRTBL_SHOP_ITEM:
			do_DBVER_ALTRTBL_STORE_LOCATION_ADDCOL_SEND_SMS(db);
		}
	}

	private void do_DBVER_ALTRTBL_STORE_LOCATION_ADDCOL_SEND_SMS(
			SQLiteDatabase db) {
		db.execSQL(SQL_ALTER_TABLE + "store_location"
				+ SQL_ADD_COLUMN + "send_sms"
				+ " INTEGER  DEFAULT  0 ");
		setForceLoading("store_location", 1421884800L);
	}

	private void setForceLoading(String tableName, long modified) {
		ContentValues newValues = new ContentValues();
		newValues.put("modified", modified);
		// Rows whose modified value is at or above the given value are set to exactly that value,
		// so afterwards none holds a later one.
		String where = "modified" + " >= " + modified;
		db.update(tableName, newValues, where, null);
	}
}
