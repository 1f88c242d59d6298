// Small stand-in for the platform's kd.bos.entity.property.EntryProp, written from this module's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * An entry's property: the rows of the entry's type (an EntryType), stored in its table.
 */
public class EntryProp extends DynamicCollectionProperty {

	private int defaultRows;
	private boolean entryMustInput;
	private String keyFieldId;

	public EntryProp() {
	}

	public EntryProp(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}

	/**
	 * The number of rows a new object starts with.
	 */
	public int getDefaultRows() {
		return defaultRows;
	}

	public void setDefaultRows(int defaultRows) {
		this.defaultRows = defaultRows;
	}

	public boolean isEntryMustInput() {
		return entryMustInput;
	}

	public void setEntryMustInput(boolean entryMustInput) {
		this.entryMustInput = entryMustInput;
	}

	/**
	 * The id of the field whose value makes a row count as filled in.
	 */
	public String getKeyFieldId() {
		return keyFieldId;
	}

	public void setKeyFieldId(String keyFieldId) {
		this.keyFieldId = keyFieldId;
	}
}
