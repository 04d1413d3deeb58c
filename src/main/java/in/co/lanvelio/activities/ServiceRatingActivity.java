/*
 * Feedback form with three rating bars and four comment boxes, whose values are posted to the
 * rating URL when the submit button is tapped. onCreate must look up the views through
 * addListenerOnRatingBar before addListenerOnButton, because only the first method finds the
 * comment boxes and the status text. Submitting starts FeedbackRequest and disables the inputs,
 * and each network callback writes a status message and enables them again. setStatus and
 * enableFields post their work with runOnUiThread, so both background code and callbacks can call
 * them.
 */
package in.co.lanvelio.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.co.lanvelio.FeedbackConfirmActivity;
import in.co.lanvelio.HorizontalListviewRatingBar;
import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServiceRatingActivity extends NewBaseActivity {
	private EditText userinterface,easeofuse,newfeatures,overall;
	private TextView statusTv;
	private HorizontalListviewRatingBar ratingBaruserinterface,ratingBareaseofuse,ratingBaroverall;
	private Button btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithMenu(R.layout.activity_service_rating);
		addListenerOnRatingBar();
		addListenerOnButton();


	}

	/**
	 * Despite its name, this method also looks up the comment boxes and the status view that the
	 * getters, enableFields and setStatus depend on.
	 */
	public void addListenerOnRatingBar() {

		ratingBaruserinterface = (HorizontalListviewRatingBar) findViewById(R.id.ratingBar_userinterface);
		ratingBareaseofuse = (HorizontalListviewRatingBar) findViewById(R.id.ratingBar_easeuse);
		ratingBaroverall = (HorizontalListviewRatingBar) findViewById(R.id.ratingBar_overall);
		userinterface= (EditText) findViewById(R.id.commentbox_for_user_interface);
		easeofuse = (EditText) findViewById(R.id.commentbox_for_ease_of_use);
		newfeatures = (EditText) findViewById(R.id.commentbox_for_new_features_req);
		overall = (EditText) findViewById(R.id.commentbox_for_overall_rating);
		statusTv = (TextView) findViewById(R.id.submitstatustv);

		ratingBaruserinterface.setOnRatingBarChangeListener(new HorizontalListviewRatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(HorizontalListviewRatingBar ratingBar, float rating,
					boolean fromUser) {
				// Every rating change, from the user or from code, makes that bar non-focusable.
				ratingBar.setFocusable(false);
			}

		});

		ratingBareaseofuse.setOnRatingBarChangeListener(new HorizontalListviewRatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(HorizontalListviewRatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.setFocusable(false);
			}

		});

		ratingBaroverall.setOnRatingBarChangeListener(new HorizontalListviewRatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(HorizontalListviewRatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.setFocusable(false);
			}

		});

	}

	public void addListenerOnButton() {

		// The rating bars are looked up again here, which gives the same views found in
		// addListenerOnRatingBar.
		ratingBaruserinterface = (HorizontalListviewRatingBar) findViewById(R.id.ratingBar_userinterface);
		ratingBareaseofuse = (HorizontalListviewRatingBar) findViewById(R.id.ratingBar_easeuse);
		ratingBaroverall = (HorizontalListviewRatingBar) findViewById(R.id.ratingBar_overall);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("111","222");
				new FeedbackRequest().execute();
				// When called from the UI thread, runOnUiThread runs at once, so the inputs are
				// locked right after the task is queued.
				enableFields(false);
				Log.d("sss","aaa");

			}

		});
	}

	/**
	 * Ratings are floats and are sent through String.valueOf, so a rating of 4 goes out as "4.0"
	 * and 3.5 as "3.5".
	 */
	private float getuiRating() {
		return ratingBaruserinterface.getRating();
	}

	private String getuiFeedback() {
		return userinterface.getEditableText().toString();
	}

	private float getUseRating() {
		return ratingBareaseofuse.getRating();
	}

	private String getUseFeedback() {
		return easeofuse.getEditableText().toString();
	}


	private String getNewFeatureFeedback() {
		return newfeatures.getEditableText().toString();
	}

	private float getOverallRating() {
		return ratingBaroverall.getRating();
	}

	private String getOverallFeedback() {
		return overall.getEditableText().toString();
	}

	/**
	 * Builds the seven form pairs in the background and hands them to MyPost.init. The result
	 * comes back only through the listener, so the task returns null and has no onPostExecute.
	 */
	private class FeedbackRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("www", "aaa");
			setStatus(MyApp.getResourceString(R.string.connecting_to_server));
			List<NameValuePair> queryString = new ArrayList<NameValuePair>();
			queryString.add(new BasicNameValuePair("user_interface_rating", String.valueOf(getuiRating())));
			queryString.add(new BasicNameValuePair("user_interface_feedback", getuiFeedback()));
			queryString.add(new BasicNameValuePair("ease_of_use_rating", String.valueOf(getUseRating())));
			queryString.add(new BasicNameValuePair("ease_of_use_feedback", getUseFeedback()));
			queryString.add(new BasicNameValuePair("new_feature_feedback", getNewFeatureFeedback()));
			queryString.add(new BasicNameValuePair("overall_rating", String.valueOf(getOverallRating())));
			queryString.add(new BasicNameValuePair("overall_feedback", getOverallFeedback()));

			MyPost sendRating = new MyPost(MyUrls.SEND_RATING, new ListenerAdapter() {
				@Override
				public void onSuccess(JSONObject res) {
					Log.d("qqq","qqq");

					// Everything in this block is posted to the UI thread. The second setStatus
					// replaces the first, so the "process done" text is the one left showing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast= Toast.makeText(getApplicationContext(), "Thank you.", Toast.LENGTH_LONG);
							toast.show();
							Intent intent = new Intent(getApplicationContext(), FeedbackConfirmActivity.class);
							startActivity(intent);
							setStatus(MyApp.getResourceString(R.string.add_user_act_toast_successfuly_added));
							enableFields(true);
							setStatus(MyApp.getResourceString(R.string.activity_add_user_process_done));
						}
					});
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
			});
			sendRating.init(queryString);
			return null;
		}
	}

	/**
	 * Only the four comment boxes and the button are toggled, and the button is made unclickable
	 * rather than disabled. The rating bars stay changeable while a request is running.
	 */
	private void enableFields(final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				userinterface.setEnabled(enable);
				easeofuse.setEnabled(enable);
				newfeatures.setEnabled(enable);
				overall.setEnabled(enable);
				btnSubmit.setClickable(enable);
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
}
