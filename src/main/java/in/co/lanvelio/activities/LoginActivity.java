/*
 * Logs the user in with a phone number and password, and verifies the number by SMS when the
 * server asks for it. doLogin checks the inputs, locks the form and starts LoginToServer, which
 * posts the typed credentials together with the stored user id and device password. On success the
 * returned credentials and profile are saved, the local shop ids are cleared and the landing page
 * replaces this screen. A VERIFY_NUMBER failure on a device with a SIM starts one automatic round:
 * read the OTP from SMS, ask the server to send it, submit it, then call doLogin(null) again.
 * Status text and field enabling are posted to the UI thread, so every callback can call them.
 */
package in.co.lanvelio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.ForgotPasswordActivity;
import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.Auth;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.ReadOtpFromSMS;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;
import in.co.lanvelio.validator.app_specific.LoginValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NewBaseActivity {

	private LinearLayout regbtnhide;
	private LinearLayout hasnosimmsg;

	private String LOG_TAG = "LanveLio" + LoginActivity.class.getSimpleName();
    private TextView statusTv;
    private EditText phoneNumberTv;
	private Activity  activity;
    private EditText passwordTv;
    private LoginValidator validator;
    private Button okButton; 
    /**
     * Set to true when an automatic OTP round starts, and reset by a button tap or by a second
     * VERIFY_NUMBER failure. This limits each tap to one automatic verification.
     */
    private boolean automaticallyVerificationTried = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewWithMenu(R.layout.activity_login);	
        		
		regbtnhide = (LinearLayout) findViewById(R.id.hideregbox);
		hasnosimmsg = (LinearLayout) findViewById(R.id.noregifdevicehasnosim);
		activity = this;
	    init();
    }
    
    /**
     * The validator is built before the field lookups. Only one of the two boxes is made visible:
     * the registration box when MyApp.hasSim() is true, otherwise the no-SIM message.
     */
    private void init() {
    	validator = new LoginValidator(this);
    	createObjectForFields();
      	if (MyApp.hasSim()) {
    		regbtnhide.setVisibility(View.VISIBLE);
    	}
      	else {
        	hasnosimmsg.setVisibility(View.VISIBLE);
    	}
    }

    public void openRegistrationPage(View v) {
    	openActivity(CreateAccountActivity.class, false);
    }
    
    public void openForgotPassword(View v) {
    	openActivity(ForgotPasswordActivity.class, false);
	}

    public void doLogin(View v) {
    	// A button tap passes a non-null view and clears the flag. sendOtpToServer passes null so
    	// the flag stays set, and a second VERIFY_NUMBER reply then ends in onError instead of
    	// another round.
    	if (v != null) {
    		automaticallyVerificationTried = false;    		
    	}
    	if (isValidInputs()) {
    		Log.i(LOG_TAG, "Login ...");
	   		// The fields stay disabled until a success, failure, error, offline or timeout path
	   		// turns them back on.
	   		enableFields(false);
	   		new LoginToServer().execute();
    	}
    }
    
    private boolean isValidInputs() {
		return validator.validate();
	}

    
    private String getPassword(){
    	return passwordTv.getEditableText().toString();
    }
    private String getPhone() {
		return phoneNumberTv.getEditableText().toString();
	}
	
    /**
     * Returns null because the outcome arrives through the MyPost listener callbacks, not through
     * onPostExecute.
     */
    private class LoginToServer extends AsyncTask<Void, Void, Void> {
		protected static final String ACTION_VERIFY_NUMBER = "VERIFY_NUMBER";
		

		@Override
		protected Void doInBackground(Void... arg0) {
    		// setStatus posts to the UI thread, so calling it from doInBackground is allowed.
    		setStatus(MyApp.getResourceString(R.string.connecting_to_server));
			
	   		List<NameValuePair> queryString = new ArrayList<NameValuePair>();
	   		queryString.add(new BasicNameValuePair("phone_number", getPhone()));
	   		queryString.add(new BasicNameValuePair("password", getPassword()));
	   		SettingsPreference settingsPreference = MyApp.getSettings();
	   		queryString.add(new BasicNameValuePair("user_id", settingsPreference.getUserId()));
	   		queryString.add(new BasicNameValuePair("device_password", settingsPreference.getDevicePassword()));   		
	   		
	   		MyPost login = new MyPost(MyUrls.LOGIN_APP, new ListenerAdapter(){
				@Override
				public void onSuccess(JSONObject res) {					
                 	// If any required key is missing, getString throws before the landing page
                 	// opens, and the catch sends the exception to onError. Email is read with
                 	// optString, so a missing email does not fail the login.
                 	MyApp.saveGcmId(activity,true);
					Auth auth =  new Auth();
					try {
						auth.setCredentials(res.getString("user_id"), res.getString("device_password"));
						auth.setProfileData(res.getString("phone_number"), res.getString("name"), res.optString("email"));
						MyApp.resetShopListSync();
						ShopItemLocalDB db = new ShopItemLocalDB();
						db.removeIds();
						db.close();
						LoginActivity.this.gotoLandingPage();
						LoginActivity.this.finish();
					} catch (JSONException e) {
						this.onError(e);
						// Returning here skips the success status line.
						return;
					}
					LoginActivity.this.setStatus(MyApp.getResourceString(R.string.activity_login_success));
				}
				@Override
				public void onFailure(JSONObject res) {		
					try {
						// Unverified numbers are verified once automatically via SMS OTP, then login is retried
						if(res.isNull("action") || !res.getString("action").equals(ACTION_VERIFY_NUMBER) || !MyApp.hasSim()) {
							validator.showValidationMessages(res ,activity);
							enableFields(true);
							setStatus(MyApp.getResourceString(R.string.validation_failure));
						}
						else if(automaticallyVerificationTried) {
							automaticallyVerificationTried = false;
							onError(new Exception("Finished verfying phone number.  but still it shows not verified" ));
						}
						else {
							automaticallyVerificationTried = true;
							// action_data must hold sender_phone_number, verification_code_regex
							// and session_id; a missing key throws and reaches the catch below.
							LoginActivity.this.verifyNumber(res.getJSONObject("action_data"));
						}
					} catch(Exception e) {
						this.onError(e);
					}
				}
				@Override
				public void onError(Exception e) {
					LoginActivity.this.onError(e);
				}			
				@Override
				public void onOffline() {
					LoginActivity.this.onOffline();
				}
	    	});
	   		login.init(queryString);
			return null;
		}
    	
    }
    
	/**
	 * The SMS reader is started before the server is asked to send the code. Its callbacks use the
	 * same session_id: a received OTP goes to sendOtpToServer, a timeout shows a status and
	 * unlocks the form, and an error goes to onError.
	 */
	private void verifyNumber( JSONObject action_data) throws Exception{
		 setStatus(MyApp.getResourceString(R.string.activity_login_not_verified));
         final String sender_phone_number_regex = action_data.getString("sender_phone_number");
         final String verification_code_regex = action_data.getString("verification_code_regex");
         final String session_id = action_data.getString("session_id"); 
         ReadOtpFromSMS readOtp = new ReadOtpFromSMS(this, sender_phone_number_regex, verification_code_regex);                                 
         readOtp.start(new ReadOtpFromSMS.Listner() {
             @Override
             public void onTimeout() {
                 setStatus(MyApp.getResourceString(R.string.sms_not_recieved));
                 enableFields(true);
             }                            
             @Override
             public void onReceivingOtp(String otp) {
                 sendOtpToServer(session_id, otp);
             }
             @Override
             public void onError(Exception e) {
                 LoginActivity.this.onError(e);
             }
         });
         askServerToSendOtp(session_id);
       }

	private void gotoLandingPage() {
		Intent intent = new Intent(this, LandingActivity.class);
		startActivity(intent);		
	}

	private void createObjectForFields() {
    	statusTv = (TextView) findViewById(R.id.status);    
    	phoneNumberTv = (EditText) findViewById(R.id.phone_number);
    	passwordTv = (EditText) findViewById(R.id.password);
    	okButton = (Button) findViewById(R.id.ok);
	}
		

   
    /**
     * The button is made non-clickable rather than disabled, while the two text fields are
     * disabled.
     */
    private void enableFields(final boolean enable) {
    	this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				okButton.setClickable(enable);
				phoneNumberTv.setEnabled(enable);
				passwordTv.setEnabled(enable);
			}
		});
    }
    
	private void setStatus( final  String msg ) {
		this.runOnUiThread( new Runnable() {

			@Override
			public void run() {
	    		statusTv.setText(msg);				
			}
		});
	}

	/**
	 * Back closes this screen directly.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

	
	/**
	 * A successful reply is only logged, because the login retry is driven by the SMS reader.
	 */
	private void askServerToSendOtp(final String session_id ) {
		Log.v(LOG_TAG, "Requesting server to send an otp.");
  		List<NameValuePair> queryString = new ArrayList<NameValuePair>();
  		queryString.add(new BasicNameValuePair("session_id", session_id ));
   		MyPost askForOtp = new MyPost(MyUrls.LOGIN_SEND_OTP, new ListenerAdapter(){
			@Override
			public void onSuccess(JSONObject res) {				
				Log.v(LOG_TAG, "Requesting server to send an otp is success.");
			}		
			@Override
			public void onError(Exception e) {
				LoginActivity.this.onError(e);
			}			
			@Override
			public void onOffline() {
				LoginActivity.this.onOffline();
			}					
    	});	
		askForOtp.init(queryString);
	}
	
    private void sendOtpToServer(final String session_id, final String otp) {
		Log.v(LOG_TAG, "Sending otp to server.");
 		final List<NameValuePair> queryString = new ArrayList<NameValuePair>();
 		queryString.add(new BasicNameValuePair("session_id", session_id ));
 		queryString.add(new BasicNameValuePair("otp", otp ));
 		final MyPost sendOtp = new MyPost(MyUrls.LOGIN_VERIFY_PHONE_NUMBER_WITH_OTP, new ListenerAdapter(){
			@Override
			public void onSuccess(JSONObject res) {	
					Log.v(LOG_TAG, "Sending otp to server is success. Now again trying to login" );
					// doLogin reads the EditText fields and starts an AsyncTask, so it is posted
					// to the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doLogin(null);
						}
					});			
			}
			@Override
			public void onError(Exception e) {
				LoginActivity.this.onError(e);
			}
			
			@Override
			public void onOffline() {
				LoginActivity.this.onOffline();
			}

			
    	});
 		
 		// Unlike askServerToSendOtp, this request's init runs on a newly started thread.
 		new Thread() {
 			@Override
 			public void run() {
 				sendOtp.init(queryString);
 			}
 		}.start();
		
	}
    
    /**
     * Shared error path for every request and for the SMS reader. It prints the trace, shows a
     * generic message and re-enables the form so the user can retry.
     */
    public void onError( Exception e ) {
		e.printStackTrace();
		setStatus(MyApp.getResourceString(R.string.error_occured_try_agin));
		this.enableFields(true);		
	}
	
	/**
	 * Same recovery as onError, but shows the go-online message.
	 */
	public void onOffline() {
		setStatus(MyApp.getResourceString(R.string.go_online));
		this.enableFields(true);		
	}
    


      
}
