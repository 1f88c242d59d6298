/*
 * Holds an entry's design settings and turns them into runtime types. prepareProperties adds the
 * row key and sequence columns to the entry's data type. createDynamicProperty wraps that type in
 * an EntryProp carrying the row settings, and buildDynamicProperty then passes it to
 * setDynamicProperty for the display name. The row key's type follows the root entity's pk type,
 * so the entity metadata must be set before building.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * An entry (the rows of a bill): its own table with a row key (FEntryId), the owner's key column
 * (FkFieldName, by default the bill's key), a row sequence (FSeq), its default rows and whether a
 * row must be entered.
 */
public class EntryEntity extends Entity<EntryType, EntryProp> implements IChildElement {

	/**
	 * Subclass constructors replace this value, for example FDetailId for sub-entries and FLinkId
	 * for link tables; the annotation default matches the initial value.
	 */
	private String entryPkFieldName = "FEntryId";
	private String seqFieldName = "FSeq";
	private String fkFieldName;
	/**
	 * Copied unchanged to EntryProp in createDynamicProperty; nothing here checks the value, so
	 * zero or a negative count passes through.
	 */
	private int defaultRows = 1;
	private boolean entryMustInput;
	private String keyFieldId;
	private String selectType;

	@SimplePropertyAttribute(name = "EntryPkFieldName")
	@DefaultValueAttribute("FEntryId")
	public String getEntryPkFieldName() {
		return entryPkFieldName;
	}

	public void setEntryPkFieldName(String entryPkFieldName) {
		this.entryPkFieldName = entryPkFieldName;
	}

	@SimplePropertyAttribute(name = "SeqFieldName")
	@DefaultValueAttribute("FSeq")
	public String getSeqFieldName() {
		return seqFieldName;
	}

	public void setSeqFieldName(String seqFieldName) {
		this.seqFieldName = seqFieldName;
	}

	@SimplePropertyAttribute(name = "FkFieldName")
	public String getFkFieldName() {
		return fkFieldName;
	}

	public void setFkFieldName(String fkFieldName) {
		this.fkFieldName = fkFieldName;
	}

	@SimplePropertyAttribute(name = "DefaultRows")
	@DefaultValueAttribute("1")
	public int getDefaultRows() {
		return defaultRows;
	}

	public void setDefaultRows(int defaultRows) {
		this.defaultRows = defaultRows;
	}

	@SimplePropertyAttribute(name = "EntryMustInput")
	public boolean isEntryMustInput() {
		return entryMustInput;
	}

	public void setEntryMustInput(boolean entryMustInput) {
		this.entryMustInput = entryMustInput;
	}

	/**
	 * The id of the field whose value marks a row as entered.
	 */
	@SimplePropertyAttribute(name = "KeyFieldId")
	public String getKeyFieldId() {
		return keyFieldId;
	}

	public void setKeyFieldId(String keyFieldId) {
		this.keyFieldId = keyFieldId;
	}

	@SimplePropertyAttribute(name = "SelectType")
	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	/**
	 * True when one of the entry's fields must be filled.
	 */
	protected boolean existMustInputField() {
		// Returns at the first Field marked must-input. Items of other kinds are skipped, and an
		// entry with no items gives false.
		for (EntityItem<?> item : getItems()) {
			if (item instanceof Field && ((Field<?>) item).isMustInput()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected EntryType createDataEntityType() {
		return new EntryType();
	}

	@Override
	protected void prepareProperties(EntryType dt) {
		// The row key is named id: a string column for root pk type 0, otherwise a long, so entry
		// keys match the root's key type. This needs entityMetadata set, with a root entity.
		dt.addProperty(MainEntity.createPkProperty(entityMetadata.getRootEntity().getPkType(), "id", entryPkFieldName));
		// The row order column, exposed as seq and stored under seqFieldName, which is FSeq unless
		// changed.
		IntegerProp seq = new IntegerProp();
		seq.setName("seq");
		seq.setAlias(seqFieldName);
		dt.addProperty(seq);
	}

	@Override
	protected EntryProp createDynamicProperty() {
		// buildDataEntityType gives the entry's type, including the key and seq properties added
		// above. The row settings are copied here, before setDynamicProperty runs.
		EntryProp prop = new EntryProp(getKey(), buildDataEntityType());
		prop.setDefaultRows(defaultRows);
		prop.setEntryMustInput(entryMustInput);
		prop.setKeyFieldId(keyFieldId);
		return prop;
	}

	@Override
	protected void setDynamicProperty(EntryProp prop) {
		// Called by buildDynamicProperty after createDynamicProperty, which here never returns
		// null, so this step always runs.
		prop.setDisplayName(getName());
	}
}
