package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.metadata.form.control.FieldAp;

/**
 * A field shown on the cards of a card entry.
 */
public class CardEntryFieldAp extends FieldAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Overwrites the field's "type" so the client draws it on a card.
		ctl.put("type", "cardentryfield");
		return ctl;
	}
}
