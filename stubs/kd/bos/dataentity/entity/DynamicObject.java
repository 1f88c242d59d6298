// Small stand-in for the platform's kd.bos.dataentity.entity.DynamicObject, written from this module's calls.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * An object of a DynamicObjectType: a value per property, found by the property's name. A value
 * never set is the property's default; a collection is created empty on first read.
 */
public class DynamicObject {

	private final DynamicObjectType dataEntityType;
	private final Map<String, Object> values = new HashMap<>();
	private final DataEntityState dataEntityState = new DataEntityState();

	public DynamicObject(DynamicObjectType dataEntityType) {
		this.dataEntityType = dataEntityType;
	}

	public DynamicObjectType getDynamicObjectType() {
		return dataEntityType;
	}

	public DynamicObjectType getDataEntityType() {
		return dataEntityType;
	}

	public DataEntityState getDataEntityState() {
		return dataEntityState;
	}

	private IDataEntityProperty property(String name) {
		IDataEntityProperty p = dataEntityType.getProperties().get(name);
		if (p == null) {
			throw new OrmException("DynamicObject", String.format("Type %s has no property %s.", dataEntityType.getName(), name));
		}
		return p;
	}

	public Object get(String name) {
		return get(property(name));
	}

	public Object get(IDataEntityProperty property) {
		String key = property.getName();
		if (values.containsKey(key)) {
			return values.get(key);
		}
		Object value = null;
		if (property instanceof DynamicCollectionProperty) {
			value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType());
		} else if (property instanceof DynamicProperty) {
			value = ((DynamicProperty) property).getDefaultValue();
		}
		if (value instanceof DynamicObjectCollection || value instanceof LocaleString) {
			values.put(key, value);
		}
		return value;
	}

	public void set(String name, Object value) {
		set(property(name), value);
	}

	public void set(IDataEntityProperty property, Object value) {
		values.put(property.getName(), value);
		dataEntityState.setDirty(true);
	}

	public Object getPkValue() {
		IDataEntityProperty pk = dataEntityType.getPrimaryKey();
		return pk == null ? null : get(pk);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public ILocaleString getLocaleString(String name) {
		Object value = get(name);
		if (value == null || value instanceof ILocaleString) {
			return (ILocaleString) value;
		}
		LocaleString ls = new LocaleString(value.toString());
		set(name, ls);
		return ls;
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}
}
