package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * A tab control; its children are its pages (TabPageAp).
 */
public class TabAp extends ContainerAp<Container> {

	/**
	 * "type" is put after the container's own entries, so this value wins over any type set there.
	 */
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "tab");
		return ctl;
	}
}
