package kd.bos.metadata.form.container;

import java.util.Map;

/**
 * A flat view of an entry grid's rows: a panel of flat field controls shown per row instead of the
 * grid (see EntryAp's "views").
 */
public class GridFlatPanelAp extends FlexPanelAp {

	/**
	 * Only "type" is replaced; every other entry from the flex panel's control map is kept, so the
	 * client draws a flat panel.
	 */
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "gridflatpanel");
		return ctl;
	}
}
