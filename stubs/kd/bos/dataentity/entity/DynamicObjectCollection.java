// Small stand-in for the platform's kd.bos.dataentity.entity.DynamicObjectCollection, written from this module's calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of a collection property, all of the item type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;

	private final transient DynamicObjectType dynamicObjectType;

	public DynamicObjectCollection(DynamicObjectType dynamicObjectType) {
		this.dynamicObjectType = dynamicObjectType;
	}

	public DynamicObjectType getDynamicObjectType() {
		return dynamicObjectType;
	}

	/**
	 * Adds a new row of the item type and returns it.
	 */
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(dynamicObjectType);
		add(row);
		return row;
	}
}
