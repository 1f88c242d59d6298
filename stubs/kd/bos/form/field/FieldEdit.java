// Small stand-in for the platform's kd.bos.form.field.FieldEdit, written from this module's calls.
package kd.bos.form.field;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

/**
 * The editor of a field: the field it edits (fieldKey), the entry holding that field (entryKey),
 * and the property when the caller gives one. The property is not written to JSON: at runtime
 * it is the property named fieldKey of the form's entity type.
 */
public class FieldEdit extends Control {

	private String fieldKey;
	private String entryKey;
	private IDataEntityProperty property;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getEntryKey() {
		return entryKey;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	@JsonIgnore
	public IDataEntityProperty getProperty() {
		return property;
	}

	public void setProperty(IDataEntityProperty property) {
		this.property = property;
	}
}
