/*
 * Declares the checks for the account-creation form: a name that must not be blank, a phone number
 * that must be non-blank and at least ten long, and an email that must match the email pattern but
 * may be left blank. The base Validator runs these rules on the device. Its map ties error keys in
 * a server reply to the same message views.
 */
package in.co.lanvelio.validator.app_specific;

import android.app.Activity;

import in.co.lanvelio.R;
import in.co.lanvelio.validator.core.EmailValidatorCriteria;
import in.co.lanvelio.validator.core.MinLengthValidatorCriteria;
import in.co.lanvelio.validator.core.NotEmptyValidatorCriteria;
import in.co.lanvelio.validator.core.ValidationField;
import in.co.lanvelio.validator.core.ValidationRuleDetails;
import in.co.lanvelio.validator.core.Validator;

import java.util.HashMap;
import java.util.Map;

public class RegisterValidator extends Validator {
	/**
	 * Used as the bound of the second phone rule, so changing it changes only the length check,
	 * not the not-empty check.
	 */
	public static final int MIN_LENGTH_FOR_PHONE_NUMBER = 10;
	public RegisterValidator(Activity activity) {
		super(activity);
	}

	@Override
	protected ValidationField[] getValidationFields() {
		// Within a field, rules run in array order and stop at the first failure, so a blank phone
		// shows only the not-empty message. The trailing true on the email field makes a blank
		// email pass without running the pattern check.
		return new ValidationField[] {
				new ValidationField(R.id.activity_create_account_name,
						R.id.activity_create_account_name_vmsg,
						new ValidationRuleDetails[] {
								new ValidationRuleDetails(
										new NotEmptyValidatorCriteria(),
										R.string.register_name_not_empty) }),
				new ValidationField(
						R.id.activity_create_account_phone_number,
						R.id.activity_create_account_phone_vmsg,
						new ValidationRuleDetails[] {
								new ValidationRuleDetails(
										new NotEmptyValidatorCriteria(),
										R.string.register_phone_not_empty),
								new ValidationRuleDetails(
										new MinLengthValidatorCriteria(MIN_LENGTH_FOR_PHONE_NUMBER),
										R.string.register_phone_min_length) }),
				new ValidationField(R.id.activity_create_account_email_id,
						R.id.activity_create_account_email_id_vmsg,
						new ValidationRuleDetails[] { new ValidationRuleDetails(
								new EmailValidatorCriteria(),
								R.string.register_email_invalid) }, true) };
	}

	@Override
	protected Map<String, Integer> getValidationFieldsMap() {
		// Keys must match the names used under the reply's error object; a key missing here is
		// only logged and its message is dropped.
		Map<String, Integer> ret = new HashMap<String, Integer>();
		ret.put("name", R.id.activity_create_account_name_vmsg);
		ret.put("phone", R.id.activity_create_account_phone_vmsg);
		ret.put("email", R.id.activity_create_account_email_id_vmsg);
		return ret;
	}

}
