/*
 * Pairs a ShopItem with an in-cart flag and orders the entries by item name, ignoring case.
 */
package in.co.lanvelio.models;

import java.util.Locale;

public class ShopItemForAutosuggestionList implements Comparable<ShopItemForAutosuggestionList> {
    ShopItem shopItem;
    private boolean incart = false;

    public ShopItem getShopItem() {
        return shopItem;
    }

    public ShopItemForAutosuggestionList(ShopItem item, boolean incart) {
        this.shopItem = item;
        this.incart = incart;
    }

    public boolean isIncart() {
        return incart;
    }

    @Override
    public int compareTo(ShopItemForAutosuggestionList another) {
        ShopItem anotherShopItem = another.getShopItem();
        // Lowercasing with Locale.US keeps the order independent of the device locale, so "apple"
        // sorts before "Banana"; both names must be non-null.
        return this.shopItem.getName().toLowerCase(Locale.US)
                .compareTo(anotherShopItem.getName().toLowerCase(Locale.US));
    }
}
