/*
 * A tab page's metadata, sent to the client as a control map of type tabpage.
 */
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * A page of a tab control.
 */
public class TabPageAp extends ContainerAp<Container> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Replaces any type the container superclass put.
		ctl.put("type", "tabpage");
		return ctl;
	}
}
