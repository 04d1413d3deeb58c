/*
 * Reads the cached store locations response and parses its "data" array, returning null when
 * nothing is cached or the array cannot be read.
 */
package in.co.lanvelio.components;

import in.co.lanvelio.exceptional.MyCache;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.models.StoreLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocationProvider {

	public static StoreLocation[] get() {
		JSONObject data = MyCache.get(MyUrls.STORE_LOCATIONS.getUri());
		if (data!=null)
		{
			try {
				return StoreLocation.get(data.getJSONArray("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
