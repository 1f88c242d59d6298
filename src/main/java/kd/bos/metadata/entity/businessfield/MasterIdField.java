package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The field holding the id of a row's master: the entity's own row (type 1) or a row of the base
 * entity (type 2), which then is the entity's master entity.
 */
public class MasterIdField extends BasedataField {

	/**
	 * Keep this initializer equal to the DefaultValueAttribute below, so new instances start at
	 * the declared default.
	 */
	private int masterIdType = 1;

	@SimplePropertyAttribute(name = "MasterIdType")
	@DefaultValueAttribute("1")
	public int getMasterIdType() {
		return masterIdType;
	}

	public void setMasterIdType(int masterIdType) {
		this.masterIdType = masterIdType;
	}
}
