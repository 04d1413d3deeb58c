/*
 * Keeps the "store" table in step with server data and reads store and location pairs for search.
 * updateByServerId takes the "data" array of a server JSON response, turns it into Store objects
 * and passes each one to the inherited updateOrInsertByOid. getUpdateApiUri names the endpoint
 * that feeds this table. The two listing methods join store with store_location on store_id =
 * store.id, so a store gives one row per location and a store with no location gives none.
 */
package in.co.lanvelio.local_db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.ServerToAppUpdate;
import in.co.lanvelio.local_model.SearchedStoreLocalModel;
import in.co.lanvelio.local_model.StoreLocalModel;
import in.co.lanvelio.models.DatabaseHelper;
import in.co.lanvelio.models.Store;
import in.co.lanvelio.network_connector.ApiUri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreLocalDB extends DatabaseHelper implements ServerToAppUpdate{

	private static final String LOG_TAG = null;

	public StoreLocalDB() {
	}

	@Override
	public String getTableName() {
		return "store";
	}

	@Override
	public void updateByServerId(JSONObject data) {
		// Entries are handled one at a time in array order, each through the inherited
		// updateOrInsertByOid.
		for(Store item: Store.get(data.optJSONArray("data"))){
			updateOrInsertByOid(item);
		}
	}
	
	@Override
	public ApiUri getUpdateApiUri() {
		return MyUrls.STORES;
	}
	
	/**
	 * Looks up by local primary key. StoreLocalModel.getFrom turns the cursor into an array, and
	 * only the first element is returned, or null when the array is empty.
	 */
	public StoreLocalModel select(long primaryKeyId) {
		Cursor cursor = super.selectCursor(primaryKeyId);
		StoreLocalModel[] ret = StoreLocalModel.getFrom(cursor);
		cursor.close();
		return ret.length>0?ret[0]:null;
	}
	
	/** Returns a storeLocalModel if it exists with the given id else returns null. */
	public StoreLocalModel selectByOid(long id) {
		// Only a null cursor is treated as not found. Otherwise the cursor goes straight to the
		// StoreLocalModel constructor and is closed after it.
		Cursor cursor = super.selectCursorByOid(id);

		StoreLocalModel model;
		if(cursor == null){
			Log.d(LOG_TAG, "No store with id: "+id);
			return null;
		}
		model = new StoreLocalModel(cursor);
		cursor.close();
		return model; 
	}
	
	/** Method to get all the store locations whose location or store name
	 * contains the supplied search text. 
	 * @param storeToBeSearched */
	public SearchedStoreLocalModel[] getAllStoresForSearchedStore( String storeToBeSearched ) {

		List<SearchedStoreLocalModel> searchedStores = new ArrayList<SearchedStoreLocalModel>();
		String selectQuery = "SELECT sl.primary_key_id, sl.id, sl.location,s.name "
				+ "FROM store as s, store_location as sl "	
				+ "where sl.store_id =s.id and (sl.location like ? or s.name like ?)";
		// The search text is wrapped in % wildcards and bound to both placeholders. So "mall"
		// matches a location "City Mall East" or a store named "Smallmart". SQLite LIKE ignores
		// case for ASCII letters, and a % or _ in the search text also acts as a wildcard.
		String pattern = "%" + storeToBeSearched + "%";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { pattern, pattern });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SearchedStoreLocalModel store = new SearchedStoreLocalModel();
				// Columns are read by their position in the SELECT list: 0 is the location primary
				// key, 1 the location id, 2 the location text and 3 the store name. Both ids are
				// parsed as int.
				store.setPrimary_key_id(Integer.parseInt(cursor.getString(0)));
				store.setId(Integer.parseInt(cursor.getString(1)));
				store.setLocation(cursor.getString(2));
				store.setName(cursor.getString(3));
				searchedStores.add( store);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return searchedStores.toArray( new SearchedStoreLocalModel[0] );
	}
	/** Method to get all store locations
	 * */
	public SearchedStoreLocalModel[] getAllStores() {

		List<SearchedStoreLocalModel> searchedStores = new ArrayList<SearchedStoreLocalModel>();
		// Same join and column order as the search query but with no filter, so every location
		// that has a matching store is returned.
		String selectQuery = "SELECT sl.primary_key_id, sl.id, sl.location,s.name "
				+ "FROM store as s, store_location as sl "	
				+ "where sl.store_id =s.id";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SearchedStoreLocalModel store = new SearchedStoreLocalModel();
				store.setPrimary_key_id(Integer.parseInt(cursor.getString(0)));
				store.setId(Integer.parseInt(cursor.getString(1)));
				store.setLocation(cursor.getString(2));
				store.setName(cursor.getString(3));
				searchedStores.add( store);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return searchedStores.toArray( new SearchedStoreLocalModel[0] );
	}
}
