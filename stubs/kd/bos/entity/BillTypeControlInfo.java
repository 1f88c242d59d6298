// Small stand-in for the platform's kd.bos.entity.BillTypeControlInfo, written from this module's calls.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One field's control settings: must-input, and for each form status ("new", "edit", "view",
 * "submit", "audit") whether the field is visible and whether it is locked.
 */
public class BillTypeControlInfo {

	private String fieldKey;
	private String fieldId;
	private String entityFieldKey;
	private boolean mustInput;
	private Map<String, Boolean> visible = new HashMap<>();
	private Map<String, Boolean> lock = new HashMap<>();

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getEntityFieldKey() {
		return entityFieldKey;
	}

	public void setEntityFieldKey(String entityFieldKey) {
		this.entityFieldKey = entityFieldKey;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public Map<String, Boolean> getVisible() {
		return visible;
	}

	public void setVisible(Map<String, Boolean> visible) {
		this.visible = visible;
	}

	public Map<String, Boolean> getLock() {
		return lock;
	}

	public void setLock(Map<String, Boolean> lock) {
		this.lock = lock;
	}

	public boolean isVisible(String status) {
		return Boolean.TRUE.equals(visible.get(status));
	}

	public boolean isLock(String status) {
		return Boolean.TRUE.equals(lock.get(status));
	}

	public void addVisible(String status, boolean value) {
		visible.put(status, value);
	}

	public void addLock(String status, boolean value) {
		lock.put(status, value);
	}
}
