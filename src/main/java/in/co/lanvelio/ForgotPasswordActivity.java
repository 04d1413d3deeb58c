/*
 * Asks for a phone number, prefilled from MyUtil when one is available, validates it and posts it
 * to the send-password endpoint from a background task. The form is disabled while the request
 * runs. Failure, error and offline callbacks re-enable it and set a status message, while success
 * only sets the sent-password message. Every UI change made from the task or its callbacks goes
 * through runOnUiThread.
 */
package in.co.lanvelio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.co.lanvelio.activities.NewBaseActivity;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;
import in.co.lanvelio.validator.app_specific.ResetPasswordValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordActivity extends NewBaseActivity {

	private static final String LOG_TAG = ForgotPasswordActivity.class.getSimpleName();

	/**
	 * Kept so the anonymous listener, where this means the listener, can pass the activity to the
	 * validator.
	 */
	Activity activity;

	private TextView statusTv;
	private EditText phoneNumberTv;
	private Button okButton;

	private ResetPasswordValidator validator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithBackButton(R.layout.activity_forgot_password,savedInstanceState);
		init();
	}

	private void init() {
		activity = this;
		createObjectForFields();
		fillFormWithDefaultData();
		validator = new ResetPasswordValidator(this);
	}

	private void fillFormWithDefaultData() {
		setPhoneNumber();
	}

	/**
	 * When no number is available, the field keeps whatever the layout gave it.
	 */
	private void setPhoneNumber() {
		String myPhoneNumber = MyUtil.getPhoneNumber();
		if(myPhoneNumber != null)
			phoneNumberTv.setText(myPhoneNumber);
	}

	private void createObjectForFields() {
		statusTv = (TextView) findViewById(R.id.status);
		phoneNumberTv = (EditText) findViewById(R.id.phone_number);
		okButton = (Button) findViewById(R.id.ok_button);
	}

	/**
	 * Sends the password request when the ok button is clicked and the inputs are valid.
	 * @param v
	 */
	public void sendPassword(View v){
		if (isValidInputs()) {
			Log.i(LOG_TAG, "Connecting to server...");
			beforeFollowingButtons();
			new SendPassword().execute();
		}
	}

	/**
	 * @return true if user inputs are valid.
	 */
	private boolean isValidInputs() {
		return validator.validate();
	}

	/**
	 * Disables the input fields while the request is running.
	 */
	private void beforeFollowingButtons(){
		enableFields(false);
	}

	/**
	 * Runs on the UI thread because it is called from network callbacks as well as from the click
	 * handler.
	 */
	private void enableFields(final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				okButton.setClickable(enable);
				phoneNumberTv.setEnabled(enable);
			}
		});
	}

	private void setStatus(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusTv.setText(msg);
			}
		});
	}

	private String getPhone(){
		return phoneNumberTv.getEditableText().toString();
	}

	/**
	 * Sends a single pair named phone_number holding the field's text; the task returns null
	 * because the listener handles every outcome.
	 */
	private class SendPassword extends AsyncTask<Void, Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			setStatus(MyApp.getResourceString(R.string.connecting_to_server));
			List<NameValuePair> queryString = new ArrayList<NameValuePair>();
			queryString.add(new BasicNameValuePair("phone_number", getPhone()));
			MyPost passwordRequest = new MyPost(MyUrls.SEND_PASSWORD_TO_PHONE, new ListenerAdapter() {

				@Override
				public void onSuccess(JSONObject res) {
					setStatus(MyApp.getResourceString(R.string.activity_forgot_password_sent_password));

				}

				@Override
				public void onFailure(JSONObject res) {
					// Shows the server's per-field validation messages before re-enabling the
					// form, so the user can correct the number and try again.
					validator.showValidationMessages(res,activity);
					enableFields(true);
					setStatus(MyApp.getResourceString(R.string.validation_failure));
				}

				@Override
				public void onError(Exception e) {
					setStatus(MyApp.getResourceString(R.string.error_occured_try_agin));
					enableFields(true);	
				}

				@Override
				public void onOffline() {
					setStatus(MyApp.getResourceString(R.string.go_online));
					enableFields(true);	
				}
			});
			passwordRequest.init(queryString);
			return null;
		}				
	}

}
