/*
 * Shopping-list item model with a name, comma-separated category ids, a purchased flag, free-form
 * quantity text, archived and deleted flags, a purchase_by value and a notify value. It converts
 * between JSON, cursor rows and ContentValues on top of MyModel's id and modified. Booleans are
 * stored as integers, and any nonzero value reads back as true.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem extends MyModel {

    public static final String CATEGORY_ID_SEPARATOR = ",";
    public static final String KEY_NAME = "name";
    public static final String KEY_ITEM_CATEGORY = "item_category";
    public static final String KEY_ITEM_PURCHASED = "purchased";
    public static final String KEY_ITEM_QUANTITY_AND_UNIT = "quantity";
    public static final String KEY_ARCHIVED = "archived";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_NOTIFY = "notify";
    public static final String KEY_PURCHASE_BY = "purchase_by";
    public static final long PURCHASE_BY_URGENT = 1;

    private boolean purchased = false;
    private String categoryId = null;
    private boolean archived = false;
    private boolean deleted = false;
    private long purchasedBy = 0;
    private long notify = 0;
    private String name;
    // Holds the complete quantity and without splitting the number and unit.
    // i.e. "1.5 kg"
    private String quantityAndUnit;


    public ShopItem() {
        super();
    }

    /**
     * Does not go through the JSON or Cursor constructors, so id and modified are 0 and categoryId
     * and quantityAndUnit stay null.
     */
    public ShopItem(String name) {

        setName(name);
        setPurchased(false);
    }

    public ShopItem(JSONObject jobj) {

        super(jobj);

        // A missing name or category defaults to an empty string rather than null.
        this.name = jobj.optString(KEY_NAME, "");
        this.categoryId = jobj.optString(KEY_ITEM_CATEGORY, "");
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // leaves quantityAndUnit null; any other value is read as a string.
        this.quantityAndUnit = jobj.isNull(KEY_ITEM_QUANTITY_AND_UNIT) ?
                null : jobj.optString(KEY_ITEM_QUANTITY_AND_UNIT, "");
        this.archived = jobj.optBoolean(KEY_ARCHIVED, false);
        this.purchased = jobj.optBoolean(KEY_ITEM_PURCHASED, false);
        this.purchasedBy = jobj.optLong(KEY_PURCHASE_BY, 0);
        this.notify = jobj.optLong(KEY_NOTIFY, 0);
        this.deleted = jobj.optBoolean(KEY_DELETED, false);


    }

    public long getPurchasedBy() {
        return purchasedBy;
    }

    public void setPurchasedBy(long purchasedBy) {
        this.purchasedBy = purchasedBy;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * Setting whether the item is purchased
     */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantityAndUnit() {
        return quantityAndUnit;
    }

    /**
     * Null-safe form for display that returns an empty string instead of null.
     */
    public String getQuantityAndUnitText() {
        String text = getQuantityAndUnit();
        if (text == null) {
            text = "";
        }
        return text;
    }

    public void setQuantityAndUnit(String quantityAndUnit) {
        this.quantityAndUnit = quantityAndUnit;
    }

    /**
     * A non-object element leaves a null slot, so callers must skip null entries.
     */
    public static ShopItem[] getFrom(JSONArray jArr) {
        ShopItem[] sis = new ShopItem[jArr.length()];
        for (int i = 0; i < jArr.length(); i++) {
            try {
                sis[i] = new ShopItem(jArr.getJSONObject(i));
            } catch (JSONException e) {
                sis[i] = null;
            }
        }
        return sis;
    }

    public ContentValues getContentValues() {
        // purchased is written explicitly as 1 or 0; archived and deleted go in as Booleans, which
        // SQLite also stores as 1 or 0; purchase_by and notify are written from their fields.
        ContentValues values = super.getContentValues();
        values.put(KEY_NAME, getName());
        values.put(KEY_ITEM_CATEGORY, getCategoryId());
        values.put(KEY_ITEM_PURCHASED, isPurchased() ? 1 : 0);
        values.put(KEY_ITEM_QUANTITY_AND_UNIT, getQuantityAndUnit());
        values.put(KEY_ARCHIVED, isArchived());
        values.put(KEY_DELETED, isDeleted());
        values.put(KEY_PURCHASE_BY, purchasedBy);
        values.put(KEY_NOTIFY, notify);
        return values;
    }

    /**
     * Any nonzero integer in purchased, archived or deleted reads as true; for example, 2 in the
     * purchased column gives isPurchased() true.
     */
    public static ShopItem getFrom(Cursor cursor) {

        ShopItem shopItem = new ShopItem();
        shopItem.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        shopItem.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
        shopItem.setCategoryId(cursor.getString(cursor.getColumnIndex(KEY_ITEM_CATEGORY)));
        shopItem.setPurchased(cursor.getInt(cursor.getColumnIndex(KEY_ITEM_PURCHASED)) == 0 ? false
                : true);
        shopItem.setPurchasedBy(cursor.getLong(cursor.getColumnIndex(KEY_PURCHASE_BY)));
        shopItem.setNotify(cursor.getLong(cursor.getColumnIndex(KEY_NOTIFY)));
        shopItem.setQuantityAndUnit(cursor.getString(cursor.getColumnIndex(KEY_ITEM_QUANTITY_AND_UNIT)));
        shopItem.setArchived(cursor.getInt(cursor.getColumnIndex(KEY_ARCHIVED)) == 0 ? false
                : true);
        shopItem.setDeleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 0 ? false
                : true);
        shopItem.setModified(cursor.getLong(cursor.getColumnIndex(KEY_MODIFIED)));

        return shopItem;
    }

    /**
     * Copies only the name and the quantity; this item's id, category, flags and timestamps are
     * kept.
     */
    public void copy(ShopItem si) {
        setName(si.getName());
        setQuantityAndUnit(si.getQuantityAndUnit());
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Splits the stored list on commas, so "3,7" gives {"3","7"}; categoryId must be non-null.
     */
    public String[] getCategoryIds() {
        return categoryId.split(CATEGORY_ID_SEPARATOR);
    }

    public void setCategoryId(String itemCategoryIds) {
        this.categoryId = itemCategoryIds;
    }

    /**
     * Returns the name, which may be null.
     */
    public String toString() {
        return getName();
    }

    @Override
    public List<TableField> getTableSubFields() {

        List<TableField> ret = new ArrayList<>();
        ret.add(new TableField(KEY_NAME, " TEXT collate nocase "));
        ret.add(new TableField(KEY_ITEM_CATEGORY, " TEXT collate nocase "));
        ret.add(new TableField(KEY_ITEM_PURCHASED, " INTEGER "));
        ret.add(new TableField(KEY_ITEM_QUANTITY_AND_UNIT, " TEXT"));
        // archived and deleted are NOT NULL, so every insert must supply them, which
        // getContentValues always does.
        ret.add(new TableField(KEY_ARCHIVED, " INTEGER  NOT NULL "));
        ret.add(new TableField(KEY_DELETED, " INTEGER  NOT NULL "));

        return ret;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getNotify() {
        return notify;
    }

    public void setNotify(long notify) {
        this.notify = notify;
    }
}
