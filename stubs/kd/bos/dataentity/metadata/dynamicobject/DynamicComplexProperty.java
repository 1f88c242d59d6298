// Small stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty, written from this module's calls.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * A property holding one object of another dynamic type, such as the referenced basedata.
 */
public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {

	private DynamicObjectType complexType;

	public DynamicComplexProperty() {
		setPropertyType(DynamicObject.class);
	}

	@Override
	public IDataEntityType getComplexType() {
		return complexType;
	}

	public DynamicObjectType getDynamicComplexPropertyType() {
		return complexType;
	}

	public void setComplexType(DynamicObjectType complexType) {
		this.complexType = complexType;
	}
}
