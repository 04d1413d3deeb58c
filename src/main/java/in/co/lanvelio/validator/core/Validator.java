/*
 * Base for form validators: subclasses supply the fields with their rules, plus a map from server
 * error keys to message view ids. validate checks every field on the screen and reports whether
 * all passed. showValidationMessages reads the "error" object of a JSON reply and writes each
 * entry's text into its mapped view on the UI thread.
 */
package in.co.lanvelio.validator.core;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Validator {
	Activity activity;

	public Validator(Activity activity) {
		this.activity = activity;
	}

	private static final String ERROR_FIELD_NAME = "error";

	public boolean validate() {
		boolean ret = true;
		ValidationField[] fields = getValidationFields();
		// Every field is checked even after one fails, so each field's message is set or cleared
		// in a single pass.
		for (ValidationField field : fields) {
			if (!field.validate(activity)) {
				ret = false;
			}
		}
		return ret;
	}
	
	protected static final String LOG_TAG = "ZopList.Validator";

	public void showValidationMessages(JSONObject jsonObject,
			final Activity activity) {
		final HashMap<String, Integer> map = (HashMap<String, Integer>) getValidationFieldsMap();
		JSONObject errorObject;
		try {
			// A reply without an "error" object leaves every message view unchanged.
			errorObject = jsonObject.getJSONObject(ERROR_FIELD_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		final JSONObject jsonErrorObject = errorObject;
		final Iterator<?> keys = jsonErrorObject.keys();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				while(keys.hasNext()) {
					String name = (String) keys.next();
					Integer fieldId = map.get(name);
					// A key with no mapped view is logged and skipped, so the remaining errors
					// still show.
					if (fieldId == null) {
						Log.d(LOG_TAG, "The validation field for " + name + " is not available.");
						continue;
					}
					ValidationMessge vm = new ValidationMessge(
							fieldId, activity);
					try {
						vm.show(jsonErrorObject.getString(name));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	protected abstract ValidationField[] getValidationFields();

	protected abstract Map<String, Integer> getValidationFieldsMap();
}
