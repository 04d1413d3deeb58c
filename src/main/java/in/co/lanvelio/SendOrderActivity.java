/*
 * Lets the user confirm an order for one store location: it lists the cart items, loads or
 * collects a delivery address, and posts the order. onCreate starts LoadAddress, which either
 * shows the saved address (which sets addressId) or opens the address form. The form's addAddress
 * runs SetAddress, which posts the form and then reloads with LoadAddress. The send button is
 * enabled only when the terms box is ticked, addressId is set and the saved address is showing.
 * sendItOff then posts addressId, the store id, instructions and MyApp.items, and inform's dialog
 * ends the screen.
 */
package in.co.lanvelio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.activities.NewBaseActivity;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;
import in.co.lanvelio.network_connector.MyPost;
import in.co.lanvelio.validator.app_specific.DeliveryAddressValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOrderActivity extends NewBaseActivity{
	/**
	 * Intent extra key for the store location id, read as a long in onCreate; a missing extra
	 * gives 0, which is then sent as "0".
	 */
	public static String ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID = "original_id";
	public static String ACTIVITY_PARAMETER_SHOP_ITEMS = "shop_items";

	private CheckBox checkbox;
	private Button sendorderbtn;
	private TextView statusTv;
	private long storeLocationOid;
	private EditText mobile;
	private EditText name;
	private String addressId = null;
	/**
	 * Static, so these caches outlive the activity: settings are read once per process, and a
	 * missing value is cached as "" so it is not read again.
	 */
	private static String myPhoneNumber = null;
	private static String myname = null;

	private DeliveryAddressValidator validator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set, because sendItOff sends this value.
		storeLocationOid = getIntent().getLongExtra(
				ACTIVITY_PARAMETER_STORE_LOCATION_ORIGINAL_ID, 0);
		setViewWithBackButton(R.layout.activity_send_order, savedInstanceState);
		// Fills the summary list from the same MyApp.items that getItems later turns into the
		// order payload.
		LinearLayoutListView llist = (LinearLayoutListView) findViewById(R.id.items_summary_l);
		llist.add(MyApp.items);
		checkbox = (CheckBox) findViewById(R.id.termsandcondncbid);
		sendorderbtn = (Button) findViewById(R.id.sendorderbutton);
		statusTv=(TextView)findViewById(R.id.statustv);
		
		CompoundButton.OnCheckedChangeListener checker = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				sendorderbtnEnable();
			}
		};
		checkbox.setOnCheckedChangeListener(checker);

		validator = new DeliveryAddressValidator(this);

		mobile = (EditText) findViewById(R.id.phone);
		name = (EditText) findViewById(R.id.name);
		
		// false asks LoadAddress to show a saved address if one exists, instead of opening the
		// edit form.
		new LoadAddress().execute(false);
	}
	
	/**
	 * Recomputed after every check change and address load. Example: with the box ticked and
	 * addressId set, after changeAddress hides the address display the button turns disabled.
	 */
	private void sendorderbtnEnable(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout linearlayout = (LinearLayout) findViewById(R.id.setAddress);
				sendorderbtn.setEnabled((checkbox.isChecked() 
						&& (addressId != null) 
						&& (linearlayout.getVisibility() == View.VISIBLE)));				
			}
		});
	}

	private void progressBarVisibility(final int visibilityStatus) {
		final LinearLayout linearlayout = (LinearLayout) findViewById(R.id.progress_bar_container);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				linearlayout.setVisibility(visibilityStatus);
			}
		});
	}

	private void setAddressDisplayVisibility(final int visibility) {
		final LinearLayout linearlayout = (LinearLayout) findViewById(R.id.setAddress);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				linearlayout.setVisibility(visibility);
			}
		});
	}

	private void setAddressFormVisibility(final int visibility) {
		final LinearLayout linearlayout = (LinearLayout) findViewById(R.id.getAddress);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				linearlayout.setVisibility(visibility);
			}
		});
	}

	/**
	 * Hides the form and shows progress, then posts the four form fields. Success reloads the
	 * address in display mode so the new addressId is picked up; failure shows the server's
	 * validation messages and brings the form back.
	 */
	private class SetAddress extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			setAddressFormVisibility(View.GONE);
			progressBarVisibility(View.VISIBLE);

			// set the address
			String name = ((EditText) findViewById(R.id.name)).getText()
					.toString();
			String address1 = ((EditText) findViewById(R.id.address1))
					.getText().toString();
			String address2 = ((EditText) findViewById(R.id.address2))
					.getText().toString();
			String phone = ((EditText) findViewById(R.id.phone)).getText()
					.toString();
			List<NameValuePair> postdata = new ArrayList<NameValuePair>();
			postdata.add(new BasicNameValuePair("name", name));
			postdata.add(new BasicNameValuePair("address1", address1));
			postdata.add(new BasicNameValuePair("address2", address2));
			postdata.add(new BasicNameValuePair("phone_number", phone));

			MyPost post = new MyPost(MyUrls.SET_DELIVERY_ADDRESS,
					new ListenerAdapter() {
				
						@Override
						public void onSuccess(JSONObject res) {
							new LoadAddress().execute(false);
						}

						@Override
						public void onFailure(JSONObject res) {
							validator.showValidationMessages(res,
									SendOrderActivity.this);
							progressBarVisibility(View.GONE);
							setAddressFormVisibility(View.VISIBLE);
						}

						@Override
						public void onError(Exception e) {
							inform(MyApp.getResourceString(R.string.error_occured_try_agin),false);
							Log.d("onerror", "onerror");
						}
					});
			post.init(postdata);
			return null;
		}
	}

	/**
	 * The Boolean parameter chooses the mode. With false and a saved address, the address is
	 * displayed. With no address, an empty form is shown whatever the parameter. With true and an
	 * address, the display is hidden and the form is prefilled for editing.
	 */
	private class LoadAddress extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(final Boolean... params) {
			MyGet get = new MyGet(MyUrls.GET_DELIVERY_ADDRESS,
					new ListenerAdapter() {
						@Override
						public void onSuccess(JSONObject res) {
							try {
								if (params[0] == false
										&& !res.isNull("address")) {
									setAddressFormVisibility(View.GONE);
									showAddress(res.getJSONObject("address"));
								} else if (res.isNull("address")) {
									setAddressForm(null);
								} else {
									setAddressDisplayVisibility(View.GONE);
									setAddressForm(res
											.getJSONObject("address"));
								}
								sendorderbtnEnable();
							} catch (JSONException e) {
								e.printStackTrace();
								// Returning here skips hiding the progress bar, so the spinner
								// stays visible after a parse error.
								return;
							}
							progressBarVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {
							inform(MyApp.getResourceString(R.string.error_occured_try_agin),false);
							Log.d("unkwonerror in offline","unknownerror in offline");
						}

						@Override
						public void onOffline() {
							// This runs on the task's thread, so the status is shown and set
							// through setStatus on the UI thread.
							progressBarVisibility(View.GONE);
							setStatus(MyApp.getResourceString(R.string.go_online));
							Log.d("offline msg","offline msg");
						}

						private void setStatus(final String msg) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									statusTv.setVisibility(View.VISIBLE);
									statusTv.setText(msg);
								}
							});
						}

						// A null res opens the form without touching its fields. Otherwise the
						// name and mobile fields are looked up again and then filled from the
						// server record on the UI thread.
						private void setAddressForm(final JSONObject res) {
							final LinearLayout linearlayout = (LinearLayout) findViewById(R.id.getAddress);
							if (res != null) {
								name = (EditText) findViewById(R.id.name);
								final EditText address1 = (EditText) findViewById(R.id.address1);
								final EditText address2 = (EditText) findViewById(R.id.address2);
								mobile = (EditText) findViewById(R.id.phone);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try{
											name.setText(res.getString("full_name"));
											address1.setText(res.getString("address1"));
											address2.setText(res.getString("address2"));
											mobile.setText(res.getString("mobile"));
											linearlayout.setVisibility(View.VISIBLE);
										}catch(JSONException e){
											e.printStackTrace();
										}
									}
								});
								
							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										linearlayout.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					});
			get.init();
			return null;
		}

		/**
		 * The only place addressId is assigned, so the send button can be enabled only after a
		 * saved address has been displayed here.
		 */
		private void showAddress(final JSONObject res) {

			final TextView name = (TextView) findViewById(R.id.nameTv);
			final TextView address1 = (TextView) findViewById(R.id.address1Tv);
			final TextView address2 = (TextView) findViewById(R.id.address2Tv);
			final TextView mobile = (TextView) findViewById(R.id.mobileTv);
			final LinearLayout linearlayout = (LinearLayout) findViewById(R.id.setAddress);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						addressId = res.getString("social_group_address_id");
						name.setText(res.getString("full_name"));
						address1.setText(res.getString("address1"));
						address2.setText(res.getString("address2"));
						mobile.setText(res.getString("mobile"));
						linearlayout.setVisibility(View.VISIBLE);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The form is posted only after the validator accepts the inputs; otherwise nothing is sent.
	 */
	public void addAddress(View v) {
		if (isValidInputs())
			new SetAddress().execute();
	}

	/**
	 * Hides the display first so sendorderbtnEnable sees it as gone and keeps the button off while
	 * editing; true asks LoadAddress for the prefilled form.
	 */
	public void changeAddress(View v) {
		progressBarVisibility(View.VISIBLE);
		setAddressDisplayVisibility(View.GONE);
		new LoadAddress().execute(true);
	}

	private boolean isValidInputs() {

		return validator.validate();
	}

	/**
	 * Runs after onCreate, filling name and phone from the cached settings values; a later
	 * LoadAddress form fill can overwrite them with the server's values.
	 */
	@Override
	public void onResume() {
		super.onResume();
		populateUserName();
		populateUserPhoneNumber();
	}

	public void populateUserPhoneNumber() {
		if (myPhoneNumber == null) {
			SettingsPreference sp = MyApp.getSettings();
			myPhoneNumber = sp.getUserPhoneNumber();
			if (myPhoneNumber == null) {
				myPhoneNumber = "";
			}
		}
		mobile.setText(myPhoneNumber);

	}

	public void populateUserName() {
		if (myname == null) {
			SettingsPreference sp = MyApp.getSettings();
			myname = sp.getUserName();
			if (myname == null) {
				myname = "";
			}
		}
		name.setText(myname);
	}

	public String getDeliveryInstrctions() {
		EditText et = (EditText) findViewById(R.id.delivery_instructions);
		return et.getText().toString();
	}


	/**
	 * Disables the button before starting the thread so repeated taps cannot send the order twice.
	 * Both outcomes end in inform, whose dialog closes this screen.
	 */
	public void sendItOff(View v) {
		sendorderbtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyPost post = new MyPost(MyUrls.SEND_ORDER_TO_STORE_LOCATION,
						new ListenerAdapter() {
							@Override
							public void onSuccess(JSONObject responseData) {
								inform(MyApp.getResourceString(R.string.send_order_activity_order_sent_successful),true);
							}

							@Override
							public void onError(Exception e) {
								inform(MyApp.getResourceString(R.string.send_order_activity_order_sent_failure),false);
                                Log.d("unknown", "unknown");

                            }
						});
				// The order body is built inside the worker thread, so it uses addressId and the
				// item list as they are at send time.
				JSONObject jdata = new JSONObject();
				try {
					jdata.put("store_location_id", String.valueOf(storeLocationOid));
					jdata.put("social_group_address_id", addressId);
					jdata.put("delivery_instructions",getDeliveryInstrctions());
					jdata.put("shop_items", getItems());
				} catch (JSONException e) {
                    e.printStackTrace();
				}

                post.setJson(jdata);
                post.init();
            }
        }).start();

	}

	/**
	 * Each entry is read as name, category and quantity at indexes 0 to 2. Example:
	 * {"Rice","Grocery","2"} becomes {"item_name":"Rice","category":"Grocery","quantity":"2"}. An
	 * array shorter than three throws, and the catch skips that item, so the array can hold fewer
	 * entries than MyApp.items.
	 */
	private JSONArray getItems() {
		JSONArray ret = new JSONArray();
		for (String[] item : MyApp.items) {
			JSONObject job = new JSONObject();
			try {
				job.put("item_name", item[0]);
				job.put("category", item[1]);
				job.put("quantity", item[2]);
			} catch (Exception e) {
                e.printStackTrace();
				continue;
			}
			ret.put(job);
		}
		return ret;
	}

	/**
	 * Callable from any thread, because the dialog is built on the UI thread. It cannot be
	 * cancelled, so the user must press Ok. That press either goes home (goHome true) or finishes
	 * this activity.
	 */
	private void inform(final String string, final boolean goHome) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SendOrderActivity.this);
				builder.setMessage(string)
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										if (goHome) {
											goBackToHomePage();
										}
										else{
                                        finish();
										}
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private void goBackToHomePage() {
		Intent shopIntent = new Intent(this, PlanListActivity.class);
		// REORDER_TO_FRONT brings an existing PlanListActivity in the task to the front instead of
		// stacking a new copy.
		shopIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(shopIntent);
	}
}
