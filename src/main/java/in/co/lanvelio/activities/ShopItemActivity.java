/*
 * Edits one shopping item, whose local row id arrives in the intent extra "primary_key_id",
 * showing its name, quantity, category icons and purchase-by settings. onCreate reads the item,
 * builds the category strip, sets up the purchase-by checkbox, radio buttons, date and time
 * buttons and notification spinner, then fills the text fields and wires the submit button. The
 * date and time buttons hold their values only as formatted text, which is parsed back when a
 * picker opens and when saving. On submit, returnResult checks the name and categories and refuses
 * a duplicate of another row. It then either updates the row in place, or, when the name or
 * categories changed, marks the old row for deletion and inserts a new one.
 */
package in.co.lanvelio.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import in.co.lanvelio.ModelExtended.ItemCategoryLocalModelForShopItemEdit;
import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.CacheImage;
import in.co.lanvelio.exceptional.CacheOrLocalImage;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ItemCategory;
import in.co.lanvelio.models.ShopItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopItemActivity extends NewBaseActivity {
    private static final String LOG_TAG = "LanveLio" + ShopItemActivity.class.getSimpleName();
    /**
     * Used both to write the date button text and to parse it back, so the display and parsing
     * formats always agree.
     */
    private static final String DATE_FORMAT = "yyyy/MM/dd";
    /**
     * Minutes use a single "m", so 9:05 in the evening is shown as "9:5 PM"; the same pattern
     * parses it back.
     */
    private static final String TIME_FORMAT = "h:m a";
    private static final String SPACE = " ";
    private static final String SYMBOL_FOR_HOUR = "h";
    private static final String SYMBOL_FOR_MIN = "m";
    /**
     * Matches spinner entries such as "30 m": group 1 is the number, group 2 the one-character
     * unit.
     */
    private static final String NOTIFICATION_PATTERN = "([0-9]+) (.)";
    private static final int SEC_IN_HOUR = 3600;
    private static final int SEC_IN_MIN = 60;

    /**
     * Local database primary key of the edited row; 0 when the intent carries no extra.
     */
    private long shopItemClientDbId;
    private LinearLayout shoppingItemCategory;

    private CheckBox purchasedByCb;
    private Button purchasedByDateBtn;
    private Button purchasedByTimeBtn;
    private RadioButton purchaseByUrgent;
    private RadioButton purchaseByDateRb;
    private Spinner notificationTime;

    /**
     * Shared with the time picker callback in setTime, which overwrites its fields before
     * formatting.
     */
    private Calendar calendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewWithBackButton(R.layout.activity_edit_shopping_item, savedInstanceState);

        // The same id is used again by getAll and returnResult, which each re-read the row rather
        // than keeping this copy.
        shopItemClientDbId = getIntent().getLongExtra("primary_key_id", 0);
        Log.d(LOG_TAG, "The local db id to be edited: " + shopItemClientDbId);
        //load the shopping item details. This is on UI thread.
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        ShopItemLocalModel shopItem = sildb.getById(shopItemClientDbId);
        sildb.close();
        // Must run before returnResult can be used, because getSelectedItemcategories reads the
        // icons this creates.
        initCategoriesGrid();


        initPurchasedByBox(shopItem);

        // The submit button gets its listener here, after the purchase-by controls exist, since
        // returnResult reads them.
        populateView(shopItem);

    }

    /**
     * Sets the purchase-by controls from the stored value, then registers the radio listener and
     * shows the date and time.
     */
    private void initPurchasedByBox(ShopItemLocalModel shopItem) {
        ShopItem si = shopItem.getShopItem();

        //find variable
        purchasedByCb = (CheckBox) findViewById(R.id.purchased_by_cb);
        purchasedByDateBtn = (Button) findViewById(R.id.button1);
        // Both buttons start disabled; enablePurchaseBy turns them on only when the box is checked
        // and the date radio is chosen.
        purchasedByDateBtn.setEnabled(false);
        purchasedByTimeBtn = (Button) findViewById(R.id.btnClick);
        purchasedByTimeBtn.setEnabled(false);
        notificationTime = (Spinner) findViewById(R.id.notification_time);
        purchaseByUrgent = (RadioButton) findViewById(R.id.purchaseByUrgentRb);
        purchaseByDateRb = (RadioButton) findViewById(R.id.purchaseByDateRb);
        calendar = Calendar.getInstance();
        //handel related logic
        CompoundButton.OnCheckedChangeListener checker = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                enablePurchaseBy(isChecked);
                Log.d("friday","checking");
            }
        };
        purchasedByCb.setOnCheckedChangeListener(checker);
        Date pDate;
        // purchasedBy holds 0 for no deadline, ShopItem.PURCHASE_BY_URGENT for urgent, otherwise a
        // time in Unix seconds.
        if (si.getPurchasedBy() == 0) {
            //item not supposed to be purchased
            purchasedByCb.setChecked(false);
            // setChecked notifies the listener only when the state actually changes, so the
            // listener is called directly to apply the enabled states in every case.
            checker.onCheckedChanged(null, false);
            pDate = new Date();
            // Passing 0 makes setNotificationTime select the default from the settings.
            setNotificationTime(0);
        } else {
            if (si.getPurchasedBy() == ShopItem.PURCHASE_BY_URGENT) {
                //item to be purchased urgently
                setNotificationTime(0);
                purchaseByUrgent.setChecked(true);
                pDate = new Date();
            } else {
                purchaseByUrgent.setChecked(false);
                purchaseByDateRb.setChecked(true);
                setNotificationTime(si.getNotify());

                // The seconds are multiplied by 1000L so the product is computed as a long; a
                // stored 3600 becomes 3,600,000 ms.
                pDate = new Date(si.getPurchasedBy() * 1000L);
            }
            purchasedByCb.setChecked(true);
            checker.onCheckedChanged(null, true);
        }
        // The two radio buttons are handled by this listener rather than a group, so checking one
        // unchecks the other and enables or disables the date, time and notification controls.
        CompoundButton.OnCheckedChangeListener radioChecker = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton rb, boolean isChecked) {
                if (isChecked) {
                    if (rb.getId() == R.id.purchaseByUrgentRb) {
                        purchaseByDateRb.setChecked(false);
                        enablePurchaseDateBox(false);
                    } else {
                        purchaseByUrgent.setChecked(false);
                        enablePurchaseDateBox(true);
                    }
                }
            }

        };
        // Registered after the initial setChecked calls above, so those calls do not trigger it;
        // enablePurchaseBy already read the date radio's state.
        purchaseByDateRb.setOnCheckedChangeListener(radioChecker);
        purchaseByUrgent.setOnCheckedChangeListener(radioChecker);


        // The same Date feeds both buttons: one shows its day part, the other its clock part. With
        // no deadline or an urgent item, the current moment is shown.
        setPurchaseDate(pDate);

        setPurchaseTime(pDate);
    }

    private void initCategoriesGrid() {
        initShoppingItemCategory();
    }

    /**
     * Adds one icon per category to the strip; each icon's tag holds the category with its
     * selected flag, and that tag is the only place the selection is kept.
     */
    private void initShoppingItemCategory() {
        ItemCategoryLocalModelForShopItemEdit[] iclm = getAll();
        // fill in the category strip

        shoppingItemCategory = (LinearLayout) findViewById(R.id.horinzontal_listview);
        boolean needLeftMargin=false;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 15-pixel left margin; the first icon keeps default params so the strip starts flush.
        params.setMargins(15,0,0,0);
        for (ItemCategoryLocalModelForShopItemEdit listItem : iclm) {

            // create an icon for the category; every icon after the first gets a margin
            ImageView icon = new ImageView(this);
            if (needLeftMargin) {
                icon.setLayoutParams(params);
            }else {
                needLeftMargin=true;
            }
            
            shoppingItemCategory.addView(icon);
            // The tag must be set before loadImage, which reads it to choose the image.
            icon.setTag(listItem);
            loadImage(icon);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap flips the flag and reloads the icon, so the picture tracks the
                    // selection.
                    ItemCategoryLocalModelForShopItemEdit item = (ItemCategoryLocalModelForShopItemEdit) v.getTag();
                    item.setSelected(!item.getSelected());
                    v.setTag(item);
                    loadImage(icon);
                }
            });

        }


    }

    /**
     * Pairs every stored category with whether its id appears in the item's comma-separated
     * category string.
     */
    private ItemCategoryLocalModelForShopItemEdit[] getAll() {
        ItemCategoryLocalDB icldb = new ItemCategoryLocalDB();

        ItemCategoryLocalModel[] retRaw = icldb.getAll();
        icldb.close();
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        ShopItemLocalModel shopItem = sildb.getById(shopItemClientDbId);
        sildb.close();
        ArrayList<String> imageIdForCategories = new ArrayList<String>();
        // A stored "3,12" splits into "3" and "12".
        String[] catIds = shopItem.getShopItem().getCategoryId().split(",");
        if (catIds.length == 0) {
            catIds[0] = shopItem.getShopItem().getCategoryId();
        }
        for (String s : catIds) {
            imageIdForCategories.add(s);
        }
        Collections.sort(imageIdForCategories);


        ItemCategoryLocalModelForShopItemEdit[] ret = new ItemCategoryLocalModelForShopItemEdit[retRaw.length];
        for (int i = 0; i < retRaw.length; i++) {
            // Ids are matched as exact strings, so category 12 matches "12";
            // getSelectedItemcategories writes ids joined by "," with no spaces, which keeps this
            // matching consistent.
            boolean selected = imageIdForCategories.contains(String.valueOf(retRaw[i].getItem().getId()));

            ret[i] = new ItemCategoryLocalModelForShopItemEdit(retRaw[i], selected);
        }
        return ret;
    }


    /**
     * Populate view with data from shopItemLocalModel
     *
     * @param shopItemLocalModel
     */
    void populateView(ShopItemLocalModel shopItemLocalModel) {

        // Populate the layout.
        ShopItem shopItem = shopItemLocalModel.getShopItem();

        EditText actv = (EditText) findViewById(R.id.actv_activityShop_item);
        actv.setText(shopItem.getName());

        EditText tv = (EditText) findViewById(R.id.item_quantity_shop_item_activity);
        // Name and quantity are only displayed here; returnResult reads them back from these same
        // views.
        tv.setText(shopItem.getQuantityAndUnitText());

        Button bt = (Button) findViewById(R.id.bt_activityShop_submit);

        // when Button Submit ist clicked
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }

    /* Date and Time Picker Code - STARTs */
    public void setDate(View view) {
        Calendar c = Calendar.getInstance();
        // Opens the picker on the date currently shown on the button, not on the stored value.
        c.setTimeInMillis(getPurchaseDateInMs());
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Only the day, month and year are set; setPurchaseDate formats just those, so the
                // hour left from getInstance does not matter.
                calendar.set(year, monthOfYear, dayOfMonth);
                setPurchaseDate(calendar.getTime());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();

    }

    public void setTime(View view) {
        Calendar c = Calendar.getInstance();
        // Parsing the time text alone yields a date on the epoch day; only its hour and minute are
        // used below.
        c.setTimeInMillis(getPurchaseTimeInMs());
        TimePickerDialog dpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour, minute and AM/PM of this calendar reach the button through
                // TIME_FORMAT.
                calendar.set(0, 0, 0, hourOfDay, minute);
                setPurchaseTime(calendar.getTime());
            }

        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        dpd.show();

    }
    /* Date and Time Picker Code - ENDs */


    /**
     * Closes this activity without saving, with a cancelled result.
     *
     * @param v
     */
    public void finishActivity(View v) {
        // Leaves without writing anything, with a cancelled result for the caller.
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * This method is called when update Item button is pressed.
     * It saves the edited item and closes this activity.
     */

    void returnResult() {
        EditText et = (EditText) findViewById(R.id.actv_activityShop_item);
        String itemName = et.getText().toString();
        et = (EditText) findViewById(R.id.item_quantity_shop_item_activity);
        // The quantity is trimmed but the name is not, so only an exactly empty name is rejected
        // below.
        String itemQuan = et.getText().toString().trim();

        if (itemName.equals("")) {
            // if item name is blank
            Toast t = Toast.makeText(getApplicationContext(),
                    R.string.shopitemactivity_item_name_not_empty,
                    Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP | Gravity.LEFT, 100, 100);
            t.show();

        } else {
            ShopItemLocalDB sildb = new ShopItemLocalDB();
            // The row is read fresh and the edits are applied to this copy; the original is read
            // again later for comparison.
            ShopItemLocalModel shopItemLocalModel = sildb.getById(shopItemClientDbId);
            ShopItem shopItem = shopItemLocalModel.getShopItem();
            shopItem.setName(itemName);
            if (!itemQuan.equals("")) {
                shopItem.setQuantityAndUnit(itemQuan);
            } else {
                shopItem.setQuantityAndUnit("");
            }
            // getPurchaseBy and getNotificationTime derive both values from the current state of
            // the controls.
            shopItem.setPurchasedBy(getPurchaseBy());
            shopItem.setNotify(getNotificationTime());
            String categoriesSelected = getSelectedItemcategories();
            // At least one category is required; the database is closed before returning so the
            // early exit does not leave it open.
            if (categoriesSelected.equals("")) {
                Toast t = Toast.makeText(getApplicationContext(),
                        R.string.shopitemactivity_select_category,
                        Toast.LENGTH_LONG);
                t.setGravity(Gravity.TOP | Gravity.LEFT, 100, 100);
                t.show();
                sildb.close();
                return;
            } else {
                //category check passed.

                shopItem.setModified(MyUtil.getUnixTime());
                shopItem.setCategoryId(categoriesSelected);

                // inList looks up a stored item matching this one; a match with a different
                // primary key blocks the save.
                ShopItemLocalModel inList = sildb.inList(shopItem);

                if (inList == null || inList.getPrimaryKey() == shopItemClientDbId) {

                    // A second read gives the unmodified row, because shopItemLocalModel already
                    // holds the edits.
                    ShopItemLocalModel shopItemLocalOriginal = sildb.getById(shopItemClientDbId);
                    ShopItem shopItemOriginal = (ShopItem) shopItemLocalOriginal.getItem();
                    //if category or name changed
                    if (!shopItemOriginal.getName().equals(shopItem.getName()) || !shopItemOriginal.getCategoryId().equals(shopItem.getCategoryId())) {
                        //we will do delete and insert
                        sildb.markToDelete(shopItemLocalOriginal);
                        //now insert as a new item
                        shopItem.setId(0); //server db id is reset
                        //shopItemLocalModel is now in insertable state
                        shopItem.setModified(MyUtil.getUnixTime());
                        // Resetting both the server id and the primary key makes the model
                        // insertable as a new row.
                        shopItemLocalModel.setPrimaryKey(0);
                        sildb.insertKeepingHistory(shopItemLocalModel);

                    } else {
                        //if nothing above changed then do update only
                        shopItem.setModified(MyUtil.getUnixTime());
                        sildb.updateByIdKeepingHistory(shopItemClientDbId, shopItemLocalModel);

                    }
                    sildb.close();
                    // Closes without setResult, so the caller gets no explicit result code on a
                    // successful save.
                    finish();
                    return;

                } else {
                    //same item is already in list. show a toast and do nothing
                    Toast t = Toast.makeText(getApplicationContext(),
                            R.string.shopitemactivity_item_with_same_category_exist,
                            Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP | Gravity.LEFT, 100, 100);
                    t.show();
                    sildb.close();


                }

            }

        }

    }

    private void setPurchaseTime(Date time) {
        SimpleDateFormat df = MyUtil.getSimpleDateFormat(TIME_FORMAT);
        purchasedByTimeBtn.setText(df.format(time));
    }

    private void setPurchaseDate(Date date) {
        SimpleDateFormat df = MyUtil.getSimpleDateFormat(DATE_FORMAT);
        purchasedByDateBtn.setText(df.format(date));
    }

    private String getPurchaseTime() {
        return purchasedByTimeBtn.getText().toString();
    }

    /**
     * Converts the time button text back to milliseconds so setTime can open its picker at the
     * shown time.
     */
    private long getPurchaseTimeInMs() {
        SimpleDateFormat df = MyUtil.getSimpleDateFormat(TIME_FORMAT);
        Date date = null;
        try {
            date = df.parse(getPurchaseTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private long getPurchaseDateInMs() {
        SimpleDateFormat df = MyUtil.getSimpleDateFormat(DATE_FORMAT);
        Date date = null;
        try {
            date = df.parse(getPurchaseDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private String getPurchaseDate() {
        return purchasedByDateBtn.getText().toString();
    }

    /**
     * Returns 0 when the box is unchecked, PURCHASE_BY_URGENT for urgent, or the chosen date and
     * time in Unix seconds.
     */
    private long getPurchaseBy() {
        if (!purchasedByCb.isChecked()) {
            return 0;
        }
        if (purchaseByUrgent.isChecked()) {
            return ShopItem.PURCHASE_BY_URGENT;
        }
        SimpleDateFormat df = MyUtil.getSimpleDateFormat(DATE_FORMAT + SPACE + TIME_FORMAT);

        Date date;
        try {
            // The two button texts are joined with a space and parsed as "yyyy/MM/dd h:m a";
            // dividing by 1000 gives seconds, matching the ×1000L used when loading.
            date = df.parse(getPurchaseDate() + SPACE + getPurchaseTime());
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure falls back to 0, which is stored the same as no purchase-by.
        return 0;

    }

    /**
     * Converts spinner text to seconds: "2 h" gives 2 × 3600 = 7200, "30 m" gives 30 × 60 = 1800.
     * Any unit other than "h" counts as minutes, and text with no match gives 0.
     */
    private long getTime(String notTime) {
        Pattern myPattern = Pattern.compile(NOTIFICATION_PATTERN);
        Matcher myMatcher = myPattern.matcher(notTime);
        long notTimeInSec = 0;
        if (myMatcher.find()) {
            notTimeInSec = (long) Integer.valueOf(myMatcher.group(1)) * ((myMatcher.group(2).equals(SYMBOL_FOR_HOUR)) ? SEC_IN_HOUR : SEC_IN_MIN);
        }
        return notTimeInSec;
    }

    private long getNotificationTime() {
        String notTime;
        long time;
        //return 0 if notification time is disabled
        if (notificationTime.isEnabled()) {
            notTime = notificationTime.getSelectedItem().toString();
            time = getTime(notTime);
        } else {
            time = 0;
        }
        return time;
    }


    /**
     * Selects the spinner entry for a stored number of seconds, falling back to the default from
     * the settings when it is 0.
     */
    private void setNotificationTime(long notify) {
        String[] ntimes = MyApp.getResourceStringArray(R.array.notification_times);
        SettingsPreference sp = MyApp.getSettings();
        //if notify is 0 then show default value
        if (notify == 0) {
            notify = getTime(sp.getAlertBeforeShopTime());
        }
        String notifyText;
        // Integer division is used: 1800 gives "30 m", 7200 gives "2 h", and 5400 also gives "1
        // h".
        if (notify < SEC_IN_HOUR) {
            notifyText = String.valueOf(notify / SEC_IN_MIN) + SPACE + SYMBOL_FOR_MIN;
        } else {
            notifyText = String.valueOf(notify / SEC_IN_HOUR) + SPACE + SYMBOL_FOR_HOUR;
        }
        int position = 0;
        for (int i = 0; i < ntimes.length; i++) {
            // The first entry containing the text wins; if none does, the first entry stays
            // selected.
            if (ntimes[i].contains(notifyText)) {
                position = i;
                break;
            }
        }

        notificationTime.setSelection(position);
    }


    /**
     * Collects the ids of the selected icons, sorts them and joins them with commas, so ids 12 and
     * 3 give "3,12". With none selected it returns an empty string, which returnResult rejects.
     */
    private String getSelectedItemcategories() {
        ArrayList<Long> ret = new ArrayList<Long>();
        for (int i = 0; i < shoppingItemCategory.getChildCount(); i++) {
            ImageView icon = (ImageView) shoppingItemCategory.getChildAt(i);
            ItemCategoryLocalModelForShopItemEdit itemEdit = (ItemCategoryLocalModelForShopItemEdit) icon.getTag();
            if (itemEdit.getSelected()) {
                ret.add(itemEdit.getItemCategoryLocalModel().getItem().getId());

            }
        }
        // A fixed order makes the string equal the stored one when the same set is chosen, so
        // returnResult's change check compares sets, not click order.
        Collections.sort(ret);
        return TextUtils.join(",", ret);
    }

    private void loadImage(ImageView icon) {

        ItemCategoryLocalModelForShopItemEdit listItem = (ItemCategoryLocalModelForShopItemEdit) icon.getTag();
        ItemCategoryLocalModel itemLocal = listItem.getItemCategoryLocalModel();
        ItemCategory item = (ItemCategory) itemLocal.getItem();
        String s;
        if (listItem.getSelected()) {
            s = "item_category_select";
        } else {
            s = "item_category_unselect";
        }

        // The image key combines the selected or unselected name, the category id and its modified
        // time.
        CacheImage.Data ciData = new CacheImage.Data(s, item.getId(), item.getModified());
        CacheOrLocalImage ci = new CacheOrLocalImage(ciData);
        ci.load(new CacheImage.Listener() {
            @Override
            public void onLoad(final Bitmap bitmap) {
                // The listener may be called off the UI thread, so the view is updated through
                // runOnUiThread.
                ShopItemActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            icon.setImageBitmap(bitmap);
                        } else {
                            // Shown when loading returned no bitmap.
                            icon.setImageResource(R.drawable.unavailable_on_sd);
                        }
                    }
                });
            }

            @Override
            public void onOffline() {

            }
        });
    }

    private void enablePurchaseDateBox(boolean enable){
        purchasedByTimeBtn.setEnabled(enable);
        purchasedByDateBtn.setEnabled(enable);
        // The time, date and notification controls are always enabled or disabled together.
        notificationTime.setEnabled(enable);
    }

    private void enablePurchaseBy(boolean enable){
        purchaseByUrgent.setEnabled(enable);
        purchaseByDateRb.setEnabled(enable);
        // The date controls open only when purchase-by is on and the date option, not urgent, is
        // chosen.
        enablePurchaseDateBox(enable && purchaseByDateRb.isChecked());
    }
}
