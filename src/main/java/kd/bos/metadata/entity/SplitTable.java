package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A split table of an entity: the entity's table name plus "_" and the suffix, holding the
 * columns of the fields whose table group is the suffix.
 */
public class SplitTable {

	/**
	 * Unique within an entity, e.g. table T_A with suffix X gives T_A_X.
	 */
	private String suffix;

	@SimplePropertyAttribute(name = "Suffix", isPrimaryKey = true)
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
