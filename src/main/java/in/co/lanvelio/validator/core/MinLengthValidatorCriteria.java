package in.co.lanvelio.validator.core;

public class MinLengthValidatorCriteria implements ValidationCriteria {

	private int minLength;

	public MinLengthValidatorCriteria(int minLength) {
		this.minLength = minLength;
	}

	@Override
	public boolean validate(String value) {
		// Surrounding whitespace is not counted, and a null value throws.
		return value.trim().length() >= minLength;
	}
}
