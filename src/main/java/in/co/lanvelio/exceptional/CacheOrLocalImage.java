/*
 * Supplies a category bitmap to a listener. It tries CacheImage first and falls back to a drawable
 * bundled with the app. A static map, filled on each construction, ties a localized default
 * category name plus an image type suffix to a drawable id. When CacheImage returns a non-null
 * bitmap, load passes it straight through; otherwise it looks up data's id and name, concatenated,
 * in that map. When no entry matches, the listener receives null.
 */
package in.co.lanvelio.exceptional;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.CacheImage.Data;
import in.co.lanvelio.exceptional.CacheImage.Listener;

import java.util.HashMap;
import java.util.Map;

public class CacheOrLocalImage {
	/**
	 * Shared across all instances; every constructor call puts the same twelve keys again,
	 * replacing earlier values rather than adding duplicates.
	 */
	public static Map<String, Integer> localCategoryImages = new HashMap<String, Integer>();

	Data data;

	public CacheOrLocalImage(Data data) {
		this.data = data;
		initLocalCategoryImages();
	}

	private void loadFromLocal(Listener listner) {
		listner.onLoad(getLocalBitMap());
	}

	public void load(final Listener listner) {
		new CacheImage(data).load(new Listener() {
			@Override
			public void onOffline() {
				loadFromLocal(listner);
			}

			@Override
			public void onLoad(Bitmap bitmap) {
				// A null bitmap from the cache is handled like being offline, so the caller still
				// gets the bundled image when one exists.
				if (bitmap == null)
					loadFromLocal(listner);
				else
					listner.onLoad(bitmap);
			}
		});
	}

	private Bitmap getLocalBitMap() {
		int resId = getLocal();
		// getLocal returns 0 for an unknown key, which skips decoding and yields null.
		return resId > 0 ? BitmapFactory.decodeResource(MyApp.getAppContext()
				.getResources(), resId) : null;
	}

	private int getLocal() {
		// The key is id followed by name with no separator, so it only hits when that pair matches
		// one of the name-plus-suffix keys built below.
		Integer intgr = localCategoryImages.get(data.getId() + data.getName());
		return intgr == null ? 0 : intgr;
	}

	public void initLocalCategoryImages() {
		localCategoryImages.put(
				MyApp.getResourceString(R.string.default_category_vegetable)
						+ "item_category_unselect", R.drawable.vegetables);
		localCategoryImages.put(
				MyApp.getResourceString(R.string.default_category_vegetable)
						+ "item_category_select", R.drawable.vegetables_selected);
		localCategoryImages.put(
				MyApp.getResourceString(R.string.default_category_vegetable)
						+ "item_category_normal", R.drawable.vegetables_2);
		localCategoryImages
				.put(MyApp.getResourceString(R.string.default_category_grocery)
						+ "item_category_unselect", R.drawable.grocery);
		localCategoryImages
				.put(MyApp.getResourceString(R.string.default_category_grocery)
						+ "item_category_select", R.drawable.grocery_selected);
		localCategoryImages
				.put(MyApp.getResourceString(R.string.default_category_grocery)
						+ "item_category_normal", R.drawable.grocery_2);
		localCategoryImages.put(
				MyApp.getResourceString(R.string.default_category_pharmacy)
						+ "item_category_unselect", R.drawable.pharmacy);
		localCategoryImages.put(
				MyApp.getResourceString(R.string.default_category_pharmacy)
						+ "item_category_select", R.drawable.pharmacy_selected);
		localCategoryImages.put(
				MyApp.getResourceString(R.string.default_category_pharmacy)
						+ "item_category_normal", R.drawable.pharmacy_2);
		localCategoryImages
				.put(MyApp
						.getResourceString(R.string.default_category_uncategory)
						+ "item_category_unselect", R.drawable.uncategorized);
		localCategoryImages
				.put(MyApp
						.getResourceString(R.string.default_category_uncategory)
						+ "item_category_select",
						R.drawable.uncategorized_selected);
		localCategoryImages
				.put(MyApp
						.getResourceString(R.string.default_category_uncategory)
						+ "item_category_normal", R.drawable.uncategorized_2);
	}

}
