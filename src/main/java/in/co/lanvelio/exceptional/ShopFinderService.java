/*
 * Runs as a sticky background service that follows location through a ShopLocationFinderExtended
 * and raises one notification when the user is inside the nearest store and has open list items in
 * that store's categories. onCreate builds the listener and the finder. Each onStartCommand calls
 * start(), which checks the settings and the local item table to decide whether the finder runs.
 * Store results arrive in the listener, which loads the matching items and passes a title and an
 * item sentence to showNotification. The last notified store id with its title, and the smallest
 * distance seen, are kept in fields so the same store is not announced twice. Moving too far from
 * that store removes the notification.
 */
package in.co.lanvelio.exceptional;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import in.co.lanvelio.ModelExtended.StoreLocationWithDistance;
import in.co.lanvelio.PlanListActivity;
import in.co.lanvelio.R;
import in.co.lanvelio.components.ShopLocationFinderExtended;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.Store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopFinderService extends Service {

    /**
     * Both the tap intent built in showNotification and the lookup in isNotificationVisible use
     * this activity class, so the two must stay the same.
     */
    private static final Class NOTIFICATION_INTENT_CLASS = PlanListActivity.class;
    /**
     * Marks "no distance recorded yet" in the minimum and maximum distance fields.
     */
    private static long EMPTY_DISTANCE=-1;
    /**
     * If the distance to the notified store rises more than this above the smallest distance seen,
     * the notification is removed; units are those returned by getDistance.
     */
    private static long CHANGE_DISTANCE = 20;
    /**
     * Every notification uses this one id, so a new store's notification replaces the previous
     * one.
     */
    private static int NOTIFY_BOX_ID = 0;

    private String LOG_TAG = "LanveLio" + ShopFinderService.class.getSimpleName();

    /**
     * Store id joined to the title of the last posted notification, e.g. id 12 and "In Market"
     * give "12In Market"; empty means nothing has been posted since the last cancelNotify.
     */
    private String lastStoreLocationNotifyText = "";
    /**
     * Smallest distance reported for the store named in lastStoreLocationNotifyText.
     */
    private long storeLocationNotifyDistanceMinimum=EMPTY_DISTANCE;
    private long storeLocationOid = 974;
    private NotificationManager notificationManager=null;
    private ShopLocationFinderExtended.Listener locListner;
    private ShopLocationFinderExtended sext;
    private long storeLocationNotifyDistanceMaximum = EMPTY_DISTANCE;
    private boolean storeLocationNotifyDiscadrded;



    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("notify", "testing");
        notificationManager = (NotificationManager) MyApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        locListner = getLocListner();
        // The finder is only created here; start() turns its updates on or off later.
        sext = new ShopLocationFinderExtended(locListner);
    }

    @Override
    public int onStartCommand(Intent workIntent, int flags, int startId) {
        start();
        // START_STICKY asks the system to recreate the service after it is killed and call this
        // again with a null intent, which start() never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The finder's updates and listener go with the service; a new start begins them again.
        sext.stop();
    }

    /**
     * Location fixes are only logged; store results decide whether a notification is posted or
     * cancelled.
     */
    private ShopLocationFinderExtended.Listener getLocListner() {
        return new ShopLocationFinderExtended.Listener() {

            @Override
            public void onGettingLatLong(Location loc) {
                logNotify(loc);
            }

            @Override
            public void onGettingStoreLocations(StoreLocationWithDistance[] storeLocationswd, boolean inStore) {
                // Each store result first checks the item table again; if nothing is pending, the
                // finder is stopped and the result is dropped.
                if(stopIfNoShopItems()) return;
                Log.d(LOG_TAG, "Got LatLong:" + storeLocationswd.length + "@" + String.valueOf(inStore));
                if (storeLocationswd.length > 0) {

                    // The nearest store location is used
                    int usefulCategoryIndex = 0;
                    StoreLocationWithDistance storeLocationwdItem = storeLocationswd[usefulCategoryIndex];
                    ShopItemLocalModel[] retData = null;
                    if (inStore) {
                        // Inside a store, items are loaded without the purchase-by filter, so
                        // every open item in the store's categories counts.
                        retData = getAllByCategory(storeLocationwdItem.getStoreLocation().getItemCategorIds(), false);
                    }
                    // inStore is tested first, so retData is never read while it is still null
                    // outside a store.
                    if (inStore && retData.length > 0) {
                        Store store = storeLocationwdItem.getStoreLocation().getStore();
                        Log.d("shopfinderservice", "store=" + store);
                        String title = "In " + store.getName();
                        Log.d("storedetails", "title=" + title);
                        // With items Milk and Eggs the text becomes "Milk and Eggs are in your
                        // list. Do you want to buy?"; a single item takes "is".
                        String description = combineShopItems(retData) + ((retData.length > 1) ? " are" : " is") + " in your list. Do you want to buy?";
                        Log.d("storedetails", "description=" + description);
                        showNotification(
                                title
                                , description
                                , storeLocationwdItem.getStoreLocation().getId()
                                , storeLocationwdItem.getDistance()
                        );
                    }

                } else {
                    // With no store nearby the remembered text is cleared, so the next store found
                    // will notify again, and the notification is removed.
                    cancelNotify();
                }
            }

        };
    }

    /**
     * The finder stays off when notifications are turned off in settings or when no open item
     * matches; the purchase-by filter applies only when alerts inside stores are disabled.
     */
    private void start() {
        SettingsPreference sp = MyApp.getSettings();
        if (sp.isNotificationsTurnedOff()) {
            Log.d(LOG_TAG, "Notifications are turned off. Stopping shop finder service.");
            sext.stop();
            return;
        }

        ShopItemLocalModel[] retData = null;
        retData = getAllByCategory(null, !sp.isAlertInsideStore());
        if (retData.length > 0){
            sext.start();
            return;
        }
        Log.d(LOG_TAG, "No items or no alert inside store. Stopping shop finder service.");
        sext.stop();
    }

    /**
     * Uses the same query as start() and returns true after stopping the finder when no matching
     * item is left.
     */
    private boolean stopIfNoShopItems() {
        ShopItemLocalModel[] retData = null;
        retData = getAllByCategory(null, !MyApp.getSettings().isAlertInsideStore());
        if (retData.length > 0){
            return false;
        }
        sext.stop();
        return true;
    }

    /**
     * Returns the index of the first store location whose categories have at least one item that
     * passes the purchase-by filter, or -1 when none has.
     */
    private int getusefulStoreLocationIndex(StoreLocationWithDistance[] storeLocationswd) {
        ShopItemLocalModel[] retData;
        int usefulCategoryIndex = -1;
        for (int i = 0; i < storeLocationswd.length; i++) {
            retData = getAllByCategory(storeLocationswd[i].getStoreLocation().getItemCategorIds(), true);
            if (retData.length > 0) {
                usefulCategoryIndex = i;
                break;
            }
        }
        return usefulCategoryIndex;
    }

    /**
     * Joins names with commas and a final "and", so A, B, C give "A, B and C". retData must not be
     * empty; the only caller passes it only when its length is above zero.
     */
    private String combineShopItems(ShopItemLocalModel[] retData) {
        String ret = ((ShopItem)retData[0].getItem()).getName();
        int i;
        if (retData.length == 1){
            return ret;
        }
        // The loop stops one entry before the last, which leaves i on the last entry for the " and
        // " join.
        for (i = 1;i+1 != retData.length;i++){
            ret = ret+", "+((ShopItem)retData[i].getItem()).getName();
        }
        ret = ret+" and "+((ShopItem)retData[i].getItem()).getName();
        return ret;
    }

    /**
     * Selects items that are neither purchased nor archived, ordered by name. A null or empty
     * categoryIds adds no category filter. A new local DB object is opened for each call and
     * closed before the array is returned.
     */
    public ShopItemLocalModel[] getAllByCategory(String[] categoryIds, boolean checkPurchasedBy) {

        ShopItemLocalDB sildb = new ShopItemLocalDB();
        List<String> categoryIdConditions = new ArrayList<>();
        if (categoryIds != null) {
            for(String categoryId : categoryIds){
                // Quotes are doubled so the id stays inside the SQL string literal
                String escapedId = String.valueOf(categoryId).replace("'", "''");
                // item_category holds comma-separated ids, so the four patterns match the id as
                // the whole value or as the first, a middle or the last entry. Id 7 matches "7",
                // "7,3", "3,7,9" and "3,7" but not "17".
                categoryIdConditions.add("item_category LIKE '"+escapedId+"'");
                categoryIdConditions.add("item_category LIKE '"+escapedId+",%'");
                categoryIdConditions.add("item_category LIKE '%,"+escapedId+",%'");
                categoryIdConditions.add("item_category LIKE '%,"+escapedId+"'");
            }
        }

        String whereClause = " WHERE (purchased= 0 AND archived = 0 )";
        String[] params = null;
        if (checkPurchasedBy) {
            // purchase_by 1 always passes and 0 never does. Any other value passes once
            // purchase_by minus notify is at or before now; e.g. purchase_by 1000 with notify 200
            // passes from time 800 on.
            whereClause+=" AND (purchase_by=1 OR (purchase_by!=0 AND purchase_by-notify<= :curTime))";
            params = new String[]{String.valueOf(MyUtil.getUnixTime())};
        }
        if(!categoryIdConditions.isEmpty()) {
            whereClause+=" AND ("+TextUtils.join(" OR ", categoryIdConditions)+")";
        }
        String selectQuery = "SELECT * FROM " + sildb.getTableName() + whereClause+" ORDER BY name";

        ShopItemLocalModel[] ret = sildb.getAllShoppingItemsByQuery(selectQuery, params);
        sildb.close();
        return ret;
    }

    /**
     * Posts only when the store id plus title differs from the last one posted. For the same store
     * it keeps the smallest distance. Once the distance is more than CHANGE_DISTANCE above that
     * minimum, the notification is removed but the text is kept, so the same store does not notify
     * again until cancelNotify clears it. E.g. minimum 10: a reading of 25 is kept, and a reading
     * of 35 removes the notification.
     */
    public void showNotification( String title,String description, long storeLocationId,long distance  )
    {
        String newTitle;
        Log.d(LOG_TAG, title + description + storeLocationId+"@"+distance );
        Log.i("notificationonclick","im here");

        Log.d(LOG_TAG, storeLocationNotifyDistanceMinimum+"$"+lastStoreLocationNotifyText);
        newTitle = String.valueOf(storeLocationId) + title;
        if (lastStoreLocationNotifyText.equals(newTitle)) {
            if(storeLocationNotifyDistanceMinimum>=distance){
                storeLocationNotifyDistanceMinimum = distance;
            }else if(distance-storeLocationNotifyDistanceMinimum> CHANGE_DISTANCE){
                    storeLocationNotifyDiscadrded = !removeNotify();
            }
        }
        else {
            storeLocationNotifyDistanceMaximum = distance;
            storeLocationNotifyDistanceMinimum = distance;
            lastStoreLocationNotifyText = newTitle;

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent (MyApp.getAppContext(), NOTIFICATION_INTENT_CLASS);
            PendingIntent pIntent  = PendingIntent.getActivity(MyApp.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intentOne = new Intent(MyApp.getAppContext(), NOTIFICATION_INTENT_CLASS);
            // Request code 0 and the activity class match the FLAG_NO_CREATE lookup in
            // isNotificationVisible.
            PendingIntent pIntentOne = PendingIntent.getActivity(MyApp.getAppContext(), 0, intentOne, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notificationBuilder = new Notification.Builder(MyApp.getAppContext())
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pIntentOne)
                    .setSound(soundUri);
            Notification mNotification = getNotificationObj(notificationBuilder);
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFY_BOX_ID, mNotification);
        }
    }

    /**
     * Uses the older getNotification() up to MyUtil.JELLY_BEAN_API_LEVEL and build() above it; the
     * lint suppression covers the build() call.
     */
    @SuppressLint("NewApi")
    private Notification getNotificationObj(Notification.Builder notificationBuilder) {
        if(Build.VERSION.SDK_INT<=MyUtil.JELLY_BEAN_API_LEVEL){
            return notificationBuilder.getNotification();
        }
        return notificationBuilder.build();
    }

    /**
     * Clearing the text makes the next store result post a fresh notification, even for the same
     * store.
     */
    private void cancelNotify() {
        lastStoreLocationNotifyText = "";
        removeNotify();
    }

    /**
     * Reports whether a matching pending intent existed before the notification was cancelled.
     */
    private boolean removeNotify(){
        boolean ret = isNotificationVisible();
        notificationManager.cancel(NOTIFY_BOX_ID);
        return ret;
    }
    private boolean isNotificationVisible() {
        Intent notificationIntent = new Intent(this, NOTIFICATION_INTENT_CLASS);
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means a
        // matching one from showNotification still exists.
        PendingIntent test = PendingIntent.getActivity(this, NOTIFY_BOX_ID, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        return test != null;
    }

    @SuppressLint("NewApi")
    public void logNotify(Location loc) {
        String desc = loc.getAccuracy() + "|" + loc.getLatitude() + "#" + loc.getLongitude();
        Log.d("latlong", "desc==" + desc);
        String time = new Date().toString().substring(11, 19) + "#" + new Date(loc.getTime()).toString().substring(11, 19);
        Log.d("test", "Got LatLong:" + desc);

    }
}
