/*
 * Shows the shopping-list items that match the categories of one store and lets the user choose
 * which of them to order. The store id comes from the host activity's intent and is looked up in
 * the local store table for its comma-separated category ids, which filter the adapter. The fields
 * listAdapter and selctAllCb are shared by the list, the select-all checkbox and the submit
 * button. refreshPage rebuilds everything in a fixed order, and the submit click hands the
 * selected rows to SendOrderActivity through MyApp.items.
 */
package in.co.lanvelio.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import in.co.lanvelio.CoachMarkActivity;
import in.co.lanvelio.PlanListActivity;
import in.co.lanvelio.R;
import in.co.lanvelio.SendOrderActivity;
import in.co.lanvelio.activities.InHomeShopActivity;
import in.co.lanvelio.adapters.ConfirmShoppingListAdapter;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.StoreLocationLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.ShopItemForConfirmShopList;
import in.co.lanvelio.models.StoreLocation;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderItemsFragment extends Fragment {

    /**
     * Tag for every Log call in this fragment.
     */
    private static final String LOG_TAG = "LanveLio" + ConfirmOrderItemsFragment.class.getSimpleName();
    private long storeLocationOid = 0;

    public static String ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID ="original_id";
    private ConfirmShoppingListAdapter listAdapter = null;
    private CheckBox selctAllCb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.activity_confirm_order_items, container, false);
    }

    @Override
    public void  onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        init();
    }

    private void init() {
        // Defaults to 0 when the intent carries no store id; the lookup in initListView then fails
        // silently.
        storeLocationOid = getActivity().getIntent().getLongExtra(ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID, 0);
        Log.v(LOG_TAG, "Got Store location idoo: " + storeLocationOid);
        ((InHomeShopActivity)getActivity()).setShopOrderFragment(this);
        refreshPage();
    }

    private void initListView() {
        String[] categoryIdList = null;
        // Any failure here (no stored row, a null item) is swallowed, so the adapter receives a
        // null category list. With categories "3,7" it would receive {"3","7"}.
        try {
            StoreLocationLocalDB db = new StoreLocationLocalDB();
            StoreLocationLocalModel localItem = db.getByOid(storeLocationOid);
            db.close();
            StoreLocation storeLocation = (StoreLocation)localItem.getItem();
            categoryIdList = String.valueOf(storeLocation.getItemCategories()).split(",");
        } catch (Exception e) {

        }
        listAdapter = ConfirmShoppingListAdapter.getIntance(getActivity(), R.id.shopping_list_order, categoryIdList, new ConfirmShoppingListAdapter.Listener() {
            @Override
            public void selectedAll(boolean allSelected) {
                selctAllCb.setOnCheckedChangeListener(null);
                selctAllCb.setChecked(allSelected);
                selectAll(listAdapter);
            }

            @Override
            public void selectedNone(boolean noneSelected) {
                // Submit is enabled only while at least one row is selected.
                enableSubmit(noneSelected == false);
            }
        });
        // Attaches the select-all listener; this also assigns selctAllCb, which refreshPage uses
        // straight after.
        selectAll(listAdapter);
    }

    /**
     * Starts PlanListActivity and then CoachMarkActivity with coach-mark value 4.
     * CoachMarkActivity starts second, so it opens above the plan list.
     */
    private  void showCouchMarkTwo(){
        Intent intent = new Intent(getActivity(), PlanListActivity.class);
        startActivity(intent);
        Log.d("devtag","instorechecking");

        Intent intentOne = new Intent(getActivity(), CoachMarkActivity.class);
        intentOne.putExtra(CoachMarkActivity.ACTIVITY_PARAMETER_SHOW_COACH_MARK, 4);
        startActivity(intentOne);
    }
    /**
     * Looks the checkbox up again and stores it in the field. Toggling the box applies the state
     * to all rows, and the boolean that selctAll returns sets whether submit is enabled.
     */
    private void selectAll(final ConfirmShoppingListAdapter listAdapter) {
        selctAllCb = (CheckBox)getActivity().findViewById(R.id.select_all);
        selctAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableSubmit(listAdapter.selctAll(isChecked));
            }
        });
    }

    private void initOrderNow() {
        Button button = (Button)getActivity().findViewById(R.id.submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendOrderActivity.class);
                // The selection is passed through a static field rather than an intent extra, so
                // it must be set before startActivity.
                MyApp.items = getAllShopItems();
                intent.putExtra(SendOrderActivity.ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID, storeLocationOid);
                startActivity(intent);
            }
        });
    }
    /**
     * Builds one {name, categoryId, quantityAndUnit} triple for each row selected at the moment;
     * the list is empty when nothing is selected. It needs listAdapter, so refreshPage must have
     * run first.
     */
    public List<String[]> getAllShopItems() {
        ShopItemForConfirmShopList[] all = listAdapter.getAll();
        List<String[]> rawRet =  new ArrayList<>();
        for (ShopItemForConfirmShopList itemExt : all) {
            if (itemExt.isSelectedNow()) {
                ShopItemLocalModel itemLocal = itemExt.getShopItemLocalModel();
                ShopItem item = (ShopItem)itemLocal.getItem();
                rawRet.add(new String[]{item.getName(), item.getCategoryId(), item.getQuantityAndUnit()});
            }
        }
        return rawRet;
    }

    private void enableSubmit(boolean enable) {
        Button submit = (Button)getActivity().findViewById(R.id.submit);
        submit.setEnabled(enable);

    }

    /**
     * Order matters here. initListView creates listAdapter and assigns selctAllCb, and
     * showEmptyOrNoEmpty and setChecked depend on both. With the listener attached,
     * setChecked(false) calls selctAll(false) only if the box was checked.
     */
    public void refreshPage() {
        initListView();
        initOrderNow();
        showEmptyOrNoEmpty();

        selctAllCb.setChecked(false);

    }
    /**
     * Shows the item layout when the adapter has rows and the empty-state layout when it has none;
     * the empty state's button leads to the plan list.
     */
    private void showEmptyOrNoEmpty() {
        LinearLayout empty = (LinearLayout)getActivity().findViewById(R.id.emptyItems);
        Button planYourListTwo = (Button)getActivity().findViewById(R.id.planYourListTwo);
        planYourListTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCouchMarkTwo();
            }
        });

        LinearLayout noEmpty = (LinearLayout)getActivity().findViewById(R.id.noEmptyItems);
        if (listAdapter.getCount() > 0) {
            noEmpty.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
            noEmpty.setVisibility(View.GONE);
        }
    }


}
