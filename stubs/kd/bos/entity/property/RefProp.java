// Small stand-in for the platform's kd.bos.entity.property.RefProp, written from this module's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A property of the referenced entity that a reference field also loads, by name ("number",
 * "group.name").
 */
public class RefProp {

	private String name;

	@SimplePropertyAttribute(name = "Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
