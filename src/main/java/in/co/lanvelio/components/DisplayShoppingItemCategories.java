/*
 * Fills a ListView with all item categories read from the local database when the object is built.
 * Taps are turned into ItemCategory objects and passed to the Listener given to the constructor.
 * adjustContainer sizes the category container in the activity layout to full width with wrapped
 * height. setupContainer builds a horizontal LinearLayout that fills its parent and adds it to
 * mainContainer.
 */
package in.co.lanvelio.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import in.co.lanvelio.R;
import in.co.lanvelio.adapters.PlanListShoppingCategoryAdapter;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.models.ItemCategory;

public class DisplayShoppingItemCategories {
    static final int singleItem = R.layout.single_item_for_display_shopping_item_categories;

    LinearLayout container;
    LinearLayout mainContainer;
    Activity activity;
    private PlanListShoppingCategoryAdapter listAdapter;
    private ListView listView;
    Listener listener;

    /**
     * The activity must already contain a ListView with listViewId. Categories are read from the
     * database once here, and the database is closed before the adapter is attached.
     */
    public DisplayShoppingItemCategories(Activity a, int listViewId, Listener l) {

        activity = a;
        listView = (ListView) activity.findViewById(listViewId);
        listener =l;
        listAdapter = new PlanListShoppingCategoryAdapter(activity);
        ItemCategoryLocalDB sildb = new ItemCategoryLocalDB();
        listAdapter.reload(sildb.getAll());
        sildb.close();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) return;
                // Adapter entries wrap their data, so the wrapped item is unwrapped and cast to
                // ItemCategory before it is handed to the listener.
                ItemCategory item = (ItemCategory) listAdapter.getItem(position).getItem();
                listener.onItemClick(item);
            }
        });
    }

    public void adjustContainer() {
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.activity_plan_activity_category_container);
        container.setLayoutParams(LLParams);
    }

    /**
     * Replaces the container field with a new horizontal layout on each call and appends it to
     * mainContainer, so repeated calls add more children.
     */
    public void setupContainer() {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams LLParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(LLParams);
        mainContainer.addView(container);
    }

    public interface Listener {
       void onItemClick(ItemCategory item);
    }

}
