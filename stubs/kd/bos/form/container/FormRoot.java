// Small stand-in for the platform's kd.bos.form.container.FormRoot, written from this module's calls.
package kd.bos.form.container;

/**
 * The root container of a form's runtime controls; ruleCount is the number of form rules.
 */
public class FormRoot extends Container {

	private int ruleCount;

	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}
}
