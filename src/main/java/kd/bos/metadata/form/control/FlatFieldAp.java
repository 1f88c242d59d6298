package kd.bos.metadata.form.control;

import java.util.Map;

/**
 * A field shown in the flat view of an entry grid's rows (GridFlatPanelAp).
 */
public class FlatFieldAp extends FieldAp {

	/**
	 * Keeps the field control's editor and flags and only renames its type.
	 */
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "flatfield");
		return ctl;
	}
}
