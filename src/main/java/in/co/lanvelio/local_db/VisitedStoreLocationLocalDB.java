/*
 * Gives raw-query access to the visited store location table, whose name comes from
 * VisitedStoreLocationLocalModel.
 */
package in.co.lanvelio.local_db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.co.lanvelio.local_model.VisitedStoreLocationLocalModel;
import in.co.lanvelio.models.DatabaseHelper;

public class VisitedStoreLocationLocalDB extends DatabaseHelper  {

	@Override
	public String getTableName() {
		return new VisitedStoreLocationLocalModel().getTableName() ;
	}

	/**
	 * Runs selectQuery with args bound to its ? placeholders. The cursor is closed after
	 * VisitedStoreLocationLocalModel.getFrom has built the array from it.
	 */
	public VisitedStoreLocationLocalModel[] getAllByQuery(String selectQuery, String[] args) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,args);
		VisitedStoreLocationLocalModel[] ret = VisitedStoreLocationLocalModel.getFrom(cursor);
		cursor.close();
		return ret;
	}

}
