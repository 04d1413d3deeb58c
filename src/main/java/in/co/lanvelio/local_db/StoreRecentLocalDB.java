/*
 * Keeps a short list of recently used store locations, holding each location's id only.
 * ReplaceOldItemWith updates the row for an id already present, or inserts a new row and then
 * calls limitItems. limitItems deletes the row with the oldest app_modified once the count passes
 * nine. getAllStoreLocations turns the stored ids back into StoreLocation objects through
 * StoreLocationLocalDB.
 */
package in.co.lanvelio.local_db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.local_model.StoreRecentLocalModel;
import in.co.lanvelio.models.DatabaseHelper;
import in.co.lanvelio.models.StoreLocation;
import in.co.lanvelio.models.StoreRecent;

import java.util.ArrayList;
import java.util.List;

public class StoreRecentLocalDB extends DatabaseHelper {
	private final String LOG_TAG = "LanveLio" + StoreRecentLocalDB.class
			.getSimpleName();
	private final static int TOTAL_RECENT_STORES = 9;

	@Override
	public String getTableName() {
		return new StoreRecentLocalModel().getTableName();
	}

	public void ReplaceOldItemWith(StoreLocation storeLocation) {
		
		StoreRecent storeRecent = new StoreRecent();
		// Only the location id is copied, and it is also the key used to find an existing row.
		storeRecent.setId(storeLocation.getId()); 
		
		if (isRecordExistByOid(storeRecent.getId())) {
			updateByOid(storeRecent);
		} else {
			insert(storeRecent);
			// The cap is checked only after an insert, since an update does not change the row
			// count.
			limitItems();
		}
	}

	/** Gets all the StoreRecentLocalModels present in the store recent db */
	private StoreRecentLocalModel[] getAll() {
		Cursor cursor = selectCursor();
		// Starts as an empty array, so an empty table gives zero items rather than null.
		StoreRecentLocalModel[] storeRecents = new StoreRecentLocalModel[0];
		if(cursor.getCount() > 0){
			storeRecents = StoreRecentLocalModel.getAll(cursor);
		}
		cursor.close();
		return storeRecents;
	}
	

	/** Try to get all the StoreLocations present in recent db. */
	public StoreLocation[] getAllStoreLocations() {

		// Get all the recent stores
		StoreRecentLocalModel[] recentStoreIdObjs = getAll();
		List<StoreLocation> ret = new ArrayList<StoreLocation>(); 
		StoreLocationLocalDB storeLocationDb= new StoreLocationLocalDB();
		// Results follow the order of selectCursor. Ids with no matching store_location row are
		// logged and skipped, so the result can be shorter than the recent list.
		for(StoreRecentLocalModel recentStoreIdObj: recentStoreIdObjs){
			long recentStoreId = recentStoreIdObj.getItem().getId();
			StoreLocationLocalModel item = storeLocationDb.getByOid(recentStoreId);
			if(item == null){
				Log.w(LOG_TAG, "No store with oid: "+recentStoreId);
				continue;
			}
			ret.add((StoreLocation) item.getItem());
		}
		// The helper opened above is closed once all lookups are done.
		storeLocationDb.close();
		
		return ret.toArray(new StoreLocation[0]);
	}

	

	/**
	 * With TOTAL_RECENT_STORES at 9, a tenth insert makes count() 10, so one oldest row is deleted
	 * and the count is back to 9.
	 */
	final void limitItems() {
		if (count() > TOTAL_RECENT_STORES)
			deleteOldestOne();
	}
	
	
	
	
	/** Deletes the oldest recent store record, if any. */
	public final void deleteOldestOne() {
		StoreRecentLocalModel storeRecentLocalModel = getOldestRecord();
		if (storeRecentLocalModel != null)
			delete(storeRecentLocalModel.getPrimaryKey());
	}

	
	/**
	 * Gets the least recently modified recent store record.
	 * 
	 * @return the oldest record, or null if there is none.
	 */
	public final StoreRecentLocalModel getOldestRecord() {

		// Sorting by app_modified ascending with LIMIT 1 picks the least recently modified row.
		// Rows with equal values have no defined order.
		String selectQuery = "SELECT * FROM "+ getTableName() +" ORDER BY  app_modified ASC LIMIT 1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		StoreRecentLocalModel ret = null;
		// An empty table leaves ret null, and deleteOldestOne checks for that before deleting.
		if(cursor.getCount() >0) {
			cursor.moveToFirst();
			ret = new StoreRecentLocalModel(cursor);
			
		}
		cursor.close();
		
	
		return ret;
	}

	
}
