/*
 * Watches a search EditText and, after each edit, runs a background task that looks up item names
 * starting with the trimmed text. The lookup goes to the server search endpoint first. On error or
 * when offline, it falls back to the local purchase-history database. Server results are merged
 * with history matches. Each entry is flagged by whether it is already in the local shop list, the
 * entries are sorted, and they are loaded into the suggestion adapter on the UI thread. A Listener
 * registered through addListner hears when the list becomes available or unavailable and when the
 * user picks an entry. It must be set before results arrive, because populating calls it directly.
 */
package in.co.lanvelio.components;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import in.co.lanvelio.R;
import in.co.lanvelio.adapters.ShopItemsAdapter;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.local_db.ShopItemHistoryLocalDB;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemHistoryLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.ShopItemForAutosuggestionList;
import in.co.lanvelio.models.ShopItemHistory;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AutoSuggestion implements TextWatcher {
    private static final String LOG_TAG = "LanveLio" + AutoSuggestion.class.getSimpleName();
    private ShopItemsAdapter sia = null;
    private Listener listener;
    /**
     * Query of the latest lookup, shared by every PrefetchData task so that an edit which leaves
     * the trimmed text unchanged starts no new request.
     */
    String lastNameSearching = "";
    private EditText searchEditText;
    Activity activity;

    /**
     * Registers itself as text watcher on et, so every edit starts a lookup. activity must already
     * contain the suggestion views.
     */
    public AutoSuggestion(EditText et, Activity activity) {
        searchEditText = et;
        this.activity = activity;
        searchEditText.addTextChangedListener(this);

        // Initialising the autosuggestion view

        View autoSuggestionView = activity.findViewById(R.id.view_autosuggestions);
        initItemListview(autoSuggestionView);
    }

    /**
     * Binds the suggestion adapter to the list found in the activity, and routes each tap on a row
     * to getItemToTextBox.
     */
    public void initItemListview(View autoSuggestionView) {
        Log.i("itemsOne", "s");
        ListView shoppingItems = (ListView) activity.findViewById(R.id.view_autosuggestions_list);
        // Create the adapter to convert the array to views
        sia = new ShopItemsAdapter(this);
        // Attach the adapter to a ListView
        shoppingItems.setAdapter(sia);
        shoppingItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getItemToTextBox(position);
            }
        });
    }

    /**
     * Clearing the text fires afterTextChanged, which starts a lookup for "". That empty query
     * differs from lastNameSearching, so the adapter is cleared before the listener receives the
     * picked item.
     */
    private void getItemToTextBox(int position) {
        Log.i("itemsOne", "s1");
        ShopItem s = sia.getItem(position).getShopItem();
        if (listener != null) {
            searchEditText.setText("");
            listener.onItemSelected(s);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateItemsList();
    }

    /**
     * Each call starts a new AsyncTask, so overlapping lookups can run. populateSuggestionList
     * checks the current text so that an older result does not report availability.
     */
    public void updateItemsList() {
        new PrefetchData(searchEditText).execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private class PrefetchData extends AsyncTask<Void, Void, Void> {
        EditText et;

        public PrefetchData(EditText e) {
            Log.i("itemsOne", "auto");
            et = e;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            final String nameStartingWith = et.getText().toString().trim();
            // Typing "milk " after "milk" trims to the same query and is ignored, so no second
            // request or history read happens.
            if (!lastNameSearching.equals(nameStartingWith)) {
                lastNameSearching = nameStartingWith;
                // An empty query clears the list instead of searching. The adapter is changed
                // through runOnUiThread because doInBackground runs off the UI thread.
                if (nameStartingWith.equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sia.clear();
                        }
                    });
                } else {
                    showSuggestions(nameStartingWith);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        /**
         * Starts the server search. Error and offline callbacks fall back to history only, while
         * success parses the "items" array and merges it with history.
         */
        protected void showSuggestions(final String nameStartingWith) {
           getAllByNameStartingWith(nameStartingWith, new ListenerAdapter() {
                @Override
                public void onError(Exception e) {
                    loadFromLocal(nameStartingWith);
                }

                @Override
                public void onOffline() {
                    loadFromLocal(nameStartingWith);
                }

                @Override
                public void onSuccess(JSONObject res) {
                    ShopItem[] sis = ShopItem.getFrom(res.optJSONArray("items"));
                    loadFromSever(sis, nameStartingWith);
                }
            });
        }

        void loadFromSever(ShopItem[] ssis, String nameStartingWith) {
            Log.v(LOG_TAG, "Using suggestions from server.");
            ShopItem[] lsis = getShopItemFromHistory(nameStartingWith);
            // Combine the results
            ShopItem[] sis = mergeShopItems(ssis, lsis);
            populateSuggestionList(sis, nameStartingWith);
        }

        /**
         * Server items come first, then history items whose name and category id are not already
         * present. For example, server [Milk/1, Bread/2] and history [Milk/1, Eggs/3] give
         * [Milk/1, Bread/2, Eggs/3]. A null server array returns the history array unchanged.
         */
        private ShopItem[] mergeShopItems(ShopItem[] ssis, ShopItem[] lsis) {
            if (ssis == null) return lsis;
            List<ShopItem> ret = new ArrayList<>();
            Log.i("itemsOne","hell" +ret.size());
            for (ShopItem item : ssis) ret.add(item);
            for (ShopItem sis : lsis) {
                if (!inShopItemArrayList(ret, sis)) ret.add(sis);
            }
            return ret.toArray(new ShopItem[0]);
        }

        private boolean inShopItemArrayList(List<ShopItem> list, ShopItem item) {
            for (ShopItem i : list) { if(i.getName().equals(item.getName()) && i.getCategoryId().equals(item.getCategoryId())) return true; }
            return false;
        }
    /**
     * The wrappers are built before switching threads because building them reads the local
     * database. Availability is reported only when there is at least one item, the field still has
     * focus and its text still equals this query.
     */
    public void populateSuggestionList(final ShopItem[] sis, final String nameStartingWith) {
        final ShopItemForAutosuggestionList[] sised = getShopItemForAutosuggestionList(sis);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sia.reload(sised);
                if (sis.length >= 1 && searchEditText.hasFocus() && searchEditText.getText().toString().equals(nameStartingWith)) {
                    listener.onSuggestionListAvailable();
                } else  {
                    listener.onSuggestionListUnAvailable();
                }
            }
        });
    }

        /**
         * Wraps each item with a flag that is true when ShopItemLocalDB.inList finds it. The list
         * is sorted by the wrapper's natural order, and the database is closed after the loop.
         */
        private ShopItemForAutosuggestionList[] getShopItemForAutosuggestionList(ShopItem[] sis) {
            List<ShopItemForAutosuggestionList> ret = new ArrayList<>();
            ShopItemLocalDB db = new ShopItemLocalDB();
            for (ShopItem si : sis) {
                ret.add(new ShopItemForAutosuggestionList(si, db.inList(si) != null));
            }
            db.close();
            Collections.sort(ret);
            return ret.toArray(new ShopItemForAutosuggestionList[0]);
        }

        private void loadFromLocal(String nameStartingWith) {
            Log.v(LOG_TAG, "Loading suggestions from local history.");
            ShopItem[] sis = getShopItemFromHistory(nameStartingWith);
            populateSuggestionList(sis, nameStartingWith);
        }
    }
    /**
     * URL-encodes the query as a path suffix before starting the request; for example, "green tea"
     * becomes "/green+tea". UTF-8 is a charset every Java platform must support, so the catch is
     * not expected to run.
     */
    public void getAllByNameStartingWith(String nameStartingWith, ListenerAdapter callbackObj) {
        MyGet itemSearch = new MyGet(MyUrls.ITEM_SEARCH, callbackObj);
        try {
            itemSearch.setUriPostfix("/" + URLEncoder.encode(nameStartingWith, "UTF-8"));
            itemSearch.init(null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the matching history rows, closes the database, then converts each row to a ShopItem,
     * keeping the same order and length.
     */
    private ShopItem[] getShopItemFromHistory(String nameStartingWith) {
        ShopItemHistoryLocalDB sihldb = new ShopItemHistoryLocalDB();
        ShopItemHistoryLocalModel[] sis = sihldb.getAllByNameStartingWith(nameStartingWith);
        sihldb.close();
        ShopItem[] ret = new ShopItem[sis.length];
        for (int i = 0; i < sis.length; i++) ret[i] = getShopItemFrom(sis[i]);
        return ret;
    }
    /**
     * Builds a ShopItem that carries only the name and category ids of the history entry.
     */
    private ShopItem getShopItemFrom(ShopItemHistoryLocalModel si) {
        ShopItemHistory historyItem = (ShopItemHistory) si.getItem();
        ShopItem item = new ShopItem();
        item.setName(historyItem.getName());
        item.setCategoryId(historyItem.getCategoryIds());
        return item;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addListner(Listener listner) {
        this.listener = listner;
    }

    public interface Listener {
        void onItemSelected(ShopItem item);
        void onSuggestionListAvailable();
        void onSuggestionListUnAvailable();
    }
}
