/*
 * Holds one item of a drop-down button, serialized with Id as its primary key. Key identifies the
 * item, Name is its caption, and OperationKey names the operation the item runs.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One item of a drop-down button: its key, caption and the operation it runs.
 */
public class DropdownItem {

	/**
	 * Serialization identity, separate from key, which names the item.
	 */
	private String id;
	private String key;
	private LocaleString name;
	private String operationKey;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * Names the operation run when the item is chosen.
	 */
	@SimplePropertyAttribute(name = "OperationKey")
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}
}
