/*
 * One property id and its extension lock type, serialized under the JSON names Id and LockType.
 */
package kd.bos.metadata.extensible;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Prop implements Serializable {

	@JsonProperty("Id")
	@SimplePropertyAttribute(isPrimaryKey = true, name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private static final long serialVersionUID = 2291843050622413656L;
	private String id;

	/**
	 * A Prop whose lock type is never set counts as lock, not defaults, so an explicit entry locks
	 * by default.
	 */
	private ExtLockTypeEnum extLockTypeEnum = ExtLockTypeEnum.lock;

	@JsonProperty("LockType")
	@SimplePropertyAttribute
	public ExtLockTypeEnum getLockType() {
		return extLockTypeEnum;
	}

	public void setLockType(ExtLockTypeEnum extLockTypeEnum) {
		this.extLockTypeEnum = extLockTypeEnum;
	}
	
}
