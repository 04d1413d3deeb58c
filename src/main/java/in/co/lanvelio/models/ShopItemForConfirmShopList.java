/*
 * Wraps a shop item model for the confirm list with two separate model references. The constructor
 * stores one, which toString and getShopItemLocalModel use. getShopitemLocaModel and
 * setShopItemLocaModel work on the other, and only its presence drives isAlreadySelected.
 */
package in.co.lanvelio.models;

import in.co.lanvelio.local_model.ShopItemLocalModel;

public class ShopItemForConfirmShopList  {

	private in.co.lanvelio.local_model.ShopItemLocalModel shopItemLocalModel;
	private boolean selectedNow = false;
	private ShopItemLocalModel ShopItemLocalModel;
	
	public ShopItemForConfirmShopList(ShopItemLocalModel m) {
		this.ShopItemLocalModel = m;
	}
	
	public ShopItemLocalModel getShopitemLocaModel() {
		return shopItemLocalModel;
	}
	
	public void setShopItemLocaModel(ShopItemLocalModel shopitemLocaModel) {
		this.shopItemLocalModel = shopitemLocaModel;
	}
	
	public ShopItemLocalModel getShopItemLocalModel() {
		return ShopItemLocalModel;
	}

	public void setShopItemLocalModel(ShopItemLocalModel shopItemLocalModel) {
		this.ShopItemLocalModel = shopItemLocalModel;
	}

	public void setSelectedNow(boolean selectedNow) {
		this.selectedNow = selectedNow;
	}
	
	/**
	 * Returns true only after setShopItemLocaModel has stored a non-null model; the model passed
	 * to the constructor does not count.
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
		return ShopItemLocalModel.toString();
	}
}
