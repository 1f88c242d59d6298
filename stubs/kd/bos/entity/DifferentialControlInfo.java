// Small stand-in for the platform's kd.bos.entity.DifferentialControlInfo, written from this module's calls.
package kd.bos.entity;

/**
 * The settings of a field in a bill type where they differ from its layout, with the bill type's
 * default value of the field.
 */
public class DifferentialControlInfo extends BillTypeControlInfo {

	private String defaultValue;

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
