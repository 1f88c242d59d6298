/*
 * Extends the bill entity so that its runtime type is a BasedataEntityType. prepareProperties
 * records on that type the keys of the number and name fields, found by id in the owning metadata.
 * createNameVersionEntryEntity builds, on demand, an entry with two fields for the name history,
 * wired to this entity's id, table and metadata.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;

/**
 * The root entity of a basedata: a bill with a number and a name field, and optionally a history
 * of its names (name versions).
 */
public class BaseEntity extends BillEntity {

	/**
	 * These are ids, not keys, of fields in entityMetadata, and prepareProperties turns them into
	 * keys.
	 */
	private String numberFieldId;
	private String nameFieldId;
	private boolean enableNameVersion;

	@SimplePropertyAttribute(name = "NumberFieldId")
	public String getNumberFieldId() {
		return numberFieldId;
	}

	public void setNumberFieldId(String numberFieldId) {
		this.numberFieldId = numberFieldId;
	}

	@SimplePropertyAttribute(name = "NameFieldId")
	public String getNameFieldId() {
		return nameFieldId;
	}

	public void setNameFieldId(String nameFieldId) {
		this.nameFieldId = nameFieldId;
	}

	@SimplePropertyAttribute(name = "EnableNameVersion")
	public boolean isEnableNameVersion() {
		return enableNameVersion;
	}

	public void setEnableNameVersion(boolean enableNameVersion) {
		this.enableNameVersion = enableNameVersion;
	}

	@Override
	protected MainEntityType createDataEntityType() {
		return new BasedataEntityType();
	}

	@Override
	protected void prepareProperties(MainEntityType dt) {
		// The bill's properties go first. The cast below holds when dt comes from
		// createDataEntityType, as it does in buildDataEntityType.
		super.prepareProperties(dt);
		BasedataEntityType bdt = (BasedataEntityType) dt;
		// With no metadata attached, nothing is looked up and neither property is set.
		Field<?> number = entityMetadata == null ? null : entityMetadata.getFieldById(numberFieldId);
		Field<?> name = entityMetadata == null ? null : entityMetadata.getFieldById(nameFieldId);
		// A null lookup result leaves the matching property on the type unset instead of failing.
		if (number != null) {
			bdt.setNumberProperty(number.getKey());
		}
		if (name != null) {
			bdt.setNameProperty(name.getKey());
		}
	}

	/**
	 * The entry keeping the basedata's names with the date each took effect, in the table plus
	 * "_NV"; null when the basedata has no table.
	 */
	public NameVersionEntryEntity createNameVersionEntryEntity() {
		// A null or whitespace-only table name gives no entry, because the entry's table is
		// derived from it.
		if (getTableName() == null || getTableName().trim().isEmpty()) {
			return null;
		}
		NameVersionEntryEntity entry = new NameVersionEntryEntity();
		// Example: entity id "abc", key "bd" and table "T_BD" give entry id "abc_nv", key
		// "bd_nameversion", table "T_BD_NV" and field ids "abc_nv_name" and "abc_nv_effectdate".
		entry.setId(getId() + "_nv");
		entry.setKey(getKey() + "_nameversion");
		entry.setParentId(getId());
		entry.setTableName(getTableName() + "_NV");
		entry.setEntityMetadata(entityMetadata);
		TextField name = new TextField();
		name.setKey("name");
		name.setFieldName("FName");
		name.setMaxLength(255);
		DateTimeField date = new DateTimeField();
		date.setKey("effectdate");
		date.setFieldName("FEffectDate");
		// Each call builds new entry and field objects, and nothing is stored on this entity.
		for (Field<?> fld : new Field<?>[] { name, date }) {
			fld.setId(entry.getId() + "_" + fld.getKey());
			fld.setParentId(entry.getId());
			fld.setEntityMetadata(entityMetadata);
			entry.getItems().add(fld);
		}
		return entry;
	}
}
