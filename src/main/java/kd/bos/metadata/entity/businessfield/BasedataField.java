/*
 * Describes a single-basedata field: its column holds the referenced row's primary key, typed like
 * that entity's key. setDynamicProperty builds a BasedataProp and hangs the ref-id property off
 * it. createEditor and createServerEditor turn the same settings into the client control and the
 * server editor. The view-detail switch only adds a flag to the client control.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;

/**
 * A field holding a basedata (by id in its column, the ref-id property "<key>_id"), showing its
 * display property; a flex form gives the basedata by number instead of id.
 */
public class BasedataField extends AbstractBasedataField<BasedataProp> {

	private String baseEntityNumber;
	private boolean viewDetail;

	@SimplePropertyAttribute(name = "BaseEntityNumber")
	public String getBaseEntityNumber() {
		return baseEntityNumber;
	}

	public void setBaseEntityNumber(String baseEntityNumber) {
		this.baseEntityNumber = baseEntityNumber;
	}

	/**
	 * Whether the editor offers a button showing the basedata's details.
	 */
	@SimplePropertyAttribute(name = "ViewDetail")
	public boolean isViewDetail() {
		return viewDetail;
	}

	public void setViewDetail(boolean viewDetail) {
		this.viewDetail = viewDetail;
	}

	@Override
	public String getCompareGroupID() {
		return "3";
	}

	@Override
	public int getFieldDBType() {
		// The column's java.sql.Types code follows the referenced entity's primary key, so the
		// column type changes if that entity's key type changes.
		return BasedataEntitymetaReader.getRefPkDBType(getRefBaseEntityMeta());
	}

	@Override
	protected int getDBLength() {
		// Only used where Field.getColumnType falls to a VARCHAR or NVARCHAR branch, giving a
		// width of 36.
		return 36;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		return new BasedataProp();
	}

	@Override
	protected void setDynamicProperty(BasedataProp prop) {
		super.setDynamicProperty(prop);
		// Sets must-input and the compare group on prop directly, so they apply whether or not
		// Field.setDynamicProperty's FieldProp branch matched.
		prop.setMustInput(isMustInput());
		prop.setCompareGroupID(getCompareGroupID());
		setBasedataProp(prop);
		// Runs last, once prop carries its basedata settings, and keys the ref-id property by the
		// column name.
		prop.setRefIdProp(BasedataEntitymetaReader.createRefIdProp(prop, getFieldName(), getRefBaseEntityMeta()));
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = super.createEditor();
		setClientBasedataEditor(ctl);
		// The flag is put only when true; otherwise the key is absent from the control.
		if (viewDetail) {
			ctl.put("vtb", true);
		}
		return ctl;
	}

	@Override
	protected FieldEdit createServerEditor() {
		BasedataEdit edit = new BasedataEdit();
		setServerBasedataEditor(edit);
		return edit;
	}

	@Override
	public List<Map<String, Object>> createRefTreeNodes(boolean isAllNode, int level) {
		return createRefBasedataTreeNodes(isAllNode, level);
	}
}
