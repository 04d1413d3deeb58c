/*
 * Screen where a registered user adds another user by name, phone and email, and sees the users
 * already on the account. On create and resume, userValidity shows an error layout when no phone
 * number is stored, or else the form, and records the outcome as "true" or "false" in
 * SettingsPreference. The form path finds the views, clears them, builds the validator and list
 * controller, and, when online, starts GetAllUsers, which refreshes a local cache and then the
 * list. Submitting validates the input, disables the form and posts the three values through
 * MyPost. Every outcome re-enables the form; success also clears it and reloads the list.
 */
package in.co.lanvelio.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyDbCache;
import in.co.lanvelio.exceptional.MyDbCacheItem;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.local_db.AddUsersLocalDB;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;
import in.co.lanvelio.network_connector.NetworkConnector;
import in.co.lanvelio.validator.app_specific.AddUserValidator;
import in.co.lanvelio.view_controller.DisplayAllUsersListVC;
import in.co.lanvelio.view_controller.ViewAuthBox;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddUserActivity extends NewBaseActivity {

    final static String LOG_TAG = "LanveLio" + AddUserActivity.class.getSimpleName();

    private EditText add_user_act_name, add_user_act_phone_no, add_user_act_email_id;

    private Button button_add_user;

    private AddUserValidator adduser_validator;

    private AddUserActivity activity;

    private DisplayAllUsersListVC displayAllUsersVC;

    private TextView add_user_status;

    String sessionId = null;

    private ImageButton hide;

    private ImageButton show;

    private LinearLayout add_user_bottom_ll;

    SettingsPreference sp = MyApp.getSettings();

    /**
     * Milliseconds the cache callback sleeps before refreshing the list. It is 1 until an online
     * onResume raises it to 1000.
     */
    int DelayForStatus=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userValidity();
        // The flag is reset right after the layout is chosen, so the next online onResume goes
        // through userValidity again and rebuilds the form.
        sp.setUserValidity("false");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkConnector.isOnline()) {
            // Android calls onResume right after onCreate, so on first start userValidity runs
            // twice and, when online, the user list is requested twice. Later resumes keep the
            // form and what is typed in it, unless the error layout is on show.
            DelayForStatus=1000;
            if (!sp.getUserValidity().equals("true"))
                userValidity();
           // Each online resume with a valid user gets a new list controller bound to the same
           // view id, then refreshes it.
           if (sp.getUserValidity().equals("true")){
               initVC();
               displayAllUsersVC.refresh();
           }

        } else {
            // add_user_status is only assigned on the form path, so on the error layout it is null
            // and the message is skipped.
            if (add_user_status != null) {
                setStatus(MyApp.getResourceString(R.string.go_online));
            }
        }
        new ViewAuthBox(this);
    }

    private void userValidity() {
        if(sp.getUserPhoneNumber() == null){
            sp.setUserValidity("false");
            // The error layout has none of the form views, so none of the fields below are looked
            // up on this path.
            setViewWithMenu(R.layout.activity_add_user_error);
            showErrorMsg();
        }
        else {
            setViewWithMenu(R.layout.activity_add_user);
            sp.setUserValidity("true");
            // activity must be set before init(), because initVC passes it to the list controller.
            activity = this;
            hide = (ImageButton) findViewById(R.id.hide);
            show = (ImageButton) findViewById(R.id.show);
            add_user_bottom_ll = (LinearLayout) findViewById(R.id.add_user_bottom_ll);
            // The form starts expanded: hide is visible and show is gone, matching the weight that
            // showImageClicked applies.
            show.setVisibility(View.GONE);
            hide.setVisibility(View.VISIBLE);
            init();
        }
    }
    private void showErrorMsg() {
        TextView add_user_error_msg = (TextView) findViewById(R.id.add_user_error_msg);
        add_user_error_msg.setText(MyApp.getResourceString(R.string.activity_add_user_must_register));
    }

    /**
     * The fields are looked up first, because clearing the form and building the validator come
     * after and rely on them. initVC runs before GetAllUsers because the cache callback refreshes
     * displayAllUsersVC.
     */
    private void init() {

        createObjectForFields();

        fillFormWithDefaultData();

        adduser_validator = new AddUserValidator(this);

        initVC();

        if (NetworkConnector.isOnline()) {

            new GetAllUsers().execute();
        } else {
            setStatus(MyApp.getResourceString(R.string.go_online));
        }

    }

    private void initVC() {
        displayAllUsersVC = new DisplayAllUsersListVC(activity, R.id.add_user_all_users_in_account_list);
    }

    public void showImageClicked(View v) {
        showImageClicked();
    }

    private void showImageClicked() {
        // A weight of 20 gives the bottom layout most of the space. hideImageClicked shrinks it
        // back to weight 1.
        add_user_bottom_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 20));
        show.setVisibility(View.GONE);
        hide.setVisibility(View.VISIBLE);
    }

    public void hideImageClicked(View v) {
        hideImageClicked();
    }

    public void hideImageClicked() {
        add_user_bottom_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }

    public void UsersTV(View v) {
        // The show button is visible only while the layout is collapsed, so this toggles to the
        // opposite state.
        if (show.getVisibility() == View.VISIBLE) {
            showImageClicked();
        } else {
            hideImageClicked();
        }
    }
    /**
     * Create object
     */
    private void createObjectForFields() {
        // status
        add_user_status = (TextView) findViewById(R.id.add_user_status);

        add_user_act_name = (EditText) findViewById(R.id.add_user_act_name);

        add_user_act_phone_no = (EditText) findViewById(R.id.add_user_act_phone_no);

        add_user_act_email_id = (EditText) findViewById(R.id.add_user_act_email_id);

        button_add_user = (Button) findViewById(R.id.button_add_user);
    }

    private void fillFormWithDefaultData() {
        setPhoneNumber();

        setUserName();

        setUserEmail();

    }

    private void setPhoneNumber() {
        // Also used by clearFields after a successful add, so the form's default values are empty
        // strings.
        add_user_act_phone_no.setText("");
    }

    private void setUserName() {
        add_user_act_name.setText("");
    }

    private void setUserEmail() {
        add_user_act_email_id.setText("");
    }

    public void addNewUserIntoGroup(View v) {

        // Invalid input leaves the form enabled and starts no request. Only valid input disables
        // the fields before AddUser runs.
        if (NetworkConnector.isOnline()) {
            boolean isValidInputs = isValidInputs();

            if (isValidInputs) {
                Log.i(LOG_TAG, "Verifying mobile number.");

                beforeFollowingButtons();
                new AddUser().execute();
            }
        } else {
            setStatus(MyApp.getResourceString(R.string.go_online));
        }
    }

    private class GetAllUsers extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Calling setStatus from this background thread is fine, because setStatus posts its
            // work to the UI thread.
            setStatus(MyApp.getResourceString(R.string.activity_add_user_requesting_server_to_get_all_users));

            initLoadingUsers();
            return null;
        }

    }

    private class AddUser extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // update status
            setStatus(MyApp.getResourceString(R.string.activity_add_user_requesting_server_to_add_your_account));

            // The request carries three pairs, name, phone and email, read from the form at the
            // moment the task runs.
            List<NameValuePair> queryString = new ArrayList<NameValuePair>();

            // add essential data
            queryString.add(new BasicNameValuePair("name", getUserName()));

            queryString.add(new BasicNameValuePair("phone", getUserPhone()));

            queryString.add(new BasicNameValuePair("email", getUserEmail()));

            MyPost addUser = new MyPost(MyUrls.ADD_USERS_TO_CONTRIBUTORS, new ListenerAdapter() {

                @Override
                public void onSuccess(JSONObject response) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setStatus(MyApp.getResourceString(R.string.add_user_act_toast_successfuly_added));
                            // On the UI thread each setStatus call runs at once, so the text is
                            // replaced three times and "process done" is what stays on screen.
                            setStatus(MyApp.getResourceString(R.string.sucessfully_added));
                            // enable fields
                            enableFields(true);
                            // clear fields
                            clearFields();
                            // update status
                            setStatus(MyApp.getResourceString(R.string.activity_add_user_process_done));

                            // Reloads the list so the new user shows up, going through the same
                            // cache path as the first load.
                            new GetAllUsers().execute();

                        }
                    });
                }

                @Override
                public void onFailure(JSONObject response) {
                    // The validator reads the server's failure response to show per-field
                    // messages. The form is then re-enabled so the user can correct the input.
                    adduser_validator.showValidationMessages(response, activity);
                    // enable fields
                    enableFields(true);
                    setStatus(MyApp.getResourceString(R.string.validation_failure));
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // update status
                    setStatus(MyApp.getResourceString(R.string.error_occured_try_agin));
                    // enable fields
                    enableFields(true);
                }


                @Override
                public void onOffline() {
                    // update status
                    setStatus(MyApp.getResourceString(R.string.offline_connect_back_to_try));
                    // enable fields
                    enableFields(true);
                }

            });
            // The request starts only when init is given the pairs; the listener above handles the
            // result.
            addUser.init(queryString);
            return null;
        }

    }

    /**
     * Works from any thread: runOnUiThread runs the update at once on the UI thread and queues it
     * otherwise. It needs add_user_status to have been looked up by createObjectForFields.
     */
    private void setStatus(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                add_user_status.setText(msg);
            }
        });
    }

    private boolean isValidInputs() {
        return adduser_validator.validate();

    }

    private void beforeFollowingButtons() {
        // disable fields
        enableFields(false);

    }

    private void enableFields(final boolean enable) {
        // Disables or enables all three inputs and the add button together, on the UI thread. This
        // keeps the form from being resubmitted while a request is running.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                add_user_act_name.setEnabled(enable);
                add_user_act_email_id.setEnabled(enable);
                add_user_act_phone_no.setEnabled(enable);
                button_add_user.setEnabled(enable);
            }
        });
    }

    private String getUserEmail() {
        // When the editable text is null, the email falls back to an empty string. The name and
        // phone getters have no such fallback.
        return (add_user_act_email_id.getEditableText() != null) ? add_user_act_email_id.getEditableText().toString() : "";
    }

    private String getUserName() {
        return add_user_act_name.getEditableText().toString();
    }

    private String getUserPhone() {
        return add_user_act_phone_no.getEditableText().toString();
    }

    private MyDbCacheItem[] getMyDbCacheItems() {
        // The cache holds one item, backed by AddUsersLocalDB, the local store that the user list
        // is shown from.
        return new MyDbCacheItem[]{new MyDbCacheItem(new AddUsersLocalDB())};
    }

    private void initMyDbCache() {
        MyDbCache myDbCache = new MyDbCache(getMyDbCacheItems());
        myDbCache.init(new MyDbCache.Listener() {

            @Override
            public void onUpdateDb() {

                // db update done, display list and update items
                try {
                    // This sleeps on whichever thread delivers onUpdateDb. For example, on the
                    // first load the wait is 1 ms, and after an online resume it is 1000 ms.
                    Thread.sleep(DelayForStatus);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The list refresh and status change touch views, so they are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        displayAllUsersVC.refresh();
                        setStatus(MyApp.getResourceString(R.string.activity_add_user_process_done));
                    }
                });
            }
        });

    }

    private void initLoadingUsers() {
        initMyDbCache();
    }

    private void clearFields() {

        setUserName();
        setPhoneNumber();
        setUserEmail();

    }
}
