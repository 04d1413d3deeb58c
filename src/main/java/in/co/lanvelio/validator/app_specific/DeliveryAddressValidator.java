/*
 * Lists the delivery-address form checks for name, two address lines and phone. The phone must be
 * non-empty and at least LoginValidator's length of 10. Only the second address line carries the
 * true argument. The map gives each of the four message views a string key.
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

public class DeliveryAddressValidator extends Validator
{
	public DeliveryAddressValidator(Activity activity)
	{
		super(activity);
	}

	/**
	 * The phone rule reuses LoginValidator.MIN_LENGTH_FOR_PHONE_NUMBER, so changing that constant
	 * changes this form's phone rule too.
	 */
	@Override
	protected ValidationField[] getValidationFields()
	{
		// Name and address lines need only to be non-empty.
		return new ValidationField[]
		{
				new ValidationField(
						R.id.name,
						R.id.name_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.send_order_name_not_empty)
						}),
				new ValidationField(
						R.id.address1,
						R.id.address1_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.send_order_door_no_address_not_empty)
						}),
				new ValidationField(
						R.id.address2,
						R.id.address2_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.send_order_street_landmark_not_empty)
						},
						true),
				new ValidationField(
						R.id.phone,
						R.id.phone_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.v_login_mobile_not_empty),
							new ValidationRuleDetails(
									new MinLengthValidatorCriteria(LoginValidator.MIN_LENGTH_FOR_PHONE_NUMBER),
									R.string.v_login_mobile_min_length)
						})};
	}

	@Override
	protected Map<String, Integer> getValidationFieldsMap()
	{
		// Keys "full_name", "address1", "address2" and "mobile" map to the name, both address and
		// phone message views.
		Map<String, Integer> ret = new HashMap<String, Integer>();

		ret.put("full_name", R.id.name_vmsg);
		ret.put("address1", R.id.address1_vmsg);
		ret.put("address2", R.id.address2_vmsg);
		ret.put("mobile", R.id.phone_vmsg);
		
		return ret;
	}
}
