/*
 * Collects a store enrollment form (store name, two address lines, store and user phone numbers,
 * GPS coordinates and categories ticked in a drop-down) and posts it to MyUrls.ENROLL_STORE.
 * onCreate looks up the views through init, wires a location button that fills latitude and
 * longitude from EnrollStoreGPS, and builds the category popup through initialize; onResume
 * prefills the user phone number. doSendRequest validates the form, locks it and runs
 * RequestToServer off the main thread. Its listener re-enables the form on failure, error or
 * offline, and on success shows a dialog that closes the activity. Updates from the task reach the
 * screen through runOnUiThread helpers.
 */
package in.co.lanvelio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.adapters.DropDownListAdapter;
import in.co.lanvelio.components.EnrollStoreGPS;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;
import in.co.lanvelio.validator.app_specific.EnrollMyStorevalidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EnrollMyStoreActivity extends NewBaseActivity {

	static final String GET_USER_PHONE_NUMBER_DATA = "data";
	private EnrollMyStorevalidator validator;
	private EnrollMyStoreActivity addstore_activity;
	protected int user_phone_number;
	protected int store_phone_number;
	protected android.R.string location;
	protected android.R.string address;

	private boolean expanded;
	/**
	 * Public and static, one flag per entry of initialize's category list, by index; initialize
	 * replaces the array each time it runs, so each new activity starts with nothing ticked.
	 */
	public static boolean[] checkSelected;
	/**
	 * Static, so once loaded it is shared by every instance for the life of the process, and
	 * preferences are read only the first time populateUserPhoneNumber finds it null.
	 */
	private static String myPhoneNumber = null;
	private TextView statusTv;/*which displays the request status*/
	private EditText storeNameTv;/*which takes StoreName*/
	private EditText phoneNumberTv;/*which takes StorePhoneNumber*/
	private EditText addresslineTv1;/*which takes address line 1*/
	private EditText addresslineTv2;/*which takes address line 2*/
	private TextView latlongtv;
	private TextView latlongtv1;
	private EditText phoneNumberTv1;/*which takes UserPhoneNumber*/
	private Button sendRequestButton;/*which send request to server*/
	private Button latlongbtn;
	TextView tv;
	private PopupWindow pw;
	/**
	 * Both stay 0.0 until the location button gets a fix and are sent as they are, so a store that
	 * was never located posts lat and long of "0.0".
	 */
	double latitude; // latitude
	double longitude; // longitude
	EnrollStoreGPS gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithMenu(R.layout.activity_enroll_my_store);

		addstore_activity = this;

		// init has to run before the listener is set, because createObjectForFields is what
		// assigns latlongbtn.
		init();
		// Each tap builds a fresh EnrollStoreGPS and reads the coordinates at that moment; when no
		// location is available it only shows the settings alert and leaves the previous values
		// and text as they were.
		latlongbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {								
				// create class object
				gps = new EnrollStoreGPS(
						EnrollMyStoreActivity.this);

				// check if GPS enabled		
				if (gps.canGetLocation()) {
					latitude = gps.getLatitude();
					longitude = gps.getLongitude();

					latlongtv1.setText("Your Store Location is:");

					// \n is for new line
					latlongtv.setText("Lat	:" + latitude + "\nLong: "
							+ longitude);
				} else {
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					gps.showSettingsAlert();
				}

			}
		});

		initialize();
	}

	private void init() {
		validator = new EnrollMyStorevalidator(this);
		createObjectForFields();
	}
	
	/*this function is called when sendRequestButton is clicked*/
	public void doSendRequest(View v) {
		if (isValidInputs()) {
			// Locking the form before the task starts stops edits and repeat sends while the post
			// is in flight; only the failure, error and offline callbacks unlock it.
			enableFields(false);
			RequestToServer rts = new RequestToServer();
			// Sends Store Details to the server
			rts.execute();

		}
	}


	/**
	 * Delegates to the validator built in init with this activity; false leaves the form editable
	 * and sends nothing.
	 */
	private boolean isValidInputs() {
		return validator.validate();
	}

	
	/*This sets value for text views to empty*/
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
	private void setlatlong() {
		latlongtv.setText("");
	}

	private void createObjectForFields() {
		statusTv = (TextView) findViewById(R.id.status);
		storeNameTv = (EditText) findViewById(R.id.activity_add_new_store);
		addresslineTv1 = (EditText) findViewById(R.id.activity_add_new_stor_address1);
		addresslineTv2 = (EditText) findViewById(R.id.activity_add_new_stor_address2);
		phoneNumberTv = (EditText) findViewById(R.id.phone_number);
		phoneNumberTv1 = (EditText) findViewById(R.id.phone_number1);
		sendRequestButton = (Button) findViewById(R.id.button_request);
		latlongbtn = (Button) findViewById(R.id.latlongbutton);
		latlongtv = (TextView) findViewById(R.id.latlongtv);
		latlongtv1 = (TextView) findViewById(R.id.latlongtv1);
		
	}
   /*gets the values from text views corresponding value*/
    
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
	
	private void enableFields(final boolean enable) {
		// Posted to the UI thread so the network callbacks and doInBackground can call it from any
		// thread; the button is made unclickable rather than disabled.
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
	 * Blanks the store name, both address lines, the store phone and the coordinate text; the user
	 * phone field and the latitude and longitude values are kept.
	 */
	public void clearFields() {
		setstoreName();
		setlocation();
		setaddress();
		setstorePhoneNumber();
		setlatlong();
	}

	/*
	 * This updates the status text view with specific message according
	 * to the situation
	 * */
	private void setStatus(final String msg) {
		// Same pattern as enableFields: doInBackground calls this from a worker thread, so the
		// text is set on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusTv.setText(msg);
			}
		});

	}

	/*This on resume will prefill the user phone number to the corresponding field*/
	@Override
	public void onResume() {
		super.onResume();
		populateUserPhoneNumber();
	}

	public void populateUserPhoneNumber() {
		if (myPhoneNumber == null) {
			SettingsPreference sp = MyApp.getSettings();
			myPhoneNumber = sp.getUserPhoneNumber();
			// A missing preference becomes the empty string, so later resumes take the cached
			// value instead of reading preferences again.
			if (myPhoneNumber == null) {
				myPhoneNumber = "";
			}
		}
		phoneNumberTv1.setText(myPhoneNumber);
		
	}
	/*This drop down contains the categories of store*/
	public void initialize() {
		final ArrayList<String> items = new ArrayList<String>();
		items.add("CLOTHING AND FASHION");
		items.add("ELECTRONICS");
		items.add("FRUITS AND VEGETABLES");
		items.add("GROCERY");
		items.add("HOME AND KITCHEN");
		items.add("PHARMACY");
		items.add("STATIONARY");
		
		checkSelected = new boolean[items.size()];
		for (int i = 0; i < checkSelected.length; i++)
			checkSelected[i] = false;

		tv = (TextView) findViewById(R.id.SelectBox);
		tv.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup is rebuilt on every tap, whichever branch below runs.
						initiatePopUp(items, tv);

						// The first tap (expanded false) builds the text from checkSelected: with
						// GROCERY and PHARMACY ticked it becomes "GROCERY, PHARMACY, " with a
						// trailing separator, and with nothing ticked flag stays 0 and the text is
						// left alone. The next tap takes the text from
						// DropDownListAdapter.getSelected() instead, and the two branches
						// alternate.
						if (!expanded) {

							String selected = "";
					
							int flag = 0;
							for (int i = 0; i < items.size(); i++) {

								if (checkSelected[i] == true) {
									selected += items.get(i);
									selected = selected +", ";
									flag = 1;

								}
							}

							if (flag == 1)
								tv.setText(selected);

							expanded = true;
						} else {
							tv.setText(DropDownListAdapter.getSelected());
							expanded = false;
						}
					}
				}	
				);
		
		Button createButton = (Button) findViewById(R.id.create);
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initiatePopUp(items, tv);

			}
		});

	}

	/**
	 * Builds a new PopupWindow on each call, shown as a drop-down below relativeLayout1, and gives
	 * its list a DropDownListAdapter holding the same items and the select box view.
	 */
	private void initiatePopUp(ArrayList<String> items, TextView tv) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_up_window,
				(ViewGroup) findViewById(R.id.PopUpView));
		LinearLayout layout1=(LinearLayout) findViewById(R.id.relativeLayout1);
		pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);		
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With outside touches enabled and a background set, a touch outside arrives as
		// ACTION_OUTSIDE, which is consumed after dismissing; any other event returns false and
		// reaches the popup as usual.
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					return true;
				}
				return false;
			}
		});

		pw.setContentView(layout);

		pw.showAsDropDown(layout1);
		ListView list = (ListView) layout.findViewById(R.id.dropDownList);
		DropDownListAdapter adapter = new DropDownListAdapter(this, items, tv);
		list.setAdapter(adapter);

	}
	
	/**
	 * Returns nothing; the outcome reaches the user only through the listener given to MyPost, not
	 * through onPostExecute.
	 */
	private class RequestToServer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// We are now passing store details to server
			setStatus(MyApp.getResourceString(R.string.connecting_to_server));

			List<NameValuePair> queryString = new ArrayList<NameValuePair>();

			// adding each key-value pair to the query string
			queryString.add(new BasicNameValuePair("store_name", getstoreName()));
			queryString.add(new BasicNameValuePair("location", getlocation()));
			queryString.add(new BasicNameValuePair("address", getaddress()));
			queryString.add(new BasicNameValuePair("user_phone_number", getuserPhoneNumber()));
			queryString.add(new BasicNameValuePair("store_phone_number", getstorePhoneNumber()));
			queryString.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
			queryString.add(new BasicNameValuePair("long", String.valueOf(longitude)));
			// The categories ticked in the drop-down, as the select box shows them
			queryString.add(new BasicNameValuePair("store_categories", tv.getText().toString()));
			
			MyPost sendstorename = new MyPost(MyUrls.ENROLL_STORE,
					new ListenerAdapter() {
						@Override
						public void onSuccess(JSONObject res) {
							// Tell the user the request was sent, then close the page

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										
											
											finish();

										}
									};
									AlertDialog.Builder builder = new AlertDialog.Builder(
											EnrollMyStoreActivity.this);
									builder.setMessage(
											"Request has been sent. Your store will be added shortly."

													
													);
									// The form stays locked on success, since the only way out of
									// this non-cancelable dialog is Ok, which finishes the
									// activity.
									builder.setCancelable(false);
									builder.setPositiveButton("Ok",
											dialogClickListener);
									builder.create().show();
													
								}
							});

						}

						@Override
						public void onFailure(JSONObject res) {
							// Hands the response JSON and this activity to the validator, then
							// unlocks the form so the user can correct it and resend.
							validator.showValidationMessages(res,
									addstore_activity);
							enableFields(true);
							setStatus(MyApp
									.getResourceString(R.string.validation_failure));

						}

						@Override
						public void onError(Exception e) {
							e.printStackTrace();
							setStatus(MyApp
									.getResourceString(R.string.error_occured_try_agin));
							enableFields(true);
						}

						@Override
						public void onOffline() {
							setStatus(MyApp
									.getResourceString(R.string.go_online));
							enableFields(true);
						}
					});
			// doInBackground returns null as soon as init returns; results arrive only through the
			// listener above.
			sendstorename.init(queryString);

			return null;
		}
	}

}
