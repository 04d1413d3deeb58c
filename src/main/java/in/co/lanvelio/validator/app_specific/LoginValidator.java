/*
 * Lists the login form checks: the phone must be non-empty and at least 10 long, and the password
 * must be non-empty. The map keys both message views.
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

public class LoginValidator extends Validator
{
	/**
	 * DeliveryAddressValidator also reads this for its phone rule.
	 */
	public static final int	MIN_LENGTH_FOR_PHONE_NUMBER	= 10;

	public LoginValidator(Activity activity)
	{
		super(activity);
	}

	@Override
	protected ValidationField[] getValidationFields()
	{
		// The phone rules are listed with the empty check first, then length; the password has no
		// length rule.
		return new ValidationField[] { new ValidationField(
				R.id.phone_number,
				R.id.phone_number_vmsg,
				new ValidationRuleDetails[]
				{
						new ValidationRuleDetails(
								new NotEmptyValidatorCriteria(),
								R.string.v_login_phone_not_empty),
						new ValidationRuleDetails(
								new MinLengthValidatorCriteria(
										MIN_LENGTH_FOR_PHONE_NUMBER),
								R.string.v_login_phone_min_length)
				}),
				new ValidationField(
						R.id.password,
						R.id.password_vmsg,
						new ValidationRuleDetails[] { new ValidationRuleDetails(
								new NotEmptyValidatorCriteria(),
								R.string.v_login_password_not_empty) }) };
	}

	@Override
	protected Map<String, Integer> getValidationFieldsMap()
	{
		Map<String, Integer> ret = new HashMap<String, Integer>();

		// Keys "phone_number" and "password" map to the phone and password message views.
		ret.put("phone_number", R.id.phone_number_vmsg);
		ret.put("password", R.id.password_vmsg);

		return ret;
	}
}
