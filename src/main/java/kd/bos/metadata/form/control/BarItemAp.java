/*
 * A toolbar button, sent to the client as a baritem control.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

/**
 * A button of a toolbar.
 */
public class BarItemAp extends ButtonAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Replaces the button type ButtonAp set.
		ctl.put("type", "baritem");
		return ctl;
	}
}
