/*
 * Returns the item categories parsed from the cached response for the categories URL, reading its
 * "data" array. When the cache has no entry, or parsing throws a JSONException, it builds them
 * instead from the bundled default string-array resource.
 */
package in.co.lanvelio.components;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyCache;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.models.ItemCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCategoryProvider {
    public static ItemCategory[] get() {
        JSONObject data = MyCache.get(MyUrls.ITEM_CATEGORIES.getUri());
        if (data != null) {
            try {
                return ItemCategory.get(data.getJSONArray("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getFromXML();
    }
    private static ItemCategory[] getFromXML() {
        return ItemCategory.get(MyApp.getResourceStringArray(R.array.default_item_categories));
    }
}
