package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.FlexProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;

/**
 * A flex (auxiliary property) field: the id of a combination of values of its flex type, whose
 * offered values depend on another field (the control field).
 */
public class FlexField extends Field<FlexProp> {

	private int flexTypeId;
	private String refBaseFieldId;
	private String controlFieldId;

	@SimplePropertyAttribute(name = "FlexTypeId")
	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	/**
	 * The id of the entity the flex data belongs to.
	 */
	@SimplePropertyAttribute(name = "RefBaseFieldId")
	public String getRefBaseFieldId() {
		return refBaseFieldId;
	}

	public void setRefBaseFieldId(String refBaseFieldId) {
		this.refBaseFieldId = refBaseFieldId;
	}

	@SimplePropertyAttribute(name = "ControlFieldId")
	public String getControlFieldId() {
		return controlFieldId;
	}

	public void setControlFieldId(String controlFieldId) {
		this.controlFieldId = controlFieldId;
	}

	public Field<?> getControlField() {
		// Null when the field is not attached to entity metadata or no field has the id.
		return entityMetadata == null ? null : entityMetadata.getFieldById(controlFieldId);
	}

	@Override
	public int getFieldDBType() {
		// -5 is java.sql.Types.BIGINT, so the column is "BIGINT DEFAULT(0) NOT NULL".
		return -5;
	}

	@Override
	protected FlexProp createDynamicProperty() {
		FlexProp prop = new FlexProp();
		// Copied when the property is built, so a later setFlexTypeId leaves an already built prop
		// unchanged; 0 when never set.
		prop.setFlexTypeId(flexTypeId);
		return prop;
	}

	@Override
	protected String getEditorType() {
		return "flex";
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new FlexEdit();
	}
}
