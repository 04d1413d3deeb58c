/*
 * Keeps the local shopping item table in step with a server on a repeating timer. addListner
 * starts the cycle once. Each run of start() collects items changed locally since the last sync
 * and posts them along with the server's last modified time; the reply's items are written into
 * the local table and the history. Every outcome of the post schedules the next run with its own
 * delay. init schedules only while a listener is set, so removeListner ends the cycle after the
 * current run. The two sync timestamps live in settings, and reset() zeroes them.
 */
package in.co.lanvelio.exceptional;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import in.co.lanvelio.local_db.ShopItemHistoryLocalDB;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingItemSync {

    /**
     * Delays in seconds before the next run, one for each outcome of the post.
     */
    private static int SLEEP_FOR_ERROR_IN_SECONDS=80;
    private static int SLEEP_FOR_OFFLINE_IN_SECONDS=100;
    private static int SLEEP_FOR_NOT_MODIFIED_IN_SECONDS=40;
    private static int SLEEP_FOR_MODIFIED_IN_SECONDS=20;
    private static final String LOG_TAG = "LanveLio" + ShoppingItemSync.class.getSimpleName();

    private ShopItemHistoryLocalDB sihldb;
	private ShopItemLocalDB db;
    /**
     * While this is true, addListner only swaps the listener and does not schedule another task.
     */
    boolean started=false;
    /**
     * Upper end of this run's local change window, taken at the top of start(); after a successful
     * reply it becomes the new app-side sync mark.
     */
    private long appItemLastModifiedDate;
    private Runnable listener=null;
    /**
     * Set by reset() and cleared when a run starts; while it is set, a reply does not write the
     * timestamps back over the zeros.
     */
    private boolean reset=false;
    /**
     * All scheduled MyTask runs execute one at a time on this Timer's single background thread.
     */
    Timer myTimer = new Timer();

    public void addListner(Runnable runnable){
        listener = runnable;
        if(!started){
            reset=false;
            started = true;
            init(0);
        }
    }
    public void removeListner(){
        started = false;
        listener = null;
    }

    /**
     * Schedules one run of start() after the given seconds, converted to milliseconds; with no
     * listener nothing is scheduled, and that is how the cycle stops.
     */
    public void init(long time) {
        if(listener!=null){
            myTimer.schedule(new MyTask(), 1000l * time);
        }
    }

    public void start() {
        // A reset() before this point is already in the timestamps read below.
        reset=false;
        // Taken before reading changes, so an item modified after this moment falls into the next
        // run's window.
        appItemLastModifiedDate = MyUtil.getUnixTime();
        ShopItem[] newlyCreatedModifiedShopItems = getNewlyCreatedModifiedShopItems();
        long serverItemLastModifiedDate = getServerItemLastModifiedDate();
        JSONArray itemsInJsonArray=null;
        JSONObject payLoad;
        try {
            itemsInJsonArray = toJsonArrayFromShopItems(newlyCreatedModifiedShopItems);
            payLoad= new JSONObject();
            payLoad.put("items",itemsInJsonArray);
            payLoad.put("modified",serverItemLastModifiedDate);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        sendToServer(payLoad);
    }

    private class MyTask extends TimerTask {
        @Override
        public void run() {
            start();
        }
    }

    private void sendToServer(JSONObject payLoad) {
        // Next run after 20 s on a successful update, 40 s when not modified, 80 s on error and
        // 100 s offline; a JSONException while applying the reply goes through onError.
        MyPost post = new MyPost(MyUrls.SHOPPING_ITEM_SYNC,new ListenerAdapter(){

            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    UpdateShoppingItemsInDevice(responseData);
                    init(SLEEP_FOR_MODIFIED_IN_SECONDS);
                } catch (JSONException e) {
                    onError(e);
                }
            }
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                init(SLEEP_FOR_ERROR_IN_SECONDS);
            }
            @Override
            public void onOffline() {
                init(SLEEP_FOR_OFFLINE_IN_SECONDS);
            }
            @Override
            public void onNotModified(JSONObject responseData) {
                init(SLEEP_FOR_NOT_MODIFIED_IN_SECONDS);
            }
        });
        post.setJson(payLoad);
        // The post is sent only while a listener is set; otherwise no callback fires and nothing
        // is scheduled again.
        if(listener!=null) {
            post.init();
        }
    }

    private ShopItem[] getNewlyCreatedModifiedShopItems() {
        long appLastSyncWithServer = getAppItemLastModifiedDate();
        return getItemsBetween(appLastSyncWithServer,appItemLastModifiedDate);
    }

    private ShopItem[] getItemsBetween(long after, long upto) {
        ShopItemLocalModel[] shopItemLocalModels = null;
        db = new ShopItemLocalDB();
        String selectQuery =  "SELECT  * FROM " + db.getTableName();
        // The lower bound is exclusive and the upper inclusive, so an item stamped exactly at the
        // previous mark is not sent again.
        selectQuery+=" WHERE app_modified >? AND app_modified <=?";
        shopItemLocalModels = db.getAllShoppingItemsByQuery(selectQuery, String.valueOf(after), String.valueOf(upto));
        db.close();
        ShopItem[] ret = new ShopItem[shopItemLocalModels.length];
        for(int i=0;i<shopItemLocalModels.length;i++)
            ret[i] = shopItemLocalModels[i].getShopItem();
        return ret;
    }

    private long getAppItemLastModifiedDate() {
        long ret,curTime;
        SettingsPreference sp = MyApp.getSettings();
        ret=sp.getShopItemListLastModifiedByApp();
        curTime = MyUtil.getUnixTime();
        // A stored mark later than the current time is cut back to now and saved, so the window's
        // lower end never passes its upper end.
        if(curTime<ret){
            sp.setShopItemListLastModifiedByApp(curTime);
            return curTime;
        }
        return ret;
    }
    private long getServerItemLastModifiedDate() {
        SettingsPreference sp = MyApp.getSettings();
        return sp.getShopItemListLastModifiedAtServer();
    }

    private void setAppItemLastModifiedDate(long modifiedDate){
        SettingsPreference sp = MyApp.getSettings();
        sp.setShopItemListLastModifiedByApp(modifiedDate);
    }
    private void setServerItemLastModifiedDate(long modifiedDate){
        SettingsPreference sp = MyApp.getSettings();
        sp.setShopItemListLastModifiedAtServer(modifiedDate);
    }

    public JSONArray toJsonArrayFromShopItems(ShopItem[] shopItems) throws JSONException {
        JSONArray ret = new JSONArray();
        for(int i=0;i<shopItems.length;i++){
            JSONObject item = new JSONObject();
            item.put("id",shopItems[i].getId());
            item.put("name",shopItems[i].getName());
            item.put("quantity",shopItems[i].getQuantityAndUnit());
            item.put("item_category",shopItems[i].getCategoryId());
            item.put("archived",shopItems[i].isArchived());
            item.put("deleted",shopItems[i].isDeleted());
            item.put("purchased",shopItems[i].isPurchased());
            item.put("purchase_by",shopItems[i].getPurchasedBy());
            item.put("notify",shopItems[i].getNotify());
            item.put("modified",shopItems[i].getModified());
            ret.put(i,item);
        }
        return ret;
    }

    /**
     * For each returned item: record it in the history, try to update the row with the same id,
     * else take over a matching row with id 0, else insert it. The sync marks advance only if
     * reset() was not called during this run, and the listener runs only when at least one item
     * arrived.
     */
    private void UpdateShoppingItemsInDevice(JSONObject responseData) throws JSONException {
        ShopItem[] items = ShopItem.getFrom(responseData.getJSONArray("data"));
        db = new ShopItemLocalDB();
        sihldb = new ShopItemHistoryLocalDB();

        for(ShopItem item:items){
            addToHistory(item);
            if(updateSameItem(item))Log.v(LOG_TAG,"Updated the same item.");
            else if(addSimiliarItem(item))Log.v(LOG_TAG,"Updated a similiar item.");
            else {Log.v(LOG_TAG,"Created an item.");createItem(item);}
        }
        db.close();
        sihldb.close();
        if(!reset) {
            // The server's modified value is sent with the next request.
            setServerItemLastModifiedDate(responseData.getLong("modified"));
            setAppItemLastModifiedDate(appItemLastModifiedDate);
        }
        if(items.length>0){
            invokeListners();
        }
    }

    private void invokeListners() {
        if(listener!=null){
            Log.v(LOG_TAG,"Invoking the listener...");
            listener.run();
        }
    }

    /**
     * Writes the server item's values onto a row that has id 0, is not archived and has the same
     * name and category, then reports success if a row with the server id, name and category now
     * exists. LIKE without wildcards compares ASCII letters case-insensitively.
     */
    private boolean addSimiliarItem(ShopItem item) {
        SQLiteDatabase dbw = db.getWritableDatabase();
        dbw.update(db.getTableName(), item.getContentValues()
                , "id=0 AND archived=0 AND name LIKE ? AND item_category LIKE ? "
                , new String[]{item.getName(),item.getCategoryId()});
        return isSimiliarItemExist(item);
    }

    /**
     * Changes only a row whose modified value is at or before appItemLastModifiedDate. Archived
     * items are deleted and count as handled even if no row matched. isSameItemExist checks by id
     * alone, so a row the modified check skipped still counts as found and is neither taken over
     * nor inserted.
     */
    private boolean updateSameItem(ShopItem item) {
        boolean ret=true;
        String conditions="id= ? AND modified<= ?";
        String[] conditionParameters = {String.valueOf(item.getId()),String.valueOf(appItemLastModifiedDate)};
        SQLiteDatabase dbw = db.getWritableDatabase();
        if(item.isArchived()){
            dbw.delete(db.getTableName(),conditions,conditionParameters);
        }
        else {
            dbw.update(db.getTableName(), item.getContentValues(), conditions, conditionParameters);
            ret = isSameItemExist(item);
        }
        return ret;
    }

    private void createItem(ShopItem item) {
        db.insert(item);
    }
    private boolean isSameItemExist(ShopItem item) {
        boolean exists;
        SQLiteDatabase dbw = db.getWritableDatabase();
        SQLiteStatement s = dbw.compileStatement("SELECT count(*) FROM "+db.getTableName()+" WHERE id= ?");
        s.bindLong(1, item.getId());
        exists =(s.simpleQueryForLong()>0);
        s.close();
        return exists;
    }
    private boolean isSimiliarItemExist(ShopItem item) {
        boolean exists;
        SQLiteDatabase dbw = db.getWritableDatabase();
        SQLiteStatement s = dbw.compileStatement("SELECT count(*) FROM "+db.getTableName()+" WHERE id= ? AND archived= 0 AND name LIKE ? AND item_category LIKE ? ");
        s.bindLong(1, item.getId());
        s.bindString(2,item.getName());
        s.bindString(3,item.getCategoryId());
        exists =(s.simpleQueryForLong()>0);
        s.close();
        return exists;
    }

    private void addToHistory(ShopItem item) {
        sihldb.add(db.getShopItemHistoryLocalModel(item));
    }

    /**
     * Clears the auth token and zeroes both sync marks, so the next run sends every item whose
     * app_modified is above zero and gives the server a modified time of 0.
     */
    public void reset(){
        reset=true;
        Auth.setToken(null);
        setAppItemLastModifiedDate(0);
        setServerItemLastModifiedDate(0);
    }
}
