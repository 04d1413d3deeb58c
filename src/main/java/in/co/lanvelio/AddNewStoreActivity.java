/*
 * Collects a new store's name, two address lines, a store phone number and the user's phone
 * number, validates them, and posts them to the server from a background task. A tap on the send
 * button runs the validator, disables the form and starts RequestToServer. That task reads the
 * fields, builds form pairs and hands them to MyPost. One of four listener callbacks (success,
 * failure, error, offline) then updates the status line and re-enables the form. The user phone
 * field is refilled on each resume from a value read from settings once and then cached.
 */
package in.co.lanvelio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.co.lanvelio.activities.NewBaseActivity;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;
import in.co.lanvelio.validator.app_specific.AddNewStoreValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddNewStoreActivity extends NewBaseActivity {

	private TextView statusTv;
	private EditText storeNameTv;
	private EditText addresslineTv1;
	private EditText addresslineTv2;
	private EditText phoneNumberTv;
	private EditText phoneNumberTv1;
	private Button sendRequestButton;
	static final String GET_USER_PHONE_NUMBER_DATA = "data";
	protected  android.R.string location;
	protected  android.R.string address;
	protected  int store_phone_number;
	protected   int user_phone_number;
	/**
	 * Static, so it outlives this activity instance; an empty string means settings were already
	 * read and held no number, which keeps the lookup from running again.
	 */
	private static String myPhoneNumber = null;
	private AddNewStoreValidator validator;

	/**
	 * Inside the anonymous listener, this refers to the listener, so this field supplies the
	 * activity that the validator needs.
	 */
	private AddNewStoreActivity addstore_activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithMenu(R.layout.activity_add_new_store);
		addstore_activity = this;
		init();
	}

	private void init() {
		validator = new AddNewStoreValidator(this);	
		createObjectForFields();
	}

	/**
	 * The View parameter lets this be bound as a click handler and is not read; fields are
	 * disabled before the task starts, so the form cannot be edited or resubmitted while the
	 * request is pending.
	 */
	public void doSendRequest(View v) {
		if (isValidInputs()) {
			enableFields(false);
			new RequestToServer().execute();
		}
	}

	private boolean isValidInputs() {
		return validator.validate();
	}


	private void setstoreName() {
		storeNameTv.setText("");
	}

	private void setlocation() {
		addresslineTv1.setText("");
	}

	private void setaddress() {
		addresslineTv2.setText("");
	}

	private void setstorePhoneNumber() {
		phoneNumberTv.setText("");
	}


	private void createObjectForFields() {
		statusTv = (TextView) findViewById(R.id.status);
		storeNameTv = (EditText) findViewById(R.id.activity_add_new_store);
		addresslineTv1 = (EditText) findViewById(R.id.activity_add_new_stor_address1);
		addresslineTv2 = (EditText) findViewById(R.id.activity_add_new_stor_address2);
		phoneNumberTv = (EditText) findViewById(R.id.phone_number);
		phoneNumberTv1 = (EditText) findViewById(R.id.phone_number1);
		sendRequestButton = (Button) findViewById(R.id.button_request);
	}

	private String getstoreName() {
		return storeNameTv.getEditableText().toString();
	}

	private String getlocation() {
		return addresslineTv1.getEditableText().toString();
	}

	private String getaddress() {
		return addresslineTv2.getEditableText().toString();
	}


	private String getstorePhoneNumber() {
		return phoneNumberTv.getEditableText().toString();
	}

	private String getuserPhoneNumber() {
		return phoneNumberTv1.getEditableText().toString();
	}

	/**
	 * Posted to the UI thread so both the background task and the network callbacks can call it;
	 * the button is toggled with setClickable rather than setEnabled.
	 */
	private void enableFields(final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				storeNameTv.setEnabled(enable);
				addresslineTv1.setEnabled(enable);
				addresslineTv2.setEnabled(enable);
				phoneNumberTv.setEnabled(enable);
				phoneNumberTv1.setEnabled(enable);
				sendRequestButton.setClickable(enable);
			}
		});
	}

	/**
	 * Empties the store name, both address lines and the store phone, but leaves the user phone
	 * field as it was filled from settings.
	 */
	public void clearFields() {
		setstoreName();
		setlocation();
		setaddress();
		setstorePhoneNumber();
	}

	private void setStatus(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusTv.setText(msg);
			}
		});
	}

	/**
	 * All network outcomes are handled by the listener passed to MyPost, so doInBackground returns
	 * null and the task has no onPostExecute.
	 */
	private class RequestToServer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Set before the request is built so the user sees that a connection is in progress.
			setStatus(MyApp.getResourceString(R.string.connecting_to_server));
			List<NameValuePair> queryString = new ArrayList<NameValuePair>();
			// These keys are the form field names sent to the add-store endpoint; each value is
			// the field's current text, and an empty field is sent as an empty string.
			queryString.add(new BasicNameValuePair("store_name", getstoreName()));
			queryString.add(new BasicNameValuePair("location", getlocation()));
			queryString.add(new BasicNameValuePair("address", getaddress()));
			queryString.add(new BasicNameValuePair("user_phone_number", getuserPhoneNumber()));
			queryString.add(new BasicNameValuePair("store_phone_number", getstorePhoneNumber()));
			MyPost sendstorename = new MyPost(MyUrls.ADD_NEW_STORES, new ListenerAdapter() {
				@Override
				public void onSuccess(JSONObject res) {

					// Toasts must be shown on the UI thread, so the whole success path is wrapped;
					// the status is set twice, and the final text shown is the process-done
					// message.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), " Request Sent", Toast.LENGTH_LONG).show();
							setStatus(MyApp.getResourceString(R.string.add_user_act_toast_successfuly_added));
							enableFields(true);
							clearFields();
							setStatus(MyApp.getResourceString(R.string.activity_add_user_process_done));
						}
					});


				}					
				
				@Override
				public void onFailure(JSONObject res) {
					// The failure response is a JSON object that the validator turns into messages
					// on the form's fields.
					validator.showValidationMessages(res, addstore_activity);
					enableFields(true);
					setStatus(MyApp.getResourceString(R.string.validation_failure));
				}

				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					setStatus(MyApp.getResourceString(R.string.error_occured_try_agin));
					enableFields(true);
				}

				@Override
				public void onOffline() {
					setStatus(MyApp.getResourceString(R.string.go_online));
					enableFields(true);
				}
			} );
			// Sends the request with the collected pairs, and its outcome is delivered to one of
			// the callbacks above.
			sendstorename.init(queryString);
			return null;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, so the user phone field is refilled after returning to this
		// screen.
		populateUserPhoneNumber();
	}

	public void populateUserPhoneNumber(){
		if(myPhoneNumber == null){
			SettingsPreference sp = MyApp.getSettings();
			myPhoneNumber = sp.getUserPhoneNumber();
			if(myPhoneNumber == null){
				myPhoneNumber = "";
			}
		}
		phoneNumberTv1.setText(myPhoneNumber);
	}


}
