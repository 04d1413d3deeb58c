/*
 * Passes only when the whole value, not just part of it, matches Android's email-address pattern.
 */
package in.co.lanvelio.validator.core;

import android.util.Patterns;

public class EmailValidatorCriteria implements ValidationCriteria {

	@Override
	public boolean validate(String value) {
		return Patterns.EMAIL_ADDRESS.matcher(value).matches();
	}

}
