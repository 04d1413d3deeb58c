/*
 * Shows a shopping list and, optionally, a shopped list for a set of categories, each backed by
 * its own adapter that loads from the local item database. Selecting an item moves it between the
 * two lists by flipping its purchased flag in the database and reloading both lists. Both lists
 * stay in step because every change goes through refresh. A shopped-list view id of 0 means no
 * shopped list; its adapter then stays null and purchases from the shopping list are disabled.
 */
package in.co.lanvelio.view_controller;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import in.co.lanvelio.R;
import in.co.lanvelio.adapters.BuyListShoppedItemsAdapter;
import in.co.lanvelio.adapters.BuyListShoppingItemsAdapter;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;

public class DisplayBuyList {
	private static final String CATEGORY_ID_SEPARATOR = ",";
	public interface Listener {
		public void onEdit(ShopItemLocalModel itemModel);
		public void onMenu(ShopItemLocalModel itemModel);
		public void onRefresh();
		public void onLoad(int shoppingItemCount, int shoppedItemCount);

	}
	private Activity activity;
	private Listener listener;
	private BuyListShoppingItemsAdapter shoppingAdapter;
	private BuyListShoppedItemsAdapter shoppedAdapter;
	private int shoppingListViewId;
	private boolean needEditButton;
	private int shoppedListViewId;
	private String [] categoryIdList;

	/**
	 * For example, "3,7" gives {"3","7"}. A null input leaves categoryIdList null, and that null
	 * is passed to every adapter reload.
	 */
	private void setCategoryIds(String categoryIds){
		if(categoryIds != null)
			categoryIdList = categoryIds.split(CATEGORY_ID_SEPARATOR);
	}

	public DisplayBuyList(Activity activity, int shoppingListViewId, boolean needEditButton,
			int shoppedItemListViewId, String categoryIds, Listener listener){
		this.listener = listener;
		this.activity = activity;
		this.shoppingListViewId = shoppingListViewId;
		this.shoppedListViewId = shoppedItemListViewId;
		this.needEditButton = needEditButton;
		setCategoryIds(categoryIds);
		init();
	}

	/**
	 * onLoad fires from inside the constructor, so the listener receives both counts before the
	 * constructor returns. The shopped count is 0 when there is no shopped list.
	 */
	private void init() {
		int shoppingItemCount = initShoppingListView();
		int shoppedItemCount = initShoppedListView();
		if(listener != null){
			listener.onLoad(shoppingItemCount, shoppedItemCount);
		}
	}

	public int getShoppingListCount(){
		return shoppingAdapter.getCount();
	}

	public int getShoppedListCount(){
		// No shopped list is shown when its view id is 0
		if (shoppedAdapter == null) {
			return 0;
		}
		return shoppedAdapter.getCount();
	}

	private int initShoppingListView() {
		ListView list = (ListView) activity.findViewById(shoppingListViewId);
		// Tells the shopping adapter whether items can be marked as purchased, since there is
		// nowhere to show them otherwise.
		boolean hasShoppedList = shoppedListViewId != 0;
		shoppingAdapter = new BuyListShoppingItemsAdapter(activity, needEditButton, hasShoppedList);
		list.setAdapter(shoppingAdapter);
		shoppingAdapter.reload(categoryIdList);
		shoppingAdapter.addListner(new BuyListShoppingItemsAdapter.Listener() {

			@Override
			public void onSelect(ShopItemLocalModel model) {
				// With no shopped list, selecting an item does nothing, so it stays in the
				// shopping list.
				if(shoppedListViewId != 0){
					itemPurchased(model, true);
					Toast toast = Toast.makeText(activity,
							MyApp.getResourceString(R.string.item_purchased,
									((ShopItem) model.getItem()).getName()), Toast.LENGTH_SHORT);
					// Centres the confirmation, shifted by 10 pixels on each axis.
					toast.setGravity(Gravity.CENTER, 10, 10);
					toast.show();
					// refresh reloads both lists from the database, so the item disappears from
					// the shopping list and appears in the shopped one.
					refresh();
				}
			}

			@Override
			public void onEdit(ShopItemLocalModel model) {
				if (listener != null) {
					listener.onEdit(model);
				}
			}

			@Override
			public void onMenu(ShopItemLocalModel model) {
				if (listener != null) {
					listener.onMenu(model);
				}
			}
		});
		return shoppingAdapter.getCount();
	}

	/**
	 * Opens a fresh database handle for each change and closes it before the lists are reloaded.
	 */
	private void itemPurchased(ShopItemLocalModel model, boolean isPurchased) {	
		ShopItemLocalDB db = new ShopItemLocalDB();
		db.markAsPurchased(model, isPurchased);
		db.close();
	}

	private int initShoppedListView() {
		int count;
		if(shoppedListViewId == 0){
			count = 0;
		}else{
			ListView list = (ListView) activity.findViewById(shoppedListViewId);
			shoppedAdapter = new BuyListShoppedItemsAdapter();
			list.setAdapter(shoppedAdapter);
			shoppedAdapter.reload(categoryIdList);
			shoppedAdapter.addListner(new BuyListShoppedItemsAdapter.Listener() {

				@Override
				public void onSelect(ShopItemLocalModel model) {
					// false moves the item back to the shopping list once refresh reloads both
					// adapters.
					itemPurchased(model, false);
					refresh();
				}
			});
			Log.d("doremi", "itemcount"+ shoppedAdapter.getCount());
			count = shoppedAdapter.getCount();
		}
		return count;
	}

	/**
	 * Reloads both lists before notifying the listener, so the listener sees the new contents.
	 */
	public void refresh() {
		reloadShoppingList();
		reloadShoppedList();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void reloadShoppingList(){
		shoppingAdapter.reload(categoryIdList);
	}

	private void reloadShoppedList(){
		if(shoppedAdapter != null)
			shoppedAdapter.reload(categoryIdList);
	}

	/**
	 * Stamps the item with the current Unix time before storing it. Only the shopping list is
	 * reloaded, and onRefresh is not called.
	 */
	public void add(ShopItem item) {
		item.setModified(MyUtil.getUnixTime());
		ShopItemLocalDB sildb = new ShopItemLocalDB();
		sildb.insertKeepingHistory(new ShopItemLocalModel(item));
		sildb.close();
		reloadShoppingList();
	}

	/**
	 * inList returns the stored model or null, so any non-null result counts as already in the
	 * list.
	 */
	public boolean isAdded(ShopItem sim){
		ShopItemLocalDB db = new ShopItemLocalDB();
		ShopItemLocalModel ret = db.inList(sim);
		db.close();
		return ret != null;
	}	
}
