/*
 * Holds the settings for an entity field tree: whether only the bill head is used, whether
 * basedata reference properties are included, and whether keys are output and shown with the text.
 * Every flag except onlyBillHead defaults to true.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.metadata.entity.businessfield.BasedataPropField;

public class EntityFieldTreeBuildOption extends PropTreeBuildOption {

	private boolean onlyBillHead;
	private boolean includeBDRefProp = true;
	private boolean outKey = true;
	private boolean outTextWithKey = true;

	public EntityFieldTreeBuildOption() {
		// Each new option starts with BasedataPropField excluded through addInvalidClassTypes.
		addInvalidClassTypes(BasedataPropField.class);
	}

	public boolean isOnlyBillHead() {
		return onlyBillHead;
	}

	public void setOnlyBillHead(boolean onlyBillHead) {
		this.onlyBillHead = onlyBillHead;
	}

	@Override
	public boolean isIncludeBDRefProp() {
		return includeBDRefProp;
	}

	@Override
	public void setIncludeBDRefProp(boolean includeBDRefProp) {
		this.includeBDRefProp = includeBDRefProp;
	}

	public boolean isOutKey() {
		return outKey;
	}

	public void setOutKey(boolean outKey) {
		this.outKey = outKey;
	}

	public boolean isOutTextWithKey() {
		return outTextWithKey;
	}

	public void setOutTextWithKey(boolean outTextWithKey) {
		this.outTextWithKey = outTextWithKey;
	}

}
