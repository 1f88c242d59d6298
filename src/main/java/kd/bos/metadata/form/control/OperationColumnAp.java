package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

/**
 * A column of an entry grid holding row operations (links), sent as one of the grid's columns.
 */
public class OperationColumnAp extends ControlAp<Control> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "operationcolumn");
		// The data index is the key in lower case, so "OpCol" gives "opcol". The key must not be
		// null.
		ctl.put("dataIndex", getKey().toLowerCase());
		ctl.put("header", getName());
		return ctl;
	}
}
