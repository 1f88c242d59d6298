// Small stand-in for the platform's kd.bos.form.field.FlexEdit, written from this module's calls.
package kd.bos.form.field;

/**
 * The editor of a flex (auxiliary property) field; needSplit shows its values split in columns.
 */
public class FlexEdit extends FieldEdit {

	private boolean needSplit;

	public boolean isNeedSplit() {
		return needSplit;
	}

	public void setNeedSplit(boolean needSplit) {
		this.needSplit = needSplit;
	}
}
