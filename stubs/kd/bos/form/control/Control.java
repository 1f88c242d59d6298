// Small stand-in for the platform's kd.bos.form.control.Control, written from this module's calls.
package kd.bos.form.control;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import kd.bos.form.ControlTypes;

/**
 * A runtime control of a form. Written as JSON with its class simple name under "_Type_"
 * (see ControlTypes); visible and lock are the bit sets of the states the control is visible or
 * locked in.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, property = ControlTypes.TYPE)
@JsonTypeIdResolver(ControlTypes.TypeResolver.class)
public class Control {

	private String id;
	private String key;
	private int visible;
	private int lock;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}
}
