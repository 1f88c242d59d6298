// Small stand-in for the platform's kd.bos.entity.filter.FilterField, written from this module's calls.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A field a filter can use: its caption, full name, owning entity, compare group and field type.
 */
public class FilterField {

	private final LocaleString caption;
	private final String fieldName;
	private final String entityKey;
	private final String compareGroupId;
	private final int fieldType;

	public FilterField(LocaleString caption, String fieldName, String entityKey, String compareGroupId, int fieldType) {
		this.caption = caption;
		this.fieldName = fieldName;
		this.entityKey = entityKey;
		this.compareGroupId = compareGroupId;
		this.fieldType = fieldType;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getCompareGroupId() {
		return compareGroupId;
	}

	public int getFieldType() {
		return fieldType;
	}
}
