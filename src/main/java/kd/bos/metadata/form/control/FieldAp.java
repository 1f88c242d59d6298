package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.Tips;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/**
 * A control showing a field of the form's entity (FieldId; the field itself is bound by
 * FormMetadata.bindEntityMetadata). Its editor, on the client and at runtime, is made by the field.
 */
public class FieldAp extends ControlAp<FieldEdit> {

	/**
	 * Id of the bound field. resetEntityItemId remaps it when entity item ids are renumbered.
	 */
	private String fieldId;
	/**
	 * Null until bound. While null, the client editor is an empty map and the runtime editor is a
	 * plain FieldEdit.
	 */
	private Field<?> field;
	/**
	 * True by default, so only a false value is sent, as "qan".
	 */
	private boolean quickAddNew = true;
	private boolean fireUpdEvt;
	private boolean hyperlink;
	private Tips ctlTips;

	@SimplePropertyAttribute(name = "FieldId")
	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public Field<?> getField() {
		return field;
	}

	public void setField(Field<?> field) {
		this.field = field;
	}

	@SimplePropertyAttribute(name = "QuickAddNew")
	@DefaultValueAttribute("true")
	public boolean isQuickAddNew() {
		return quickAddNew;
	}

	public void setQuickAddNew(boolean quickAddNew) {
		this.quickAddNew = quickAddNew;
	}

	/**
	 * Whether a change of the value is sent to the server at once.
	 */
	@SimplePropertyAttribute(name = "FireUpdEvt")
	public boolean isFireUpdEvt() {
		return fireUpdEvt;
	}

	public void setFireUpdEvt(boolean fireUpdEvt) {
		this.fireUpdEvt = fireUpdEvt;
	}

	@SimplePropertyAttribute(name = "Hyperlink")
	public boolean isHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(boolean hyperlink) {
		this.hyperlink = hyperlink;
	}

	@ComplexPropertyAttribute(name = "CtlTips")
	public Tips getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	/**
	 * The key of the field whose value decides this field's content (the basedata field of a flex
	 * field), or null.
	 */
	public String getControlFieldKey() {
		// Only a flex field has a control field. Any other field, an unbound control, or a flex
		// field without one gives null.
		if (field instanceof FlexField) {
			Field<?> ctlField = ((FlexField) field).getControlField();
			return ctlField == null ? null : ctlField.getKey();
		}
		return null;
	}

	/**
	 * The field's editor for the client.
	 */
	public Map<String, Object> createEditor() {
		// Without a field the editor is a new empty map, which holds at most "qan".
		Map<String, Object> editor = field == null ? new HashMap<>() : field.createEditor();
		if (!quickAddNew) {
			editor.put("qan", false);
		}
		return editor;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "fieldap");
		// An unbound control gets no "editor" entry at all, rather than an empty one.
		if (field != null) {
			ctl.put("editor", createEditor());
		}
		// Flags are sent only when true, so an absent "fu", "ln" or "tips" means off or none.
		if (isFireUpdEvt()) {
			ctl.put("fu", true);
		}
		if (hyperlink) {
			ctl.put("ln", true);
		}
		if (ctlTips != null) {
			ctl.put("tips", ctlTips);
		}
		return ctl;
	}

	@Override
	protected FieldEdit createRuntimeControl() {
		return field == null ? new FieldEdit() : field.buildServerEditor();
	}

	@Override
	protected void setRuntimeSimpleProperties(Control ctl) {
		super.setRuntimeSimpleProperties(ctl);
		// The entry key is set only when the field's parent item is an entry entity. A header
		// field, an unbound control, or a field without entity metadata keeps none.
		EntityItem<?> parent = field == null || field.getEntityMetadata() == null ? null
				: field.getEntityMetadata().getItemById(field.getParentId());
		if (parent instanceof EntryEntity) {
			((FieldEdit) ctl).setEntryKey(parent.getKey());
		}
	}

	@Override
	public void resetEntityItemId(Map<String, String> idMap) {
		// Ids that are not in the map are left as they are.
		String newId = idMap.get(fieldId);
		if (newId != null) {
			fieldId = newId;
		}
	}
}
