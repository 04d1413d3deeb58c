/*
 * Walks every category read from the local database and asks CacheImage to load its select and
 * unselect images, giving up once a load reports being offline.
 */
package in.co.lanvelio.exceptional;

import android.graphics.Bitmap;
import android.util.Log;

import in.co.lanvelio.exceptional.CacheImage.Data;
import in.co.lanvelio.exceptional.CacheImage.Listener;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.models.ItemCategory;

public class LoadCategoryEditImages {
	public static String LOG_TAG = "LanveLio"
			+ LoadCategoryEditImages.class.getSimpleName();
	/**
	 * Set only by the listener's onOffline and never cleared, so it lasts for the life of this
	 * instance.
	 */
	boolean stop = false;

	/**
	 * Requests the select and unselect images for every stored category, until a load reports
	 * offline. Bitmaps handed to onLoad are ignored.
	 */
	public void run() {
		Log.v(LOG_TAG, "Loading category images...");

		ItemCategoryLocalDB db = new ItemCategoryLocalDB();
		ItemCategoryLocalModel[] items = db.getAll();
		db.close();

		Listener clistner = new Listener() {

			@Override
			public void onOffline() {
				stop = true;
			}

			@Override
			public void onLoad(Bitmap bitmap) {
			}
		};

		String[] types = { "item_category_select",
				"item_category_unselect" };

		for (ItemCategoryLocalModel itemLocal : items) {
			ItemCategory item = (ItemCategory) itemLocal.getItem();
			for (String type : types) {
				CacheImage cache = new CacheImage(new Data(type, item.getId(),
						item.getModified()));
				cache.load(clistner);
				// Checked after each load call returns, so it stops the loop only if onOffline has
				// already run by then.
				if (stop) {
					Log.v(LOG_TAG, "Stopping loading category images.");
					return;
				}
			}
		}
	}
}
