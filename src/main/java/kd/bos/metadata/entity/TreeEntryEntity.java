package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldProp;

/**
 * An entry whose rows form a tree: each row holds its parent row's key (pid, in FParentId), and
 * knows whether it groups other rows (isGroupNode, not stored).
 */
public class TreeEntryEntity extends EntryEntity implements ITreeEntryEntity {

	private String entryParentPkFieldName = "FParentId";

	@Override
	@SimplePropertyAttribute(name = "EntryParentPkFieldName")
	@DefaultValueAttribute("FParentId")
	public String getEntryParentPkFieldName() {
		return entryParentPkFieldName;
	}

	public void setEntryParentPkFieldName(String entryParentPkFieldName) {
		this.entryParentPkFieldName = entryParentPkFieldName;
	}

	@Override
	protected void prepareProperties(EntryType dt) {
		// Runs first, so id and seq come before pid.
		super.prepareProperties(dt);
		// The parent id takes the root's pk type, so it matches the type of the row ids it refers
		// to.
		FieldProp pid = MainEntity.createPkProperty(entityMetadata.getRootEntity().getPkType(), "pid", entryParentPkFieldName);
		// createPkProperty marks it as a key; cleared so that "id" stays the only key.
		pid.setPrimaryKey(false);
		pid.setSysField(true);
		dt.addProperty(pid);
		FieldProp group = new BooleanProp();
		group.setName("isGroupNode");
		// Has no column: its value is never read from or written to the table.
		group.setDbIgnore(true);
		dt.addProperty(group);
	}
}
