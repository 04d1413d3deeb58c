/*
 * Wraps a ShopItem for the shop_item table and exposes its purchased flag and the ShopItem itself.
 * Cursor rows become wrappers through the Cursor constructor. filterByCategory keeps the wrappers
 * whose category id equals the id of some given ItemCategory.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.ItemCategory;
import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopItemLocalModel extends MyModelLocal implements TableHelper {

    public ShopItemLocalModel(MyModel shopItem) {
        super(shopItem);
    }

    public ShopItemLocalModel() {
        this(new ShopItem());
    }

    /**
     * super(cursor) runs first; then the item is set from ShopItem.getFrom on the same row.
     */
    public ShopItemLocalModel(Cursor cursor) {
        super(cursor);
        item = ShopItem.getFrom(cursor);
    }

    public static final String NAME = "shop_item";

    public boolean isPurchased() {
        return ((ShopItem) item).isPurchased();
    }


    public static ShopItemLocalModel[] getFrom(Cursor cursor) {
        List<ShopItemLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ret.add(new ShopItemLocalModel(cursor));
            } while (cursor.moveToNext());
        }
        return ret.toArray(new ShopItemLocalModel[0]);
    }

    /**
     * Writes through to the wrapped ShopItem, so the change shows in isPurchased and getShopItem.
     */
    public void setPurchased(boolean purchased) {
        ((ShopItem) item).setPurchased(purchased);

    }

    /**
     * Output follows the order of sis, and an item is added once per matching category. For
     * example, if ic holds ids 3 and 3, an item in category 3 appears twice. getCategoryId must be
     * non-null because equals is called on it.
     */
    public static ShopItemLocalModel[] filterByCategory(ShopItemLocalModel[] sis, ItemCategory[] ic) {
        List<ShopItemLocalModel> siList = new ArrayList<>();
        for (ShopItemLocalModel si : sis) {
            for (ItemCategory cat : ic) {
                if (si.getShopItem().getCategoryId().equals(cat.getId())) {
                    siList.add(si);
                }
            }
        }

        return siList.toArray(new ShopItemLocalModel[0]);
    }

    public ShopItem getShopItem() {
        return (ShopItem) item;
    }

    /**
     * Delegates to toString().
     */
    public String getDisplayString() {
        return toString();
    }

    @Override
    public String getTableName() {
        return NAME;
    }
}
