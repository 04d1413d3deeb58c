/*
 * One check on a field's text; true means the text passes.
 */
package in.co.lanvelio.validator.core;

public interface ValidationCriteria {
	public boolean validate(String fieldMessage);
}
