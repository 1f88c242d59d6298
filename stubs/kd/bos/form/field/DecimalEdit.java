// Small stand-in for the platform's kd.bos.form.field.DecimalEdit, written from this module's calls.
package kd.bos.form.field;

/**
 * The editor of a decimal field; summary is the grid column's summary kind (0 none).
 */
public class DecimalEdit extends FieldEdit {

	private int summary;

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}
}
