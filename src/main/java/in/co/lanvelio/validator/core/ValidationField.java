/*
 * Binds one text input to the view that shows its error and to an ordered list of rules. It checks
 * the input's current text against those rules and either writes the first failing rule's message
 * or clears the message view.
 */
package in.co.lanvelio.validator.core;

import android.app.Activity;
import android.widget.EditText;

public class ValidationField {
	int fieldId;
	int fieldMessageId;
	boolean canBeEmpty = false;
	ValidationRuleDetails[] validationRuleDetails;
	public static final String EMPTY_STRING = "";

	public ValidationField(int fieldId, int fieldMessageId,
			ValidationRuleDetails[] validationRuleDetails) {
		this.fieldId = fieldId;
		this.fieldMessageId = fieldMessageId;
		this.validationRuleDetails = validationRuleDetails;
	}

	public ValidationField(int fieldId, int fieldMessageId,
			ValidationRuleDetails[] validationRuleDetails, boolean canBeEmpty) {
		this(fieldId, fieldMessageId, validationRuleDetails);
		this.canBeEmpty = canBeEmpty;
	}

	public boolean validate(Activity activity) {
		String fieldMsg = ((EditText) activity.findViewById(fieldId)).getText()
				.toString();
		ValidationMessge validation = new ValidationMessge(fieldMessageId,
				activity);
		// A blank optional field skips every rule, so an empty email on the register form passes
		// even though the email pattern would reject it.
		if (fieldMsg.trim().equals(EMPTY_STRING) && canBeEmpty) {
			validation.clear();
			return true;
		}

		for (ValidationRuleDetails details : validationRuleDetails) {
			// A result of 0 means the rule passed; any other value is the string resource to
			// display.
			int msgId = details.validate(fieldMsg);
			if (msgId != 0) {
				validation.show(msgId);
				return false;
			}
		}
		validation.clear();
		return true;
	}
}
