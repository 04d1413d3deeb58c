/*
 * Shop start screen that lets the user reach a store in four ways: a store autocomplete box, a
 * list of recent stores, a nearby-store finder, or a category list. Every store path ends in
 * openShopSelectorActivity, which starts InHomeShopActivity with a store id, and every category
 * path ends in openCategoryActivity, which starts SelectCategoryActivity with a category id. The
 * views are built on the first onResume, not in onCreate, behind the initedStoreAuto flag. Each
 * later resume only refreshes the recent list and restarts the finder, so the store suggestions,
 * categories and planned-items panels keep their first-loaded state.
 */
package in.co.lanvelio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import in.co.lanvelio.CoachMarkActivity;
import in.co.lanvelio.PlanListActivity;
import in.co.lanvelio.R;
import in.co.lanvelio.SearchStoresListActivity;
import in.co.lanvelio.SelectCategoryActivity;
import in.co.lanvelio.adapters.ShopActivityCategoryAdapter;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_db.StoreLocalDB;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.local_model.SearchedStoreLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ItemCategory;
import in.co.lanvelio.models.StoreLocation;
import in.co.lanvelio.tab_switcher.TabSwitcher;
import in.co.lanvelio.tab_switcher.TabSwitcherItem;
import in.co.lanvelio.view_controller.StoreFinderView;
import in.co.lanvelio.view_controller.ViewMaxmize;
import in.co.lanvelio.view_controller.ViewStoreRecent;

public class NewShopActivity extends NewBaseActivity {

	private ViewStoreRecent viewStoreRecent;
	private StoreFinderView storeLocationFinderView;
	private MultiAutoCompleteTextView action_select_store;

