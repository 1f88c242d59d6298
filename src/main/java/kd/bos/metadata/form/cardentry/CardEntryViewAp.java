package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * The card of a card entry: the layout of one row.
 */
public class CardEntryViewAp extends ContainerAp<Container> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Only the type differs from a plain container; the card's rows and panels are already
		// under "items".
		ctl.put("type", "cardentryview");
		return ctl;
	}
}
