// Small stand-in for the platform's kd.bos.dataentity.metadata.clr.SimpleProperty, written from this module's calls.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.beanutils.ConvertUtils;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * A property holding one value. Its default comes from DefaultValueAttribute, converted to the
 * property's type; without one it is the type's zero value (false, 0) or null.
 */
public class SimpleProperty extends DataEntityProperty implements ISimpleProperty {

	private final String alias;
	private final boolean primaryKey;
	private final Object defaultValue;

	SimpleProperty(DataEntityType parent, Method getter, SimplePropertyAttribute attr, DefaultValueAttribute def) {
		super(parent, getter, attr.name(), attr.displayName());
		this.alias = attr.alias();
		this.primaryKey = attr.isPrimaryKey();
		this.defaultValue = def != null ? convert(def.value(), getter.getReturnType()) : zeroOf(getter.getReturnType());
	}

	/**
	 * The text converted to the type: enums by constant name, other types through commons-beanutils.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object convert(String text, Class<?> type) {
		if (text == null || type == String.class || type == Object.class) {
			return text;
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class) type, text);
		}
		return ConvertUtils.convert(text, type);
	}

	static Object zeroOf(Class<?> type) {
		if (!type.isPrimitive()) {
			return null;
		}
		return type == boolean.class ? Boolean.FALSE : ConvertUtils.convert("0", type);
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	@Override
	public void resetValue(Object dataEntity) {
		if (!getReadOnly()) {
			setValue(dataEntity, defaultValue);
		}
	}

	@Override
	public boolean shouldSerializeValue(Object dataEntity) {
		Object value = getValue(dataEntity);
		if (value instanceof Map && defaultValue == null) {
			return !((Map<?, ?>) value).isEmpty();
		}
		return !Objects.equals(value, defaultValue);
	}
}
