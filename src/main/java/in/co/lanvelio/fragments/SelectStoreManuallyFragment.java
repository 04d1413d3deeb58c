/*
 * Shows the buy list for one store, filtered by that store's categories, and starts
 * ShopLocationIdentifier for the same store. The store id and category string are read from the
 * host intent and the local store table. The buy list reports its counts back through
 * DisplayBuyList.Listener, which switches between the title and an empty-state panel. A
 * collapsible section is also set up through ViewMaxmize.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.CoachMarkActivity;
import in.co.lanvelio.PlanListActivity;
import in.co.lanvelio.R;
import in.co.lanvelio.components.ShopLocationIdentifier;
import in.co.lanvelio.local_db.StoreLocationLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.local_model.StoreLocationLocalModel;
import in.co.lanvelio.models.StoreLocation;
import in.co.lanvelio.view_controller.DisplayBuyList;
import in.co.lanvelio.view_controller.ViewMaxmize;

public class SelectStoreManuallyFragment extends Fragment {
    public static String ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID ="original_id";
    private String categoryIdList;
    /**
     * Set by initSetStoreLocation; stays 0 when the intent has no store id.
     */
    long storeLocationOid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("tests", "dddd");
        return inflater.inflate(R.layout.activity_select_store_manually, container, false);
    }

    @Override
     public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        init();

    }

    /**
     * initSetStoreLocation must run first: initListView reads categoryIdList and
     * initLocationCaptcher reads storeLocationOid.
     */
    private void init() {
        initSetStoreLocation();
        initListView();
        initLocationCaptcher();
     }

    private void initLocationCaptcher(){
        ShopLocationIdentifier sli = new ShopLocationIdentifier(getActivity(), storeLocationOid);
        sli.start();
    }
    private void initSetStoreLocation() {
        storeLocationOid = getActivity().getIntent().getLongExtra(ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID, 0);
        // A zero id means no store was passed, so categoryIdList stays null and the list is not
        // filtered by a category string.
        if(storeLocationOid != 0) {
            StoreLocationLocalDB db = new StoreLocationLocalDB();
            StoreLocationLocalModel localItem = db.getByOid(storeLocationOid);
            db.close();
            // A missing row also leaves categoryIdList null instead of throwing.
            if (localItem != null) {
                StoreLocation storeLocation = (StoreLocation) localItem.getItem();
                categoryIdList = String.valueOf(storeLocation.getItemCategories());
            }
        }
    }
    private void initListView() {

        // The DisplayBuyList instance is not kept. Only onLoad reacts; refresh, menu and edit
        // events are ignored.
        new DisplayBuyList(getActivity(), R.id.shopping_list, false, R.id.shopped_list, categoryIdList, new DisplayBuyList.Listener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onMenu(ShopItemLocalModel item) {

            }

            @Override
            public void onEdit(ShopItemLocalModel item) {
            }

            // The empty panel shows only when both counts are zero or below. For example, 0 in the
            // list and 2 in the cart still shows the title.
            @Override
            public void onLoad(int numberOfItemsInList, int numberOfItemsInCart) {
                LinearLayout emptyItems = (LinearLayout)getActivity().findViewById(R.id.noItemsInTheStore);
                Button planYourListOne = (Button)getActivity().findViewById(R.id.planYourListOne);
                Log.d("devtag","instorechecking");
                planYourListOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showCouchMarkOne();
                    }
                });
                TextView notEmpty = (TextView)getActivity().findViewById(R.id.buy_list_title);
                Log.d("doremi","testingitems");

                if(numberOfItemsInList <= 0 && numberOfItemsInCart <= 0){

                    notEmpty.setVisibility(View.GONE);
                    emptyItems.setVisibility(View.VISIBLE);
                }else{

                    notEmpty.setVisibility(View.VISIBLE);
                    emptyItems.setVisibility(View.GONE);
                }
            }
        });
        new ViewMaxmize(getActivity(),R.id.maximizeButton,R.id.maximizeBody, R.id.maximizedIcon, R.id.minimizedIcon);

    }

    /**
     * Same navigation as in the order fragment: the plan list opens first, with coach mark 4 on
     * top of it.
     */
    private  void showCouchMarkOne(){
        Intent intent = new Intent(getActivity(), PlanListActivity.class);
        startActivity(intent);
        Log.d("devtag","instorechecking");

        Intent intentOne = new Intent(getActivity(), CoachMarkActivity.class);
        intentOne.putExtra(CoachMarkActivity.ACTIVITY_PARAMETER_SHOW_COACH_MARK, 4);
        startActivity(intentOne);
    }
}
