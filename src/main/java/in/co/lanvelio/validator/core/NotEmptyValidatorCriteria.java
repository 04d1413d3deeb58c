/*
 * Passes when a character remains after trimming, so a value of only spaces fails.
 */
package in.co.lanvelio.validator.core;

public class NotEmptyValidatorCriteria implements ValidationCriteria {

	private static final String EMPTY_STRING = "";

	@Override
	public boolean validate(String value) {
		return !value.trim().equals(EMPTY_STRING);
	}
}
