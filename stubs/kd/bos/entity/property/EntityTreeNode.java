// Small stand-in for the platform's kd.bos.entity.property.EntityTreeNode, written from this module's calls.
package kd.bos.entity.property;

/**
 * The node of a reference field in a field tree, under which the referenced entity's properties
 * are listed (see MainEntityType.createEntityTreeNodes).
 */
public class EntityTreeNode {

	private final String key;
	private final String name;
	private final boolean entry;
	private final boolean refField;
	private final BasedataTypeEnum basedataType;
	private final int level;
	private final String baseEntityId;
	private boolean fieldPropAliasEmpty;

	/**
	 * @param entry the field is on an entry
	 * @param refField the field refers to another entity
	 */
	public EntityTreeNode(String key, String name, boolean entry, boolean refField, BasedataTypeEnum basedataType, int level,
			String baseEntityId) {
		this.key = key;
		this.name = name;
		this.entry = entry;
		this.refField = refField;
		this.basedataType = basedataType;
		this.level = level;
		this.baseEntityId = baseEntityId;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean isEntry() {
		return entry;
	}

	public boolean isRefField() {
		return refField;
	}

	public BasedataTypeEnum getBasedataType() {
		return basedataType;
	}

	public int getLevel() {
		return level;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	/**
	 * True when the field itself has no column.
	 */
	public boolean isFieldPropAliasEmpty() {
		return fieldPropAliasEmpty;
	}

	public void setFieldPropAliasEmpty(boolean fieldPropAliasEmpty) {
		this.fieldPropAliasEmpty = fieldPropAliasEmpty;
	}
}
