/*
 * Binds item categories to rows showing the category name and an icon fetched through the
 * cached-or-local image loader. Each bind tags the row with the image key for its category.
 * loadImages reads that tag back, requests the bitmap and, when it arrives, posts to the
 * activity's UI thread. There the tag is read again, and the bitmap is applied only if the row
 * still holds the same category id, so a recycled row never shows an image that finished loading
 * late.
 */
package in.co.lanvelio.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.CacheImage;
import in.co.lanvelio.exceptional.CacheOrLocalImage;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.models.ItemCategory;

public class PlanListShoppingCategoryAdapter extends MyArrayAdapter<ItemCategoryLocalModel> {
    private final static String LOG_TAG = "LanveLio" + PlanListShoppingCategoryAdapter.class.getSimpleName();

    Activity activity;

    public PlanListShoppingCategoryAdapter(Activity activity) {
        // The activity is kept so that image callbacks can be run on its UI thread.
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.single_item_for_display_shopping_item_categories, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.name);
        ItemCategoryLocalModel itemLocal = getItem(position);

        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon_category);

        // The placeholder background is set on every bind, and the loaded bitmap is drawn over it
        // as the image; a reused row drops the bitmap of the category it showed before.
        icon.setBackgroundResource(R.drawable.item_category_select_icon);
        icon.setImageBitmap(null);

        /**
         * Lets load the item category images here
         */

        ItemCategory item = (ItemCategory) itemLocal.getItem();
        long id = item.getId();
        long modified = item.getModified();
        // The key carries the category's modified time as well as its id, but only the id is
        // compared when the image arrives.
        final CacheImage.Data ciData = new CacheImage.Data("item_category_normal", id, modified);
        // loadImages and its later callback both read the key from this tag, so it must be set
        // before loadImages is called.
        convertView.setTag(ciData);

        loadImages(convertView);

        tv.setText(itemLocal.getDisplayString());
        return convertView;
    }

    private void loadImages(View convertView) {

        final CacheImage.Data ciData = (CacheImage.Data) convertView.getTag();

        final View convertViewWeak = convertView;

        CacheOrLocalImage ci = new CacheOrLocalImage(ciData);
        final ImageView icon = (ImageView) convertViewWeak.findViewById(R.id.icon_category);

        Log.v(LOG_TAG, "Requesting for item category image with id " + ciData.getId());

        ci.load(new CacheImage.Listener() {
            @Override
            public void onLoad(final Bitmap bitmap) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(LOG_TAG, "Requested for image with id " + ciData.getId());
                        // Only apply the image if the view has not been recycled for another category
                        CacheImage.Data ciData2 = (CacheImage.Data) convertViewWeak.getTag();
                        // Example: a row bound to category 7 is reused for category 12 before the
                        // load ends. The tag now holds 12, so the bitmap for 7 is dropped.
                        if (ciData2.getId() == ciData.getId()) {
                            icon.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onOffline() {
            }
        });
    }
}
