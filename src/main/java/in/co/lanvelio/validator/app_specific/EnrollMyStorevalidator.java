/*
 * Lists the enroll-store form checks. The store name and both address lines must be non-empty, and
 * the store and user phones must both be non-empty and at least 10 long. The shared fields use the
 * same view ids as AddNewStoreValidator. Unlike that class, this one adds the second address line
 * and gives the store phone an emptiness rule without the true argument. The map keys only the two
 * phone message views.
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

public class EnrollMyStorevalidator extends Validator
{
	/**
	 * The class's own copy of 10, applied to both phone fields.
	 */
	public static final int	MIN_LENGTH_FOR_PHONE_NUMBER	= 10;

	public EnrollMyStorevalidator(Activity activity)
	{
		super(activity);
	}

	@Override
	protected ValidationField[] getValidationFields()
	{
		// Each phone lists the non-empty rule before the length rule, with a separate message
		// string for each.
		return new ValidationField[]
		{
				new ValidationField(
						R.id.activity_add_new_store,
						R.id.activity_add_new_store_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.v_store_name_not_empty)
						}),
				new ValidationField(
						R.id.activity_add_new_stor_address1,
						R.id.activity_add_new_stor_address1_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.v_location_not_empty)
						}),
				new ValidationField(
						R.id.activity_add_new_stor_address2,
						R.id.activity_add_new_stor_address2_vmsg,
						new ValidationRuleDetails[]
						{
							new ValidationRuleDetails(
									new NotEmptyValidatorCriteria(),
									R.string.v_address_not_empty)
						}),
				new ValidationField(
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
						R.id.phone_number1,
						R.id.user_phone_number_vmsg,
						new ValidationRuleDetails[]
						{
								new ValidationRuleDetails(
										new NotEmptyValidatorCriteria(),
										R.string.v_login_phone_not_empty),
								new ValidationRuleDetails(
										new MinLengthValidatorCriteria(
												MIN_LENGTH_FOR_PHONE_NUMBER),
										R.string.v_login_phone_min_length)
						})
		};

	}

	@Override
	protected Map<String, Integer> getValidationFieldsMap()
	{
		// The store name and both address lines have no key here. The two keys and their message
		// views are identical to AddNewStoreValidator's map.
		Map<String, Integer> ret = new HashMap<String, Integer>();

		ret.put("store_phone_number", R.id.phone_number_vmsg);
		ret.put("user_phone_number", R.id.user_phone_number_vmsg);
		return ret;
	}
}
