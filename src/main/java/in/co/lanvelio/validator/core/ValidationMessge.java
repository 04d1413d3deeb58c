/*
 * Writes text into the text view with the given id in an activity. Clearing writes the empty
 * string, and the int form looks up a string resource first.
 */
package in.co.lanvelio.validator.core;

import android.app.Activity;
import android.widget.TextView;

public class ValidationMessge {
	public static final String EMPTY_STRING = "";

	int fieldId;
	Activity activity;

	public ValidationMessge(int fieldId, Activity activity) {
		this.fieldId = fieldId;
		this.activity = activity;
	}

	public void clear() {
		show(EMPTY_STRING);
	}

	public void show(int msgId) {
		show(activity.getResources().getString(msgId));
	}

	public void show(String msg) {
		TextView messageField = (TextView) activity.findViewById(fieldId);
		messageField.setText(msg);
	}
}
