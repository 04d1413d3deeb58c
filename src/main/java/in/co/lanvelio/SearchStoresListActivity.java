/*
 * Lists the stores that match the search string passed in the "storeToBeSearched" extra.
 * initSearch shows that string in the header, reads the matches once from StoreLocalDB, and binds
 * them to the list. Tapping a row opens InHomeShopActivity for that store's id. The results are
 * loaded only in onCreate, so they are not reloaded on resume.
 */
package in.co.lanvelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.co.lanvelio.activities.InHomeShopActivity;
import in.co.lanvelio.activities.NewBaseActivity;
import in.co.lanvelio.adapters.SearchedStoresAdapter;
import in.co.lanvelio.local_db.StoreLocalDB;
import in.co.lanvelio.local_model.SearchedStoreLocalModel;

public class SearchStoresListActivity extends NewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewWithBackButton(R.layout.activity_search_stores_list, savedInstanceState);
        initSearch();
    }

    private void openStoreActivity(long storeLocationId){
        // The store id is passed under InHomeShopActivity's own key constant, so the two screens
        // agree on the extra name.
        Intent storeActivityIntent =new Intent(this, InHomeShopActivity.class);
        storeActivityIntent.putExtra(InHomeShopActivity.ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID,storeLocationId);
        startActivity(storeActivityIntent);
    }

    private void initSearch(){
        String storeToBeSearched =getIntent().getStringExtra("storeToBeSearched");
        TextView search_header_search_string=(TextView)findViewById(R.id.search_header_search_string);
        search_header_search_string.setText(storeToBeSearched);
        final SearchedStoresAdapter searchStoreAdapter=new SearchedStoresAdapter(this);
        ListView searchStoreList=(ListView)findViewById(R.id.search_stores_listview);
        StoreLocalDB sldb = new StoreLocalDB();
        SearchedStoreLocalModel[]   t=  sldb.getAllStoresForSearchedStore(storeToBeSearched);
        sldb.close();
        // The list starts hidden and is shown, with its adapter set, only when at least one store
        // matches. With zero matches it stays GONE and has no adapter.
        searchStoreList.setVisibility(View.GONE);
        if(t.length>0) {
            searchStoreList.setVisibility(View.VISIBLE);
            searchStoreAdapter.reload(t);
            searchStoreList.setAdapter(searchStoreAdapter);
        }
        // The click listener is attached in both cases, but rows exist to click only when results
        // were bound.
        searchStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3)
            {
                SearchedStoreLocalModel item=searchStoreAdapter.getItem(position);
                openStoreActivity(item.getId());
            }
        });
    }
}
