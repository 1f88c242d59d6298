// Small stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType, written from this module's calls.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityType;

/**
 * A type whose properties are registered at run time; its instances are DynamicObjects.
 */
public class DynamicObjectType extends DataEntityType {

	private String extendName;

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
	}

	/**
	 * Adds the property at the end and makes this type its parent.
	 */
	public void addProperty(DynamicProperty property) {
		property.setParent(this);
		properties.add(property);
	}

	public String getExtendName() {
		return extendName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	@Override
	public Object createInstance() {
		return new DynamicObject(this);
	}
}
