/*
 * Builds a text field that shows one property of the basedata held by another field of the same
 * entity. The other field is stored by id, and the editor resolves it to its key.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.VarcharProp;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * A field showing a property (RefDisplayProp) of the basedata held by another field of the entity.
 */
public class BasedataPropField extends Field<VarcharProp> {

	private String refBaseFieldId;
	private String refDisplayProp;

	@SimplePropertyAttribute(name = "RefBaseFieldId")
	public String getRefBaseFieldId() {
		return refBaseFieldId;
	}

	public void setRefBaseFieldId(String refBaseFieldId) {
		this.refBaseFieldId = refBaseFieldId;
	}

	@SimplePropertyAttribute(name = "RefDisplayProp")
	public String getRefDisplayProp() {
		return refDisplayProp;
	}

	public void setRefDisplayProp(String refDisplayProp) {
		this.refDisplayProp = refDisplayProp;
	}

	@Override
	protected VarcharProp createDynamicProperty() {
		return new VarcharProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = super.createEditor();
		// Without entity metadata, or with an id no field matches, the editor stays a plain one
		// with neither refField nor refProp.
		Field<?> base = entityMetadata == null ? null : entityMetadata.getFieldById(refBaseFieldId);
		if (base != null) {
			ctl.put("refField", base.getKey());
			ctl.put("refProp", refDisplayProp);
		}
		return ctl;
	}
}
