package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A sub-entry: rows under each row of its parent entry, keyed by FDetailId and tied to the parent
 * row by the parent's row key.
 */
public class SubEntryEntity extends EntryEntity {

	public SubEntryEntity() {
		// Sub-entry rows are keyed by FDetailId instead of FEntryId.
		setEntryPkFieldName("FDetailId");
	}

	/**
	 * Overridden only so the declared default matches the constructor's FDetailId.
	 */
	@Override
	@SimplePropertyAttribute(name = "EntryPkFieldName")
	@DefaultValueAttribute("FDetailId")
	public String getEntryPkFieldName() {
		return super.getEntryPkFieldName();
	}
}
