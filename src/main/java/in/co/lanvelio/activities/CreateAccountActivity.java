/*
 * Runs account creation with phone verification. Once the form validates, it disables the inputs,
 * registers a receiver for incoming SMS with a timeout, and posts name, phone and email to the
 * server. The server's reply supplies a session id, a sender-number regex and a code regex. Each
 * incoming SMS is parsed in a background task, and the first code found is posted back with the
 * session id and the stored device credentials. Skipping, or having no SIM, creates an anonymous
 * account unless a user id already exists. The gotSms flag lets only the first of SMS arrival,
 * timeout, server failure or destruction tear down the receiver.
 */
package in.co.lanvelio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.Auth;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;
import in.co.lanvelio.network_connector.MyPost;
import in.co.lanvelio.validator.app_specific.RegisterValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends NewBaseActivity {
	/**
	 * Self reference, needed inside anonymous listeners where this names the listener rather than
	 * the activity.
	 */
	private CreateAccountActivity activity;
	final static String	LOG_TAG	= "LanveLio"+CreateAccountActivity.class.getSimpleName();
	
	private EditText	phoneNumberTv	= null;
	private EditText	userNameTv		= null;
	private EditText	userEmailTv		= null;
	private TextView statusTv = null;
	
	private Button okButton;
	private Button skipButton;
	
	private RegisterValidator validator;
	
	/**
	 * These three are null until the server's success response fills them, and both the sender
	 * check and code extraction read them.
	 */
	String senderPhoneNumberRegex = null;
	String verificationCodeRegex = null;
	String sessionId = null;
	
	// SMS reciever
	private SmsReciever smsReciever;
	
	/**
	 * True once the SMS wait has ended for any reason, not only because an SMS arrived; catchSMS
	 * resets it for each attempt.
	 */
	private boolean gotSms;
	
	/**
	 * Built when the activity is constructed, so the timeout runnable is posted to and runs on
	 * that thread's looper.
	 */
	private final Handler handler = new Handler();
	private Runnable smsTimeout;
	
	/**
	 * Messages from this sender skip the server-supplied sender regex check in getCode.
	 */
	private final static String TESTING_SMS_SENDER_NUMBER = "911";
	
	
	/**
	 * Time to wait for verification code.
	 */
	public static final long SMS_TIMEOUT = 60 * 1000;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_create_account);

		this.activity = this;
		
		// Must run before the SIM check, because skipMobileVerification disables fields that init
		// looks up.
		init();

		// If there is no sim card in the device, then skip mobile verification
		if(!MyApp.hasSim())
			skipMobileVerification(null);
	}

	private boolean correctSender(String phoneNumber) {
		// String.matches needs the whole originating address to fit the pattern, not just part of
		// it.
		return phoneNumber.matches(senderPhoneNumberRegex);
	}

	private void init(){
		// Views must be looked up before the form is filled and before the validator is built over
		// this activity.
		createObjectForFields();
		fillFormWithDefaultData();
		validator = new RegisterValidator(this);
	}

	private void createObjectForFields(){
		statusTv = (TextView) findViewById(R.id.status);
		this.phoneNumberTv = (EditText) findViewById(R.id.activity_create_account_phone_number);
		this.userNameTv = (EditText) findViewById(R.id.activity_create_account_name);
		this.userEmailTv = (EditText) findViewById(R.id.activity_create_account_email_id);
		
		this.okButton = (Button) findViewById(R.id.activity_create_account_registration_button);
		this.skipButton = (Button) findViewById(R.id.activity_create_account_skip_button);
	}

	private void fillFormWithDefaultData(){
		setPhoneNumber();
		setUserName();
		setUserEmail();
	}

	private void setPhoneNumber(){
		// Prefill happens only when a value is known; otherwise the layout's own text stays.
		String myPhoneNumber = MyUtil.getPhoneNumber();
		if(myPhoneNumber != null)
			this.phoneNumberTv.setText(myPhoneNumber);
	}

	private void setUserName(){
		String currentUserName = MyUtil.getUserName();
		if(currentUserName != null)
			this.userNameTv.setText(currentUserName);
	}

	private void setUserEmail(){
		String currentUserEmail = MyUtil.getUserEmail();
		if(currentUserEmail != null)
			this.userEmailTv.setText(currentUserEmail);
	}

	public void verifyMobileNumber(View v){
		// Invalid input returns with nothing changed. Otherwise the receiver and the timeout are
		// set up before the request is sent.
		if(!isValidInputs())
			return;
		
		// Inputs are valid. Let's get going 
		Log.i(LOG_TAG, "Verifying mobile number.");
		
		beforeFollowingButtons();
		
		// Register a SMS cacher
		catchSMS();

		// Send a request to the server
		new CreateAccount().execute();
	}

	private void unregisterSmsReceiver() {
		// Whichever of the SMS, the timeout, the server's answer or onDestroy comes first ends the
		// wait; the others find it over.
		if (gotSms)
			return;
		// Setting the flag before unregistering makes any later call return early, so
		// unregisterReceiver runs at most once per registration.
		gotSms = true;
		handler.removeCallbacks(smsTimeout);
		unregisterReceiver(smsReciever);	
	}

	@Override
	protected void onDestroy() {
		// smsReciever stays null when no verification was started, for example on the skip path.
		if (smsReciever != null)
			unregisterSmsReceiver();
		super.onDestroy();
	}

	public void skipMobileVerification(View v){
		// Fields are disabled first, so neither button can start a second request while this one
		// runs.
		beforeFollowingButtons();
		
		// if anonymous account has already been created. then no go for anonymous account again.
		if(MyApp.getUserIdOrNull()==null) {
			Log.i(LOG_TAG, "Skip; Anonymous user account creation.");
			new CreateAccountWithoutPassword().execute();
		} else {
			Log.v(LOG_TAG, "Skip; User account has been already created.");
			gotoLandingPage();
		}
	}
	
	private void skipRegistration(){
		// gotoLandingPage calls this on every path, including after successful verification, so
		// the flag is recorded whichever way the user got through.
		SettingsPreference sp = MyApp.getSettings();
		sp.setSkipRegitration();
	}

	private void catchSMS(){
		Log.i(LOG_TAG, "Setting up a SMS cacher.");

		// Reset so that a retry after a failure or timeout can be torn down again.
		gotSms = false;

		smsReciever = new SmsReciever();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(MyApp.INTENT_FILTER_APP_HIGH_PRIORITY);
		registerReceiver(smsReciever, filter);

		// The timeout starts only after the receiver is registered, so both belong to the same
		// attempt.
		setSmsTimeout();
	}

	private void setSmsTimeout() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Log.i(LOG_TAG, "SMS wait timed out.");
				// Skips the work if an SMS, a server failure or onDestroy has already ended the
				// wait.
				if(!gotSms) {
					unregisterSmsReceiver();
					setStatus(MyApp.getResourceString(R.string.sms_not_recieved));
					enableFields(true);
				}
			}
		};
		// Stored so that unregisterSmsReceiver can cancel exactly this runnable. With SMS_TIMEOUT
		// at 60 * 1000, it fires after 60000 ms.
		smsTimeout = r;
		handler.postDelayed(r, SMS_TIMEOUT);
	}

	private void setStatus(final String msg) {
		// Posted to the UI thread because callers include doInBackground and network callbacks.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				statusTv.setText(msg);	
			}
		});
		
	}

	
	private void beforeFollowingButtons() {
		enableFields(false);
	}
	
	private void enableFields(final boolean enable) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Buttons only stop taking clicks, while the text fields are fully disabled.
				okButton.setClickable(enable);
				skipButton.setClickable(enable);
				
				phoneNumberTv.setEnabled(enable);
				userNameTv.setEnabled(enable);
				userEmailTv.setEnabled(enable);
			}
		});
	}

	private void gotoLandingPage() {
		// The activity is not finished here; the landing activity is started on top of it.
		skipRegistration();
		startActivity(new Intent(this, LandingActivity.class));
		MyApp.saveGcmId(this, true);
	}
	
	private boolean isValidInputs() {
		return validator.validate();
	}

	private String getEmail() {
		// Reads the current text at call time; CreateAccount calls these getters from its
		// background task.
		return userEmailTv.getEditableText().toString();
	}

	private String getName() {
		return userNameTv.getEditableText().toString();
	}

	private String getPhone() {
		return phoneNumberTv.getEditableText().toString();
	}
	/********* Inner classes *******************/
	
	private class CreateAccount extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			Log.i(LOG_TAG, "Connectng to server to create account with phone number.");
		
			// Status is shown first, then name, phone and email are sent as form pairs, and the
			// listener below handles each outcome.
			setStatus(MyApp.getResourceString(R.string.activity_create_account_requesting_server_to_verify_number));
			
			List<NameValuePair> queryString = new ArrayList<NameValuePair>();
			queryString.add(new BasicNameValuePair("name", getName()));
			queryString.add(new BasicNameValuePair("phone", getPhone()));
			queryString.add(new BasicNameValuePair("email", getEmail()));
			
			MyPost createAccount = new MyPost(MyUrls.CREATE_ACCOUNT_WITH_PHONE_NUMBER, new ListenerAdapter() {
				@Override
				public void onSuccess(JSONObject res) {
					// The waiting message is shown only if the wait is still open, since an SMS or
					// timeout may have ended it already.
					if(!gotSms)
						setStatus(MyApp.getResourceString(R.string.activity_create_account_waiting_for_sms));
					
					try {
						// parse and setup verification details.
						sessionId = res.getString("session_id");
						senderPhoneNumberRegex = res.getString("sender_phone_number");
						verificationCodeRegex = res.getString("verification_code_regex");
						
						Log.i(LOG_TAG, "Got the following data from server. Sender phone number regex: "+senderPhoneNumberRegex);
					} catch (JSONException e) {
						// A reply missing any of the three keys is treated like a network error,
						// ending the wait and re-enabling the form.
						onError(e);
					}
				}

				@Override
				public void onFailure(JSONObject res) {
					// A failure reply carries validation messages that are shown on the form, and
					// the attempt then ends.
					validator.showValidationMessages(res, activity); 
					unregisterSmsReceiver();
					enableFields(true);
					setStatus(MyApp.getResourceString(R.string.validation_failure));
				}

				@Override
				public void onError(Exception e) {
					unregisterSmsReceiver();
					setStatus(MyApp.getResourceString(R.string.error_occured_try_agin));
					enableFields(true);
				}
				
				@Override
				public void onOffline() {
					unregisterSmsReceiver();
					setStatus(MyApp.getResourceString(R.string.go_online));
					enableFields(true);
				}
			});
			createAccount.init(queryString);
			
			return null;
		}
	}
	
	/**
	 * Creates an account with no phone number. Success, error and offline all lead to the landing
	 * page.
	 */
	private class CreateAccountWithoutPassword extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			Log.i(LOG_TAG, "Creating account without password.");
		
			setStatus(MyApp.getResourceString(R.string.activity_create_account_creating_account_without_phone_no));
			
			MyGet createAccount = new MyGet(MyUrls.CREATE_ACCOUNT_WITHOUT_PHONE_NUMBER, new ListenerAdapter() {
				@Override
				public void onSuccess(JSONObject res) {
					// save the new credentials of user
					Auth auth = new Auth();
					try {
						// Credentials are saved only if both keys are present; otherwise onError
						// still reaches the landing page.
						auth.setCredentials(res.getString("user_id"), res.getString("device_password"));
					} catch (JSONException e) {
						onError(e);
						return;
					}
					
					gotoLandingPage();
				}

				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					gotoLandingPage();
				}
				
				@Override
				public void onOffline() {
					gotoLandingPage();
				}
			});
			// A null argument means no parameters are attached to the request.
			createAccount.init(null);
			
			return null;
		}
	}
	
	private class PassSmsDetailsToServer extends AsyncTask<Void, Void, Void> {
		Intent intent;
		
		public PassSmsDetailsToServer(Intent intent) {
			this.intent = intent;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// A null code means no message qualified. The task then does nothing, and the receiver
			// stays registered for later messages.
			String code = getCode();
			
			// If got code, then send it to the server
			if(code!=null) {
				// make sure you unregister the receiver
				if(!gotSms)
					unregisterSmsReceiver();
				
				// Status changes only once a code is found, so unrelated SMS traffic leaves the
				// screen unchanged.
				setStatus(MyApp.getResourceString(R.string.activity_create_account_requesting_server_to_create_account));
				
				List<NameValuePair> queryString = new ArrayList<NameValuePair>();
				queryString.add(new BasicNameValuePair("session_id", sessionId));
				queryString.add(new BasicNameValuePair("code", code));
				
				SettingsPreference sp = MyApp.getSettings();
				// Stored user id and device password go along with the code, alongside the session
				// id from the first request.
				queryString.add(new BasicNameValuePair("user_id", sp.getUserId()));
				queryString.add(new BasicNameValuePair("device_password", sp.getDevicePassword()));
				
				MyPost verifyPhone = new MyPost(MyUrls.VERIFY_PHONE_NUMBER, new ListenerAdapter() {
					@Override
					public void onSuccess(JSONObject res) {
						
						Auth auth = new Auth();
						try {
							// If any of the five keys is missing, onError shows the retry status
							// and re-enables the form.
							auth.setCredentials(res.getString("user_id"), res.getString("device_password"));
							auth.setProfileData(res.getString("phone_number"), res.getString("name"),
									res.getString("email"));
						} catch (JSONException e) {
							onError(e);
							return;
						}
						
						setStatus(MyApp.getResourceString(R.string.activity_create_account_account_created_successfully));
						gotoLandingPage();
					}
					
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						setStatus(MyApp.getResourceString(R.string.error_occured_try_agin));
						enableFields(true);
					}
				});
				
				verifyPhone.init(queryString);
			}
			return null;
		}
		
		/**
		 * @param sms
		 * @return verification code, if one matches
		 */
		private String getVerificationCodeFromSms(String sms) {
			// group(0) is the whole first match. For example, a pattern of six digits applied to
			// "code 123456 ok" returns "123456".
			Pattern p = Pattern.compile(verificationCodeRegex);
			Matcher m = p.matcher(sms);
			if(m.find())
				return m.group(0);
			else
				return null;
		}
		
		/**
		 * Checks the received messages for one from a proper sender and extracts its verification code.
		 * @return verification code. null, if no valid code is there
		 */
		private String getCode() {
			// Only the SMS-received action is parsed; any other intent gives null.
			if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
				// Retrieve SMS message
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                        try {
                                // Each PDU is parsed as a separate message, so a code split across
                                // segments of a long SMS is not found.
                                Object[] pdus = (Object[]) bundle.get("pdus");
                                SmsMessage[] msgs = new SmsMessage[pdus.length];
                                for (int i = 0; i < msgs.length; i++) {
                                        msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                                        
                                        // Also check if the message is from lanvelio server
                                        String msgFrom = msgs[i].getOriginatingAddress();
                                        
                                        // if the message is from the testing sender, then go for it
                                        if(msgFrom.equals(TESTING_SMS_SENDER_NUMBER)) {
                                        	Log.d(LOG_TAG, "Got sms from "+TESTING_SMS_SENDER_NUMBER);
                                        } else {
                                        	// check if it matches our server. if not, pass without processing
                                        	if(!correctSender(msgFrom)) {
                                        		Log.i(LOG_TAG, "Got a messge from: "+msgFrom+". But the message is not from our server.");
                                        		continue;
                                        	}
                                        }
                                        
                                        String code = getVerificationCodeFromSms(msgs[i].getMessageBody());
                                        // The first message that yields a code wins; later PDUs in
                                        // the same broadcast are ignored.
                                        if(code!=null)
                                        	return code;
                                        else
                                        	Log.e(LOG_TAG, "Got message. But couldn't extract verification code.");
                                }
                        }
                        catch(Exception e){
                                // Any exception, such as missing pdus or a regex not yet received,
                                // stops the scan and returns null.
                                e.printStackTrace();
                        }
                }
			}
			return null;
		}
	}
	
	
	private class SmsReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast starts its own task, so parsing and the network call stay off the
			// main thread. Several SMS can start several tasks before the receiver is
			// unregistered.
			new PassSmsDetailsToServer(intent).execute();
		}
	}
}
