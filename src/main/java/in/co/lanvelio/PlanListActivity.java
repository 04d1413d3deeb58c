/*
 * Main shopping-list screen: an item name typed, spoken or picked from suggestions is added to the
 * buy list shown in R.id.shopping_list, and each successful add starts ShopFinderService. onCreate
 * runs init, which first calls ArchiveShopItemDaily, then wires the speech button, the text box,
 * the AddiIemViewController, the history button, the buy list and the category list. While the
 * screen is resumed, syncCallback is registered with MyApp so a list sync refreshes the list on
 * the UI thread; onPause unregisters it. Stored preference flags limit the coach mark and the
 * auto-opened menu to runs where the flag is still unset.
 */
package in.co.lanvelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.co.lanvelio.activities.NewBaseActivity;
import in.co.lanvelio.activities.ShopItemActivity;
import in.co.lanvelio.activities.ShoppingItemHistoryActivity;
import in.co.lanvelio.components.AutoSuggestion;
import in.co.lanvelio.components.DisplayShoppingItemCategories;
import in.co.lanvelio.exceptional.ArchiveShopItemDaily;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.exceptional.ShopFinderService;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ItemCategory;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.view_controller.AddiIemViewController;
import in.co.lanvelio.view_controller.DisplayBuyList;

import java.util.ArrayList;

public class PlanListActivity extends NewBaseActivity {
    /**
     * Intent extra key; when its boolean value is true, onCreate opens the notification popup.
     */
    public static String ACTIVITY_PARAMETER_FROM_NOTIFICATION = "from_notification";
    /**
     * Intent extra key for the string used as the popup title; it is read only when the boolean
     * flag above is true.
     */
    public static String ACTIVITY_PARAMETER_FOR_NOTIFICATION_TITLE = "for_notification_msg";
    private DisplayBuyList buyList;
    private EditText searchEditText;
    private ListView shoppingItemCategory;
    private AddiIemViewController addiIemViewController;

