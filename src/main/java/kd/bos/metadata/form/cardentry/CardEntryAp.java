package kd.bos.metadata.form.cardentry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;

/**
 * An entry shown as cards, one per row; its children lay the card out (view, rows, panels,
 * fields) and go to the client as items rather than as grid columns.
 */
public class CardEntryAp extends EntryAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Overwrites the "type" the entry put, so the client draws cards instead.
		ctl.put("type", "cardentry");
		return ctl;
	}

	@Override
	protected void createChildControls(Map<String, Object> ctl) {
		List<Object> items = new ArrayList<>();
		for (ControlAp<?> item : getItems()) {
			if (!item.isHidden()) {
				items.add(item.createControl());
			}
		}
		ctl.put("items", items);
	}
}
