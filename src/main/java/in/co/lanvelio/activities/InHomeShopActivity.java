/*
 * Shows a store location's page with in-store and home-delivery tabs. On the first onResume it
 * sets up a TabSwitcher, then loads the location whose id came in the intent from the local
 * database, filling name, address and cover photo, recording it as recent and deciding whether
 * home delivery is offered. No id, no local record, or a location that doesn't send SMS hides the
 * tab header. Activity-private preferences keep a popup show count and the user's last
 * home-delivery choice, which the popup writes and later visits read. The home-delivery tab
 * refreshes the fragment given through setShopOrderFragment, so that must be set before the tab
 * opens.
 */
package in.co.lanvelio.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.CacheImage;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.fragments.ConfirmOrderItemsFragment;
import in.co.lanvelio.local_db.StoreLocationLocalDB;
import in.co.lanvelio.local_db.StoreRecentLocalDB;
import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.models.Store;
import in.co.lanvelio.models.StoreLocation;
import in.co.lanvelio.tab_switcher.TabSwitcher;
import in.co.lanvelio.tab_switcher.TabSwitcherItem;

public class InHomeShopActivity extends NewBaseActivity {
    private static final String LOG_TAG = "LanveLio" + InHomeShopActivity.class.getSimpleName();
    public static String ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID = "original_id";
    public static String ACTIVITY_PARAMETER_FROM_NOTIFICATION = "from_notification";
    TextView notifytitle, notifydesc;
    final String HOME_DELIVERY_SELECTED = "home_delivery_selected";
    /**
     * Zero means no id was passed, since getLongExtra returns 0 as the default.
     */
    private long storeLocationOid = 0;
    /**
     * Guards init so tabs and store data are set up on the first onResume only, not each time the
     * user comes back to this screen.
     */
    private boolean started = false;