    private ImageView barcodeReader;
    private ImageView btnSpeak;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and the speech
     * button uses RESULT_SPEECH_ONE.
     */
    protected static final int RESULT_SPEECH_ONE = 1;
    protected static final int RESULT_SPEECH_TWO = 2;
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    TextView notifydesc,notifytitle;
    /**
     * Handed to MyApp.registerShopListSync in onResume. The refresh is reposted with
     * runOnUiThread, so DisplayBuyList updates its views on the main thread whichever thread calls
     * run().
     */
    Runnable syncCallback =new Runnable() {
        public void run() {
            PlanListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    buyList.refresh();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every init step looks up views with
        // findViewById.
        setViewWithMenu(R.layout.activity_plan_your_list);
        init();
        showCouchMark();
        // Defaults to false, so a normal launch never shows the popup.
        boolean fromNot=getIntent().getBooleanExtra(ACTIVITY_PARAMETER_FROM_NOTIFICATION, false);

        if(fromNot){
            String title=getIntent().getStringExtra(ACTIVITY_PARAMETER_FOR_NOTIFICATION_TITLE);
            // Only a title is passed; the popup fills in only the title view.
            openNotification(title,null);
            Log.d("callnotify", "callnotify");

        }
    }
    /**
     * Opens the menu after a delay, but only while the "menu_show" preference is null. The flag is
     * written at once, not when the delayed open runs, so later resumes never schedule the open
     * again, even if the screen is left before the delay ends.
     */
    private void showMenuFirst(){
        SettingsPreference sp=MyApp.getSettings();
        if(sp.getString("menu_show")==null){
            // A Handler created here on the main thread posts to the main looper, so openMenu runs
            // on the UI thread.
            Handler handler=new Handler();
            Runnable r=new Runnable() {
                @Override
                public void run() {
                    openMenu();
                }
            };
            handler.postDelayed(r, SHOW_MENU_FISRT_TIME_DURATION);
           sp.setString("menu_show","true");
        }

    }

    /**
     * Same one-time pattern as showMenuFirst: CoachMarkActivity opens only while "couch_mark_show"
     * is unset, and the flag is set straight after it is launched.
     */
    private void showCouchMark(){
        SettingsPreference sp=MyApp.getSettings();
        if(sp.getString("couch_mark_show")==null){
            openActivity(CoachMarkActivity.class,false);
            sp.setString("couch_mark_show","true");
        }
    }
    /**
     * Refreshing here shows changes made on other screens, such as edits in ShopItemActivity, when
     * the user comes back.
     */
    public void onResume(){
        super.onResume();
        buyList.refresh();
        MyApp.registerShopListSync(syncCallback);
        showMenuFirst();
    }
    /**
     * Unregistering on pause stops sync refreshes from reaching a screen that is not in the
     * foreground.
     */
    public void onPause(){
        super.onPause();
        MyApp.unregisterShopListSync();
    }

    /**
     * Back does not return to an earlier screen: the home launcher is started, and finish()
     * removes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    private void init(){

        // run() is called directly, before the buy list below is created and loaded.
        ArchiveShopItemDaily archiveShopItemDaily=new ArchiveShopItemDaily();
        archiveShopItemDaily.run();
        initSpeechToTextButton();
        // Must run before initAddItemButton, because the controller built there receives
        // searchEditText and would get null otherwise.
        initItemTextBox();
        initAddItemButton();
        initHistoryButton();
        // Unlike SelectCategoryActivity, this passes true, 0 instead of a shopped-list view id,
        // and a null category filter.
        buyList = new DisplayBuyList(this, R.id.shopping_list, true, 0,null, new DisplayBuyList.Listener() {
            @Override
            public void onEdit(ShopItemLocalModel item) {
                // The item is identified to ShopItemActivity by its local primary key under
                // "primary_key_id".
                Intent shopItemIntent=new Intent(MyApp.getAppContext(),ShopItemActivity.class);
                shopItemIntent.putExtra("primary_key_id", item.getPrimaryKey());
                startActivity(shopItemIntent);
            }

            @Override
            public void onMenu(final ShopItemLocalModel item) {
                // Confirmation dialog. Yes marks the item for deletion in the local DB, closes
                // that DB handle, then refreshes so the list reloads. No has a null listener,
                // which just dismisses the dialog.
                AlertDialog.Builder builder =new AlertDialog.Builder(PlanListActivity.this);
                builder
                        .setMessage(MyApp.getResourceString(R.string.activity_plan_list_want_delete))
                        .setPositiveButton(MyApp.getResourceString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                ShopItemLocalDB db = new ShopItemLocalDB();
                                db.markToDelete(item);
                                db
                                        .close();
                                buyList
                                        .refresh();
                            }
                        }
                        )
                        .setNegativeButton(MyApp.getResourceString(R.string.no), null)
                        .create()
                        .show();
            }

            @Override
            public void onLoad(int numberOfItemsInList, int numberOfItemsInCart) {

            }

            @Override
            public void onRefresh() {

            }
        });
        shoppingItemCategory = initShoppingItemCategory();
    }
    private void initHistoryButton(){
        // onTouch is called for each event of a touch gesture, not once per tap. Returning false
        // leaves the event unconsumed, so the view's own handling still runs.
        View button = findViewById(R.id.recent_items);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                Log.i("historyclick","historyclick");
                openActivity(ShoppingItemHistoryActivity.class,false);
                return false;
            }
        });
    }

    private ListView initShoppingItemCategory() {
        // Clicking a category adds the typed name under that category. With an empty box it only
        // shows a toast asking for a name.
        DisplayShoppingItemCategories displayShoppingItemCategory = new DisplayShoppingItemCategories(this,R.id.activity_plan_activity_category_list,new DisplayShoppingItemCategories.Listener() {
            @Override
            public void onItemClick(ItemCategory item) {
                // Trimming makes a box holding only spaces, such as "   ", count as empty.
                String itemName = getShoppingItemName().trim();
                if(itemName.equals("")) {
                    Toast viewToast =
                            Toast.makeText(
                                    PlanListActivity.this,
                                    MyApp.getResourceString(R.string.activity_plan_type_item_name),
                                    Toast.LENGTH_SHORT
                            );
                    viewToast.show();
                }else{
                    ShopItem s= new ShopItem(itemName);
                    // The category id is stored as a string; for example, id 7 becomes "7".
                    s.setCategoryId(String.valueOf(item.getId()));
                    addItem(s);
                }
            }
        });
        return shoppingItemCategory;
    }

    private String getShoppingItemName(){
        return searchEditText.getText().toString();
    }

    void initItemTextBox(){
        searchEditText = (EditText) findViewById(R.id.activity_item_add_box);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the screen opens. A flags value of 0 means no special hide
        // conditions.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        AutoSuggestion autoSuggestion=new AutoSuggestion(searchEditText,this);
        // The activity is captured as a final local so the anonymous listener classes below can
        // use it.
        final Activity activity=this;
        // Every AutoSuggestion callback is reposted with runOnUiThread, so changes to the list and
        // views happen on the main thread whatever thread makes the call.
        autoSuggestion.addListner(new AutoSuggestion.Listener() {
            @Override
            public void onItemSelected(final ShopItem shopItem) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        addItem(shopItem);
                    }
                });
            }
            @Override
            public void onSuggestionListAvailable() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        addiIemViewController.showSuggestionListIfNoCategoryListDisplaying();
                    }
                });
            }
            @Override
            public void onSuggestionListUnAvailable() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        addiIemViewController.hideList();
                    }
                });
            }

        });
    }

    /**
     * Shared by suggestion picks and category clicks. An item that buyList.isAdded reports as
     * present only triggers a toast; otherwise the item is added, the suggestion list is hidden,
     * the box is cleared and ShopFinderService is started.
     */
    public void addItem(ShopItem s){
        if ( buyList.isAdded(s) ){
            Toast viewToast =
                    Toast.makeText(
                            this,
                            MyApp.getResourceString(R.string.activity_plan_item_already_added_modify),
                            Toast.LENGTH_SHORT);
            viewToast.show();
        } else{
            buyList.add(s);
            addiIemViewController.hideList();
            // After clearing, a second category click with no new name hits the empty-name toast
            // instead of adding the same item again.
            searchEditText.setText("");
            Intent startServiceIntent=new Intent(this,ShopFinderService.class);
            startService(startServiceIntent);
        }
    }

    private void initAddItemButton() {
        addiIemViewController= new AddiIemViewController(this,R.id.view_autosuggestions,R.id.activity_plan_activity_category_container,R.id.blank_screen,searchEditText);
    }

    /**
     * Static helper that builds and shows a yes/no dialog. Yes opens a market: search URI for the
     * scanner package. ActivityNotFoundException is caught, so a device with no handler for that
     * URI just keeps the dialog result. No uses an empty listener, which only dismisses. The shown
     * dialog is returned.
     */
    public static AlertDialog showDialog(final Activity act, String title, String message, String buttonYes, String buttonNo)
    {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    act.startActivity(intent);
                }
                catch (ActivityNotFoundException anfe)
                {

                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });
        return downloadDialog.show();
    }

    private void initSpeechToTextButton(){
        btnSpeak = (ImageView) findViewById(R.id.btnSpeak);
        // Launches the speech recognizer with the free-form model; its result arrives in
        // onActivityResult under RESULT_SPEECH_ONE. The box is cleared only after the launch
        // succeeds. If no recognizer activity exists, the catch shows a toast and the box keeps
        // its text.
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try {
                    startActivityForResult(intent, RESULT_SPEECH_ONE);
                    searchEditText.setText("");
                } catch (ActivityNotFoundException e) {
                    Toast t = Toast.makeText(getApplicationContext(),
                            "Oops! Your device doesn't support Speech to Text!!!",
                            Toast.LENGTH_SHORT);
                    t.show();
                }
            }

        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case RESULT_SPEECH_ONE: {
                // A cancelled recognition or a missing intent leaves the box as it was: already
                // cleared when recognition was launched.
                if (resultCode == RESULT_OK && null != intent) {
                    ArrayList<String> text = intent
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchEditText.requestFocus();
                    // Only the first candidate in the result list is used, and focus is requested
                    // first so the user can edit it at once.
                    searchEditText.setText(text.get(0));
                }

            }
            break;
            case RESULT_SPEECH_TWO:
                if (requestCode == 0 && resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    String type = intent.getStringExtra("SCAN_ITEM");
                    Toast toast = Toast.makeText(this, "Content:" + contents + " Format:" + format + " type:" + type, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Shows a titleless popup with the notification layout. setCancelable(false) blocks back and
     * outside taps, so the close button is the only way to dismiss it. The title view receives the
     * passed title.
     */
    public void openNotification(String title,String desc){
        final Dialog dialog=new Dialog(this);
        Log.d("notify","notify");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.notificationpopup);
        dialog.show();
        Log.d("not","not");
        notifydesc=(TextView)dialog.findViewById(R.id.notificationdesc);
        notifytitle=(TextView)dialog.findViewById(R.id.notificationtitle);
        Button button=(Button)dialog.findViewById(R.id.notificationclose);
        notifytitle.setText(title);
        Log.d("notifyme", "notifyme" + title);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
