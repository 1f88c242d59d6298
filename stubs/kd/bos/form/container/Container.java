// Small stand-in for the platform's kd.bos.form.container.Container, written from this module's calls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/**
 * A control holding child controls, in order.
 */
public class Container extends Control {

	private final List<Control> items = new ArrayList<>();

	public List<Control> getItems() {
		return items;
	}
}
