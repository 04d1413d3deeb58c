/*
 * Pairs one check with the string resource shown when it fails. validate returns that resource id,
 * or 0 when the check passes.
 */
package in.co.lanvelio.validator.core;

public class ValidationRuleDetails {
	int messageId;
	ValidationCriteria validationCriteria;

	public ValidationRuleDetails(ValidationCriteria validationCriteria,
			int messageId) {
		this.validationCriteria = validationCriteria;
		this.messageId = messageId;
	}

	public int validate(String fieldMsg) {
		if (!validationCriteria.validate(fieldMsg)) {
			return messageId;
		}

		return 0;
	}
}
