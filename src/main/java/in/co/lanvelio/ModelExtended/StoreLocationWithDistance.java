/*
 * Wraps a StoreLocation built from a JSON object together with that object's distance value, and
 * turns a JSON array into an array of these wrappers.
 */
package in.co.lanvelio.ModelExtended;

import in.co.lanvelio.models.StoreLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocationWithDistance{
    public static final String KEY_DISTANCE="distance";

    private StoreLocation storeLocation=null;
    private long distance=0;

    public StoreLocationWithDistance(JSONObject jobj){

        storeLocation =new StoreLocation(jobj);
        // Without a distance key, or with a value that can't be read as a number, the distance is
        // 0.
        distance=jobj.optLong(KEY_DISTANCE, 0);

    }

    public StoreLocation getStoreLocation(){
        return storeLocation;
    }

    public static StoreLocationWithDistance[] get(JSONArray ja){
        StoreLocationWithDistance[] ret=new StoreLocationWithDistance[ja.length()];

        // The array has one slot per entry. An entry that isn't a JSON object leaves its slot null
        // after the stack trace is printed.
        for(int i=0; i<ja.length(); i++){
            try {
                ret[i]=new StoreLocationWithDistance(ja.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public long getDistance(){
        return distance;
    }

}