	/**
	 * The three arrays are parallel and filled together in initStoreAuto, so index i in each one
	 * describes the same store.
	 */
	private SearchedStoreLocalModel[] allStoresAutoSuggest;
	private String[] autosuggest_stores;
	private int[] allStoresAutoSuggestIds;
	/**
	 * Index of the last matched suggestion. If no display string equals the chosen text, the index
	 * from the previous pick is reused, or 0 before any pick.
	 */
	private int gotPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithMenu(R.layout.activity_main_shop);
	}

	/**
	 * Reads every store from the local database once and closes the database before building the
	 * arrays. Each display string is name, comma, space, location, so a store "Mart" at "Park St"
	 * is shown as "Mart, Park St".
	 */
	private void initStoreAuto() {
		StoreLocalDB storeDb=new StoreLocalDB();
		allStoresAutoSuggest = storeDb.getAllStores();
		storeDb.close();

		autosuggest_stores=new String[allStoresAutoSuggest.length];
		for (int i = 0; i < allStoresAutoSuggest.length; i++) {
			autosuggest_stores[i]=allStoresAutoSuggest[i].getName()+", "+allStoresAutoSuggest[i].getLocation();
		}
		allStoresAutoSuggestIds=new int[allStoresAutoSuggest.length];
		for (int i = 0; i < allStoresAutoSuggest.length; i++) {
			allStoresAutoSuggestIds[i]=allStoresAutoSuggest[i].getId();
		}


		action_select_store=(MultiAutoCompleteTextView) findViewById(R.id.action_select_store);
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.autosuggestion_select_store_manually_menu, autosuggest_stores);
		action_select_store.setAdapter(adapter);
		// With the comma tokenizer, suggestions are offered for the text after the last comma
		// rather than for the whole field.
		action_select_store.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		action_select_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Map the chosen suggestion text back to its index in the full store list
				String choosedStore = adapter.getItem(position).toString();
				// A linear search over all display strings where the first match wins, so two
				// stores with the same name and location both open the first one's id.
				for (int i = 0; i <autosuggest_stores.length; i++) {
					if(autosuggest_stores[i].equals(choosedStore)){
						gotPosition=i;
						break;
					}
				}
				openShopSelectorActivity(allStoresAutoSuggestIds[gotPosition]);
				// The box is cleared after the next screen is started, so it is empty when the
				// user comes back.
				action_select_store.setText("");
			}
		});
	}

	/**
	 * Keeps the view setup to one run per activity instance, even though onResume runs on every
	 * return to the screen.
	 */
	private boolean initedStoreAuto=false;
	@Override
	protected void onResume() {
		super.onResume();
		if(!this.initedStoreAuto){
			init();
			initStoreAuto();
			initedStoreAuto=true;
		}
		// These two calls rely on init having already created both view controllers in the first
		// branch.
		viewStoreRecent.refresh();
		storeLocationFinderView.start();
	}

	private void init() {
		setUpTab();
		initCategoryTab();
		initStoreFinding();
		initRecentStores();
	}


	private void initRecentStores() {
		viewStoreRecent = new ViewStoreRecent(this, R.id.recent_store_list, new ViewStoreRecent.Listener() {
			@Override
			public void onStoreLocationSelected(StoreLocation storeLocation) {
				openShopSelectorActivity(storeLocation.getId());
			}
		});
	}

	/**
	 * Categories from the local database are loaded into the adapter first, and the all-categories
	 * entry is added afterwards. A click maps its list position back to the adapter item and
	 * passes that item's id on.
	 */
	private void initCategoryTab() {
		ViewMaxmize maximize = new ViewMaxmize(this, R.id.maximizeButton, R.id.maximizeBody, R.id.maximizedIcon, R.id.minimizedIcon);
		final ShopActivityCategoryAdapter categoryAdapter = new ShopActivityCategoryAdapter(this);
		ListView categoryList = (ListView) findViewById(R.id.category_list);
		categoryList.setAdapter(categoryAdapter);

		ItemCategoryLocalDB categoryDb = new ItemCategoryLocalDB();
		categoryAdapter.reload(categoryDb.getAll());
		categoryDb.close();
		// Extra entry with id 0 that stands for all categories
		ItemCategory x = new ItemCategory();
		x.setName(MyApp.getResourceString(R.string.text_all_category));
		x.setId(SelectCategoryActivity.CALLER_INTENT_PARAMETER_ALL_CATEGORY_ID);
		ItemCategoryLocalModel allCategory = new ItemCategoryLocalModel(x);
		categoryAdapter.add(allCategory);

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemCategoryLocalModel selectedCategoryLocal = categoryAdapter.getItem(position);
				openCategoryActivity(selectedCategoryLocal.getItem().getId());
			}
		});

	}

	/**
	 * Shows the planned-items panel when at least one shopping item exists and the empty-state
	 * panel with the coach-mark button otherwise. With zero items, itemsNotSelected is visible and
	 * itemSelected is gone.
	 */
	private void initIfTheItemIsNotSelected() {	

		LinearLayout notSelected = (LinearLayout) findViewById(R.id.itemsNotSelected);
		Button showCoachMarkButton = (Button) findViewById(R.id.activity_showCoachMark);
		showCoachMarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCouchMark();
			}
		});

		LinearLayout plannedItems= (LinearLayout) findViewById(R.id.itemSelected);

		ShopItemLocalDB shopItemLocalDb = new ShopItemLocalDB();
		ShopItemLocalModel[] shoppingItems = shopItemLocalDb.getAllShoppingItemsByCategory(null);
		shopItemLocalDb.close();
		Log.i("testing", "size of the items in plan your list="+shoppingItems.length);   

		if(shoppingItems.length>0){
			notSelected.setVisibility(LinearLayout.GONE);
			plannedItems.setVisibility(LinearLayout.VISIBLE);
		}else{
			notSelected.setVisibility(LinearLayout.VISIBLE);
			plannedItems.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * The category id travels as a long under the extra key "category_ids".
	 */
	private void openCategoryActivity(long itemCategoryLocalId) {
		Intent categoryActivityIntent = new Intent(this, SelectCategoryActivity.class);
		categoryActivityIntent.putExtra("category_ids", itemCategoryLocalId);
		startActivity(categoryActivityIntent);
	}

	/**
	 * Its View parameter fits the signature of a layout onClick handler; the view itself is not
	 * used.
	 */
	public void openAllCategoryActivity(View view) {
		// The same all-categories id as the extra list entry.
		openCategoryActivity(SelectCategoryActivity.CALLER_INTENT_PARAMETER_ALL_CATEGORY_ID);
	}

	private void setUpTab() {
		// Each item pairs a tab id with the container it controls. The switcher object is not
		// stored afterwards.
		TabSwitcher storeSwitcher = new TabSwitcher(this, new TabSwitcherItem[] {
				new TabSwitcherItem(R.id.tab_store, R.id.store_container),
				new TabSwitcherItem(R.id.tab_category, R.id.category_container)
		});
		// This method, not init, triggers the planned-items check, so the check runs once during
		// the first resume.
		initIfTheItemIsNotSelected();
	}

	private void openShopSelectorActivity(long originalId) {
		Intent storeActivityIntent = new Intent(this, InHomeShopActivity.class);
		storeActivityIntent.putExtra(InHomeShopActivity.ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID, originalId);
		startActivity(storeActivityIntent);
	}

	/**
	 * Starts the store screen with the fixed id 0 instead of an id taken from a selection.
	 */
	public void openStoreActivity(View view) {
		openShopSelectorActivity(0);
	}

	private void initStoreFinding() {
		storeLocationFinderView = new StoreFinderView(this, new StoreFinderView.Listener() {
			@Override
			public void onStoreLocationSelected(StoreLocation storeLocation) {
				openShopSelectorActivity(storeLocation.getId());
			}
		});

	}

	/**
	 * Only an exactly empty string is rejected; text made only of spaces is sent to the search
	 * screen as it is.
	 */
	public void searchForStores(View view) {
		String storeToBeSearched=action_select_store.getText().toString();

		int[] location=new int[2];
		action_select_store.getLocationInWindow(location);

		if(storeToBeSearched.equals("")){
			// Show the warning just above the search field
			Toast toast= Toast.makeText(getApplicationContext(), R.string.newshopactivity_toast_store_cant_empty, Toast.LENGTH_LONG);			
			// The toast is placed 40 pixels above the field's window position, so a field at x=16,
			// y=300 gives a toast at x=16, y=260.
			toast.setGravity(Gravity.TOP, location[0], (location[1]-40));
			toast.show();
		}else{
			Intent storeActivityIntent = new Intent(this, SearchStoresListActivity.class);
			storeActivityIntent.putExtra("storeToBeSearched", storeToBeSearched);
			startActivity(storeActivityIntent);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The plan list is opened first and the coach mark second, so the coach mark is started on top
	 * of the plan list.
	 */
	private void showCouchMark() {
		openActivity(PlanListActivity.class, false);
		Intent intent = new Intent(this, CoachMarkActivity.class);
		intent.putExtra(CoachMarkActivity.ACTIVITY_PARAMETER_SHOW_COACH_MARK, 4);
		startActivity(intent);
	}
}
