/*
 * Mirrors the store_location table from the server and looks up locations by their server-side id.
 * updateByServerId passes each entry of a response's "data" array to updateOrInsertByOid, and
 * getUpdateApiUri names the endpoint that feeds it.
 */
package in.co.lanvelio.local_db;

import android.database.Cursor;
import android.util.Log;

import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.ServerToAppUpdate;
import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.models.DatabaseHelper;
import in.co.lanvelio.models.StoreLocation;
import in.co.lanvelio.network_connector.ApiUri;

import org.json.JSONObject;

public class StoreLocationLocalDB extends DatabaseHelper implements ServerToAppUpdate{
	

	private final static String LOG_TAG = "LanveLio" + StoreLocationLocalDB.class
			.getSimpleName();
	public StoreLocationLocalDB() {
	}
	
	@Override
	public ApiUri getUpdateApiUri() {
		return MyUrls.STORE_LOCATIONS;
	}
	
	@Override
	public String getTableName() {
		return "store_location";
	}
	

	@Override
	public void updateByServerId(JSONObject data) {
		for(StoreLocation item: StoreLocation.get(data.optJSONArray("data"))){
			updateOrInsertByOid(item);
		}
	}
	
	/** Gives a StoreLocationLocalModel instance if exists with given id or null if
	 * no such exists. */
	public StoreLocationLocalModel getByOid(long originalId) {
		// Only a null cursor counts as not found; it is logged under LOG_TAG and null is returned.
		// Otherwise one model is built from the cursor and the cursor is closed.
		Cursor cursor = super.selectCursorByOid(originalId);
		
		if (cursor == null) { 
			Log.d(LOG_TAG, "No data for oid: "+originalId); 
			return null; 
		}
		StoreLocationLocalModel model = new StoreLocationLocalModel(cursor);
		cursor.close();
		return model; 
	}
}
