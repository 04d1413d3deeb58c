/*
 * Holds an item category model with a selected flag that is set at construction and can be changed
 * later through setSelected.
 */
package in.co.lanvelio.ModelExtended;

import in.co.lanvelio.local_model.ItemCategoryLocalModel;

/**
 * ItemCategoryLocalModel paired with a selection flag
 */

public class ItemCategoryLocalModelForShopItemEdit {

    ItemCategoryLocalModel itemCategoryLocalModel;

    boolean selected;

    public ItemCategoryLocalModelForShopItemEdit(ItemCategoryLocalModel lm,boolean s){

        itemCategoryLocalModel=lm;

        selected=s;

    }

    public ItemCategoryLocalModel getItemCategoryLocalModel(){
        return itemCategoryLocalModel;
    }

    public boolean getSelected(){
        return  selected;
    }

    public void setSelected(boolean s){
        selected=s;
    }

}
