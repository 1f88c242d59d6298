/*
 * Describes a multi-basedata field whose values are rows of a separate table rather than a column.
 * createDynamicProperty builds that row type: a primary key and a basedata property with its
 * ref-id property. The outer MulBasedataProp then copies the basedata's base entity and formats.
 * setDynamicProperty clears the alias, so the collection maps to no column of the entity's table.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.commonfield.IDBField;

/**
 * A field holding several basedata, one row each (FPKID, the owner's key, FBasedataId) in a table
 * of its own rather than a column of the entity's table.
 */
public class MulBasedataField extends AbstractBasedataField<MulBasedataProp> {

	private String tableName;

	@SimplePropertyAttribute(name = "TableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getCompareGroupID() {
		return "3";
	}

	@Override
	public int getFieldDBType() {
		return BasedataEntitymetaReader.getRefPkDBType(getRefBaseEntityMeta());
	}

	@Override
	public List<IDBField> getDBFields() {
		// No column in the entity's own table, so CREATE TABLE and ALTER TABLE add nothing for
		// this field.
		return Collections.emptyList();
	}

	/**
	 * A collection over the field's table: a row key and the basedata (fbasedataid, its id in
	 * FBasedataId).
	 */
	@Override
	protected MulBasedataProp createDynamicProperty() {
		DynamicObjectType rowType = new DynamicObjectType(getKey());
		// The row type maps to the field's own table, which is named by TableName.
		rowType.setAlias(tableName);
		FieldProp pk = new LongProp();
		pk.setName("pkid");
		pk.setAlias("FPKID");
		pk.setPrimaryKey(true);
		rowType.addProperty(pk);
		BasedataProp basedata = new BasedataProp();
		basedata.setName("fbasedataid");
		basedata.setAlias("FBasedataId");
		// Falls back to the field key when the field has no name.
		basedata.setDisplayName(getName() != null ? getName() : new LocaleString(getKey()));
		setBasedataProp(basedata);
		rowType.addProperty(basedata);
		// The ref-id property of each row is keyed by the FBasedataId column, not by the field
		// name.
		rowType.addProperty(BasedataEntitymetaReader.createRefIdProp(basedata, "FBasedataId", getRefBaseEntityMeta()));
		MulBasedataProp prop = new MulBasedataProp(getKey(), rowType);
		// Copied after setBasedataProp has filled basedata, so the collection reports the same
		// entity and formats as its rows.
		prop.setBaseEntityId(basedata.getBaseEntityId());
		prop.setDisplayProp(basedata.getDisplayProp());
		prop.setNumberProp(basedata.getNumberProp());
		prop.setEditSearchProp(basedata.getEditSearchProp());
		return prop;
	}

	@Override
	protected void setDynamicProperty(MulBasedataProp prop) {
		super.setDynamicProperty(prop);
		// Field.setDynamicProperty set the alias to the field name; clearing it keeps the
		// collection from mapping to a column.
		prop.setAlias(null);
		prop.setMustInput(isMustInput());
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = super.createEditor();
		setClientBasedataEditor(ctl);
		// Overrides the type Field.createEditor put, and anything setClientBasedataEditor set
		// under the same key.
		ctl.put("type", "mulbasedata");
		return ctl;
	}
}
