package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * A toolbar; its children are its bar items.
 */
public class ToolbarAp extends ContainerAp<Container> {

	/**
	 * "type" is put after the container's own entries, so this value wins over any type set there.
	 */
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "toolbar");
		return ctl;
	}
}
