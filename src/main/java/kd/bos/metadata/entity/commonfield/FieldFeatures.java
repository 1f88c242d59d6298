package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Switches of a field's behaviour in the form, such as filling several rows from one F7 pick.
 */
public class FieldFeatures {

	/**
	 * Off by default; stored under F7BatchFill in the field's Features.
	 */
	private boolean f7BatchFill;

	@SimplePropertyAttribute(name = "F7BatchFill")
	public boolean isF7BatchFill() {
		return f7BatchFill;
	}

	public void setF7BatchFill(boolean f7BatchFill) {
		this.f7BatchFill = f7BatchFill;
	}
}
