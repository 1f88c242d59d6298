// Small stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty, written from this module's calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.sql.Types;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * A property holding one value. A property whose type is a locale string is stored per language
 * in its type's locale table (see DynamicLocaleProperty).
 */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

	private boolean primaryKey;
	private int dbType = Types.VARCHAR;
	private Object defaultValue;

	public DynamicSimpleProperty() {
		setPropertyType(String.class);
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
		super(name, propertyType);
		this.defaultValue = defaultValue;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public boolean isLocalizable() {
		return ILocaleString.class.isAssignableFrom(getPropertyType());
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getDefaultValue() {
		if (isLocalizable()) {
			return defaultValue instanceof Map ? LocaleString.fromMap((Map<String, String>) defaultValue) : new LocaleString();
		}
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public void resetValue(Object dataEntity) {
		setValue(dataEntity, getDefaultValue());
	}

	@Override
	public boolean shouldSerializeValue(Object dataEntity) {
		Object value = getValue(dataEntity);
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		return !Objects.equals(value, getDefaultValue());
	}
}
