// Small stand-in for the platform's kd.bos.dataentity.metadata.clr.ComplexProperty, written from this module's calls.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * A property holding one object of another type, the getter's return type.
 */
public class ComplexProperty extends DataEntityProperty implements IComplexProperty {

	ComplexProperty(DataEntityType parent, Method getter, String name, String displayName) {
		super(parent, getter, name, displayName);
	}

	@Override
	public IDataEntityType getComplexType() {
		return OrmUtils.getDataEntityType(getPropertyType());
	}
}
