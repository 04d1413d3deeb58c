/*
 * Declares a single phone-number field for the password-reset form, which must be non-blank and at
 * least ten long. It also maps the server error key "phone_number" to the same message view.
 */
package in.co.lanvelio.validator.app_specific;

import android.app.Activity;

import in.co.lanvelio.R;
import in.co.lanvelio.validator.core.MinLengthValidatorCriteria;
import in.co.lanvelio.validator.core.NotEmptyValidatorCriteria;
import in.co.lanvelio.validator.core.ValidationField;
import in.co.lanvelio.validator.core.ValidationRuleDetails;
import in.co.lanvelio.validator.core.Validator;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordValidator extends Validator {

	public static final int MIN_LENGTH_FOR_PHONE_NUMBER = 10;

	public ResetPasswordValidator(Activity activity) {
		super(activity);
	}

	@Override
	protected ValidationField[] getValidationFields() {
		// The not-empty rule comes first, so a blank entry reports that message rather than the
		// length message.
		return new ValidationField[] { 
				new ValidationField(R.id.phone_number, R.id.phone_number_vmsg, 
						new ValidationRuleDetails[] { 
								new ValidationRuleDetails(new NotEmptyValidatorCriteria(),
										R.string.v_login_phone_not_empty),
								new ValidationRuleDetails(new MinLengthValidatorCriteria(MIN_LENGTH_FOR_PHONE_NUMBER),
										R.string.v_login_phone_min_length) }
				)
		};
	}

	@Override
	protected Map<String, Integer> getValidationFieldsMap() {
		Map<String, Integer> ret = new HashMap<String, Integer>();
		ret.put("phone_number", R.id.phone_number_vmsg);
		return ret;
	}
}
