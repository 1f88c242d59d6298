// Small stand-in for the platform's kd.bos.entity.property.MulBasedataProp, written from this module's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A multi-select basedata field's property: rows of the item type (stored in its table), each
 * holding one referenced object in a BasedataProp.
 */
public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {

	private String baseEntityId;
	private String displayProp = "name";
	private String numberProp = "number";
	private String editSearchProp = "number";
	private boolean mustInput;
	private boolean sysField;

	public MulBasedataProp() {
	}

	public MulBasedataProp(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public String getNumberProp() {
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@Override
	public boolean isSysField() {
		return sysField;
	}

	public void setSysField(boolean sysField) {
		this.sysField = sysField;
	}
}
