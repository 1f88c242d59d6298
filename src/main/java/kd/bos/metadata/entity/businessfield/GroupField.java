package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A basedata field naming the group of the entity's rows; the group entity's rows may be kept in
 * a group table of their own.
 */
public class GroupField extends BasedataField {

	private String groupTableName;

	/**
	 * Serialized as GroupTableName; nothing in this class reads it, and it is null until set.
	 */
	@SimplePropertyAttribute(name = "GroupTableName")
	public String getGroupTableName() {
		return groupTableName;
	}

	public void setGroupTableName(String groupTableName) {
		this.groupTableName = groupTableName;
	}
}