    private ConfirmOrderItemsFragment shopOrderFragment = null;
    /**
     * Public, static and mutable; needShowDialog compares the stored counter against it.
     */
    public static int MAX_DIALOG_SHOW_COUNT = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewWithMenu(R.layout.activity_shop_page);
        Log.i("fridayOne", "testing...store");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started == false) {
            init();
            started = true;
        }
    }

    private void init() {
        setUpTab();
        initSetStoreLocation();
    }

    private void setUpTab() {
        TabSwitcher ts = new TabSwitcher(this, new TabSwitcherItem[]{
                new TabSwitcherItem(R.id.tab_in_store, R.id.fragment_in_store),
                new TabSwitcherItem(R.id.tab_home_delivery, R.id.fragment_home_delivery)
        });
        ts.setListener(new TabSwitcher.Listener() {
            @Override
            public void onTabOpen(int id) {
                // Only the home-delivery tab triggers anything: it asks the fragment to refresh,
                // which needs setShopOrderFragment to have run.
                switch (id) {
                    case R.id.tab_home_delivery:
                        shopOrderFragment.refreshPage();
                        break;
                }
            }
        });
    }

    private void loadCoverPhoto(long id, long modified) {
        final ImageView iv = (ImageView) findViewById(R.id.cover_photo);
        // The cache request carries a fixed category name, the location id and its modified stamp;
        // onLoad is posted to the UI thread before touching the ImageView, and being offline
        // leaves the current image.
        CacheImage cm = CacheImage.getCacheRecentImage(new CacheImage.Data("store_location_image", id, modified));
        cm.load(new CacheImage.Listener() {
            @Override
            public void onLoad(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onOffline() {
            }
        });
    }

    private void initSetStoreLocation() {
        storeLocationOid = getIntent().getLongExtra(ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID, 0);
        Log.i("storeLocationOid", "storeLocationOid" + storeLocationOid);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The same key is also read as a String, only for logging; the long read above is what
            // decides the flow.
            String originalId = extras.getString(ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID);
            Log.i("data1", "data1" + originalId);
            //The key argument here must match that used in the other activity
        }

        Log.v(LOG_TAG, "Got Store location id: " + storeLocationOid);

        // A zero id or a missing local record hides the tab header and skips the name, photo and
        // recent-store updates.
        if (storeLocationOid != 0) {
            StoreLocationLocalDB db = new StoreLocationLocalDB();
            StoreLocationLocalModel localItem = db.getByOid(storeLocationOid);
            // The db is closed right after the lookup; only the returned model is used after that.
            db.close();
            if (localItem != null) {
                StoreLocation storeLocation = (StoreLocation) localItem.getItem();
                Log.i("storeLocation", "store" + storeLocation);
                setStoreName(storeLocation);
                loadCoverPhoto(storeLocationOid, storeLocation.getModified());
                setRecentStoreLocation(storeLocation);
                showOrHideHomeDelivery(storeLocation);
            } else {
                hideTabHeader();
            }
        } else {
            hideTabHeader();
        }
    }

    private void hideTabHeader() {
        findViewById(R.id.tab_header).setVisibility(View.GONE);
    }

    private void setStoreName(StoreLocation storeLocation) {
        Store store = storeLocation.getStore();
        ((TextView) findViewById(R.id.storeName)).setText(store.getName());
        ((TextView) findViewById(R.id.storeAddress)).setText(storeLocation.getLocation());
    }

    private void setRecentStoreLocation(StoreLocation storeLocation) {
        StoreRecentLocalDB db = new StoreRecentLocalDB();
        db.ReplaceOldItemWith(storeLocation);
        db.close();
    }

    private void showOrHideHomeDelivery(StoreLocation storeLocation) {
        boolean fromNot = getIntent().getBooleanExtra(ACTIVITY_PARAMETER_FROM_NOTIFICATION, false);
        // Only SMS-sending locations offer home delivery. For them, the first three opens show the
        // chooser popup; after that, unless launched from a notification, the home-delivery tab
        // opens if the last saved choice was home delivery. Other locations get the
        // manual-selection title and no tabs.
        if (storeLocation.isSendSms() == true) {
            if (needShowDialog() == true) {
                shopPopUp(storeLocation);
            } else if (fromNot == false) {
                if (isHomeDeliverySelected() == true) {
                    showHomeDeliverTab();
                }
            }
        } else {
            setMyTitle(MyApp.getResourceString(R.string.title_activity_select_store_manually));
            hideTabHeader();
        }
        if (fromNot == true) {
            Log.d("callnotify","callnotify");


        }
    }


    private void shopPopUp(StoreLocation storeLocation) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_shop_selector_popup);
        dialog.show();
        Store store = storeLocation.getStore();
        ((TextView) dialog.findViewById(R.id.store_name)).setText(store.getName());
        ((TextView) dialog.findViewById(R.id.store_address)).setText(storeLocation.getLocation());
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.dismiss);
        // Back presses can't close it; the close icon dismisses without saving a choice, so
        // isHomeDeliverySelected keeps its earlier value.
        dialog.setCancelable(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button inStoreTab = (Button) dialog.findViewById(R.id.inStoreTab);
        inStoreTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setHomeDeliverySelected(false);
            }
        });


        Button homeDeliveryTab = (Button) dialog.findViewById(R.id.homeDeliveryTab);
        homeDeliveryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saved so that visits past the popup limit reopen this tab automatically.
                setHomeDeliverySelected(true);
                showHomeDeliverTab();
            }
        });
    }

    /**
     * Increments the counter each time it returns true, so with a limit of 3 the stored value goes
     * 0 to 1, 1 to 2 and 2 to 3 over three showings, and every later call returns false. The key
     * is fixed, so one counter covers all stores, and commit writes it synchronously.
     */
    private boolean needShowDialog() {
        boolean flag = false;
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        int count = settings.getInt("dialog_showed", 0);
        if (count < MAX_DIALOG_SHOW_COUNT) {
            Log.i(LOG_TAG, "Dialog count: " + count);
            settings.edit().putInt("dialog_showed", count + 1).commit();
            flag = true;
        }
        return flag;
    }

    private boolean isHomeDeliverySelected() {
        return getPreferences(MODE_PRIVATE).getBoolean(HOME_DELIVERY_SELECTED, false);
    }

    private void setHomeDeliverySelected(boolean value) {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        settings.edit().putBoolean(HOME_DELIVERY_SELECTED, value).commit();
    }

    public void setShopOrderFragment(ConfirmOrderItemsFragment shopOrderFragment) {
        this.shopOrderFragment = shopOrderFragment;
    }

    private void showHomeDeliverTab() {
        // Dispatches a synthetic ACTION_UP at (1,1), with the other arguments also 1, to the tab
        // view, so it reacts as if tapped instead of the switcher being called directly.
        findViewById(R.id.tab_home_delivery).dispatchTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));
    }
}
