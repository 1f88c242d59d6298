package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * A flex panel inside the card of a card entry.
 */
public class CardEntryFlexPanelAp extends FlexPanelAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Overwrites "flexpanel"; the direction, wrap and justify keys stay as FlexPanelAp put
		// them.
		ctl.put("type", "cardentryflexpanel");
		return ctl;
	}
}
