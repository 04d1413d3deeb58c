/*
 * Lists the add-user form checks. The name must be non-empty. The phone must be non-empty and then
 * at least 10 long, with a separate message for each failure. The email is checked by
 * EmailValidatorCriteria and takes the true argument. The map gives each of the three message
 * views a string key.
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

public class AddUserValidator extends Validator
{
	/**
	 * This length of 10 applies only to the phone field here.
	 */
	public static final int	MIN_LENGTH_FOR_PHONE_NUMBER	= 10;

	public AddUserValidator(Activity activity)
	{
		super(activity);
	}

	@Override
	protected ValidationField[] getValidationFields()
	{
		// Within the phone field, the non-empty rule is listed before the minimum-length rule.
		return new ValidationField[]
		{
				new ValidationField(
						R.id.add_user_act_name,
						R.id.add_user_act_name_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.add_user_name_not_empty)
						}),
				new ValidationField(
						R.id.add_user_act_phone_no,
						R.id.add_user_act_phone_no_vmsg,
						new ValidationRuleDetails[]
						{
								new ValidationRuleDetails(
										new NotEmptyValidatorCriteria(),
										R.string.add_user_phone_not_empty),
								new ValidationRuleDetails(
										new MinLengthValidatorCriteria(
												MIN_LENGTH_FOR_PHONE_NUMBER),
										R.string.add_user_phone_min_length)
						}),
				new ValidationField(
						R.id.add_user_act_email_id,
						R.id.add_user_act_email_id_vmsg,
						new ValidationRuleDetails[]
						{
                            new ValidationRuleDetails(
                                    new EmailValidatorCriteria(),
                                    R.string.add_user_email_invalid)
                        },
                        true)};

	}

	@Override
	protected Map<String, Integer> getValidationFieldsMap()
	{
		Map<String, Integer> ret = new HashMap<String, Integer>();

		// Keys "user_name", "phone" and "email" map to the name, phone and email message views in
		// that order.
		ret.put("user_name", R.id.add_user_act_name_vmsg);
		ret.put("phone", R.id.add_user_act_phone_no_vmsg);
		ret.put("email", R.id.add_user_act_email_id_vmsg);
		
		return ret;
	}
}
