package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * A row of the card of a card entry.
 */
public class CardEntryRowAp extends ContainerAp<Container> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Only the type differs from a plain container; the children are already under "items".
		ctl.put("type", "cardentryrow");
		return ctl;
	}
}
