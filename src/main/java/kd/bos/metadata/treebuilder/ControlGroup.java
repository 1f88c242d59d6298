/*
 * A group of control classes with an id and a display text, shown as one node of the controls
 * tree.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A group of control types shown as one node of the controls tree.
 */
public class ControlGroup {

	private String id;
	private String text;
	private List<Class<?>> controls;

	public ControlGroup(String id, String text, Class<?>... controls) {
		this(id, text, Arrays.asList(controls));
	}

	public ControlGroup(String id, String text, Collection<Class<?>> controls) {
		this.id = id;
		this.text = text;
		// Copies the classes, so later changes to the caller's collection or varargs array do not
		// reach the group. getControls returns this copy itself, not a further copy.
		this.controls = new ArrayList<>(controls);
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public List<Class<?>> getControls() {
		return controls;
	}
}
