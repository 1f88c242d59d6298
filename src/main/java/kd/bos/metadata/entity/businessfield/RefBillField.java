/*
 * Describes a field that references one bill, stored as that bill's primary key in the field's
 * column. Its flow mirrors a basedata field: setDynamicProperty fills a RefBillProp, then adds its
 * ref-id property. The client and server editors get the bill settings through
 * setClientRefBillEditor and setServerRefBillEditor.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;

import kd.bos.entity.property.RefBillProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.RefBillEdit;

/**
 * A field holding a bill (by id in its column, the ref-id property "<key>_id"), showing its
 * display property.
 */
public class RefBillField extends AbstractRefBillField<RefBillProp> {

	@Override
	public String getCompareGroupID() {
		return "3";
	}

	@Override
	public int getFieldDBType() {
		// The java.sql.Types code follows the referenced bill entity's primary key type.
		return BasedataEntitymetaReader.getRefPkDBType(getRefBillEntityMeta());
	}

	@Override
	protected int getDBLength() {
		// Width used only if that type falls to Field.getColumnType's VARCHAR or NVARCHAR branch.
		return 36;
	}

	@Override
	protected RefBillProp createDynamicProperty() {
		return new RefBillProp();
	}

	@Override
	protected void setDynamicProperty(RefBillProp prop) {
		super.setDynamicProperty(prop);
		prop.setMustInput(isMustInput());
		prop.setCompareGroupID(getCompareGroupID());
		setRefBillProp(prop);
		// Ref-id property built last, from the fully set prop, keyed by the column name.
		prop.setRefIdProp(BasedataEntitymetaReader.createRefIdProp(prop, getFieldName(), getRefBillEntityMeta()));
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = super.createEditor();
		setClientRefBillEditor(ctl);
		return ctl;
	}

	@Override
	protected FieldEdit createServerEditor() {
		RefBillEdit edit = new RefBillEdit();
		setServerRefBillEditor(edit);
		return edit;
	}

	@Override
	public List<Map<String, Object>> createRefTreeNodes(boolean isAllNode, int level) {
		return createRefBillTreeNodes(isAllNode, level);
	}
}
