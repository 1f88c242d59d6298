// Small stand-in for the platform's kd.bos.form.field.BasedataFlexEdit, written from this module's calls.
package kd.bos.form.field;

/**
 * The basedata editor of a flex property; basedataValueCondition limits the values offered.
 */
public class BasedataFlexEdit extends BasedataEdit {

	private String basedataValueCondition;

	public String getBasedataValueCondition() {
		return basedataValueCondition;
	}

	public void setBasedataValueCondition(String basedataValueCondition) {
		this.basedataValueCondition = basedataValueCondition;
	}
}
