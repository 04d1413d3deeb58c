/*
 * Binds item categories for the shop screen to rows with a name and an icon. Each row is tagged
 * with its category's image key, and loadImages picks the icon from it. Id 0 gets the fixed
 * all-category background and nothing is loaded. Any other id starts an asynchronous load whose
 * result is posted to the activity's UI thread and applied only if the row's tag still has the
 * same id. A Listener declaring onSelectItemCategory can be stored through addListner.
 */
package in.co.lanvelio.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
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

public class ShopActivityCategoryAdapter extends MyArrayAdapter<ItemCategoryLocalModel> {
    Listener listener;

    Activity activity;

    public ShopActivityCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemCategoryLocalModel itemLocal = getItem(position);
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.list_item_shop_activity_category_adapter, parent, false);
        }

        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon_category);

        // set the default bg and clear any previously loaded image
        icon.setBackgroundResource(R.drawable.item_category_select_icon);
        // Without this, a reused row would keep the bitmap of its previous category until the new
        // load finishes.
        icon.setImageBitmap(null);

        /**
         * Lets load the item category images here
         */

        ItemCategory item = (ItemCategory) itemLocal.getItem();
        long id = item.getId();
        long modified = item.getModified();
        final CacheImage.Data ciData = new CacheImage.Data("item_category_normal", id, modified);
        // Set before loadImages, which reads the key back from the tag rather than taking it as a
        // parameter.
        convertView.setTag(ciData);

        TextView tv = (TextView) convertView.findViewById(R.id.name);
        loadImages(convertView);



        tv.setText(itemLocal.getDisplayString());
        return convertView;
    }

    public void addListner(Listener listner) {
        listener = listner;
    }

    private void loadImages(final View convertView) {

        final CacheImage.Data ciData = (CacheImage.Data) convertView.getTag();

        try {
            final ImageView icon = (ImageView) convertView.findViewById(R.id.icon_category);

            if (ciData.getId() == 0) { //for all category
                // The id 0 row swaps the placeholder background for the all-category one and keeps
                // the cleared image, because no load is started for it.
                icon.setBackgroundResource(R.drawable.all_category);
            } else {
                CacheOrLocalImage ci = new CacheOrLocalImage(ciData);

                ci.load(new CacheImage.Listener() {
                    @Override
                    public void onLoad(final Bitmap bitmap) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only apply the image if the view has not been recycled for another category
                                CacheImage.Data ciData2 = (CacheImage.Data) convertView.getTag();
                                // Example: a row tagged 5 is rebound to 9 while loading, so the
                                // callback finds 9 and drops the bitmap for 5. Only ids are
                                // compared, not modified times.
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
        } catch (Exception e) {
            // A failure while starting the load is printed, and the row keeps the background
            // already set.
            e.printStackTrace();
        }
    }

    public interface Listener {
        public void onSelectItemCategory(long item_category_id);
    }

}
