/*
 * Shows the buy list filtered to one item category, or to all categories when the caller passes no
 * id. setCategoryIds turns the intent's local category id into the category's own id string and
 * fills the header texts. initListView then builds DisplayBuyList with that filter, so the two
 * must run in this order. onLoad switches between an empty-state panel and the list panel by item
 * count, and syncCallback refreshes the list while the screen is resumed.
 */
package in.co.lanvelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.activities.NewBaseActivity;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ItemCategory;
import in.co.lanvelio.view_controller.DisplayBuyList;
import in.co.lanvelio.view_controller.ViewMaxmize;

public class SelectCategoryActivity extends NewBaseActivity {
    private static final String LOG_TAG = "LanveLio" + SelectCategoryActivity.class.getSimpleName();
    /**
     * Sentinel meaning all categories. It is also the default when the extra is missing.
     */
    public static final int CALLER_INTENT_PARAMETER_ALL_CATEGORY_ID = 0;
    /**
     * Extra key read as a long local category id.
     */
    public static final String CALLER_INTENT_PARAMETER_CATEGORY_IDS = "category_ids";

    /**
     * Stays null for all categories or when the id is not found. It is passed to DisplayBuyList as
     * the category filter.
     */
    private String categoryIdList = null;

    private DisplayBuyList buyList;

    /**
     * Same pattern as in PlanListActivity: registered in onResume, and it reposts the refresh onto
     * the UI thread.
     */
    Runnable syncCallback =new Runnable() {
        public void run() {
            SelectCategoryActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    buyList.refresh();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewWithBackButton(R.layout.activity_select_category, savedInstanceState);
        Log.i("hello","checksum");

        init();
    }

    public void init() {
        setCategoryIds();
        initListView();
    }
    /**
     * Opens PlanListActivity and then CoachMarkActivity with the extra value 4. Because the coach
     * mark starts second, it opens above the plan list.
     */
    private void showCouchMark(){
        openActivity(PlanListActivity.class,false);
        Intent intent = new Intent(SelectCategoryActivity.this,
                CoachMarkActivity.class);
        intent.putExtra(CoachMarkActivity.ACTIVITY_PARAMETER_SHOW_COACH_MARK, 4);
        startActivity(intent);


    }


    /**
     * Example: extra 12 is looked up with selectByOid(12). If found, categoryIdList becomes the
     * stored item's own id as a string, which may differ from 12, and the category name is shown.
     * If not found, the subheading shows the no-items text and the filter stays null. The DB is
     * closed in both branches.
     */
    private void setCategoryIds() {
        long catId = getIntent().getLongExtra(SelectCategoryActivity.CALLER_INTENT_PARAMETER_CATEGORY_IDS, SelectCategoryActivity.CALLER_INTENT_PARAMETER_ALL_CATEGORY_ID);
        Log.v(LOG_TAG, "Got item category local id: " + catId);
        String catName = MyApp.getResourceString(R.string.text_all_category);
        if (catId != CALLER_INTENT_PARAMETER_ALL_CATEGORY_ID) {
            ItemCategoryLocalDB db = new ItemCategoryLocalDB();
            ItemCategoryLocalModel item = db.selectByOid(catId);
            if(item!=null){
                categoryIdList = String.valueOf(item.getItem().getId());
                catName = ((ItemCategory)item.getItem()).getName();
                db.close();
                initSubHeading(R.string.subtitle_select_category_activity_shopping_list);
            }
            else{
                db.close();
                initSubHeading(R.string.activity_confirm_order_no_items_to_select);
            }
        }
        else
        {
            // The all-category branch also overwrites the sub_title view, which the other branches
            // leave untouched.
            initSubHeading(R.string.text_all_category_list);
            ((TextView)findViewById(R.id.sub_title)).setText(MyApp.getResourceString(R.string.text_all_category_view));

        }
        ((TextView)findViewById(R.id.categoryName)).setText(catName);
    }

    private void initSubHeading(int id){
        ((TextView)findViewById(R.id.buy_list_title)).setText(
                MyApp.getResourceString(
                        id
                )
        );
    }
    void initListView(){
        // Unlike PlanListActivity, this passes false, a shopped-list view and the category filter
        // computed above.
        buyList = new DisplayBuyList(this, R.id.shopping_list, false, R.id.shopped_list, categoryIdList, new DisplayBuyList.Listener() {
            @Override
            public void onMenu(ShopItemLocalModel item) {
            }


            @Override
            public void onLoad(int numberOfItemsInList, int numberOfItemsInCart) {
                LinearLayout unMatchedCategoryItems =(LinearLayout) findViewById(R.id.unMatchedCategoryItems);
                Log.i("testing","unMatchedCategoryItems"+unMatchedCategoryItems);
                Button planYourList=(Button)findViewById(R.id.planYourList);
                planYourList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCouchMark();
                    }
                });
                LinearLayout noEmpty=(LinearLayout)findViewById(R.id.noEmptyCategoryItems);
                Log.i("testing","LinearLayout"+noEmpty);
                if(numberOfItemsInList==0){
                    noEmpty.setVisibility(View.GONE);
                    unMatchedCategoryItems.setVisibility(View.VISIBLE);
                }else{
                    unMatchedCategoryItems.setVisibility(View.GONE);
                    noEmpty.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onEdit(ShopItemLocalModel item) {

            }

            @Override
            public void onRefresh() {

            }
        });
        // Wires the maximize button to expand and collapse its body, swapping the two icons.
        ViewMaxmize viewMaximize=new ViewMaxmize(this,R.id.maximizeButton, R.id.maximizeBody, R.id.maximizedIcon, R.id.minimizedIcon);

    }



    public void onResume(){
        super.onResume();
        // Refreshes before registering the sync callback, so the list is current as soon as the
        // screen resumes.
        buyList.refresh();

        MyApp.registerShopListSync(syncCallback);
    }
    public void onPause(){
        super.onPause();
        MyApp.unregisterShopListSync();
    }
}
