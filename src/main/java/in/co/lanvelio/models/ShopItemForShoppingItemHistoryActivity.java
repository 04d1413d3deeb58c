/*
 * Wraps a shopping item history record for the history list. The constructor stores the history
 * model, which toString shows. A separate shop item model, set only through setShopItemLocaModel,
 * marks the entry as already selected, and selectedNow tracks a selection made now.
 */
package in.co.lanvelio.models;

import in.co.lanvelio.local_model.ShopItemHistoryLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;

public class ShopItemForShoppingItemHistoryActivity  {

	private ShopItemLocalModel shopItemLocalModel;
	private boolean selectedNow = false;
	private in.co.lanvelio.local_model.ShopItemHistoryLocalModel shopItemHistoryLocalModel;
	
	public ShopItemForShoppingItemHistoryActivity(ShopItemHistoryLocalModel m) {
		this.shopItemHistoryLocalModel = m;
	}
	
	public ShopItemLocalModel getShopitemLocaModel() {
		return shopItemLocalModel;
	}
	
	public void setShopItemLocaModel(ShopItemLocalModel shopitemLocaModel) {
		this.shopItemLocalModel = shopitemLocaModel;
	}
	
	public ShopItemHistoryLocalModel getShopItemHistoryLocalModel() {
		return shopItemHistoryLocalModel;
	}

	public void setShopItemHistoryLocalModel(ShopItemHistoryLocalModel shopItemHistoryLocalModel) {
		this.shopItemHistoryLocalModel = shopItemHistoryLocalModel;
	}

	public void setSelectedNow(boolean selectedNow) {
		this.selectedNow = selectedNow;
	}
	
	/**
	 * True only when setShopItemLocaModel has stored a non-null shop item model; the history model
	 * has no effect here.
	 */
	public boolean isAlreadySelected() {
		if (null != shopItemLocalModel) {
			return true;
		}
		return false;
	}
	
	public boolean isSelectedNow() {
		return selectedNow;
	}
	
	@Override
	public String toString() {
		return shopItemHistoryLocalModel.toString();
	}
}
