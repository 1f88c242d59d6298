// Small stand-in for the platform's kd.bos.dataentity.metadata.clr.DataEntityProperty, written from this module's calls.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property of a class, read through its getter and written through the matching setter; without
 * a setter it is read-only.
 */
public abstract class DataEntityProperty implements IDataEntityProperty {

	protected final DataEntityType parent;
	protected final Method getter;
	protected final Method setter;
	protected final String name;
	protected final LocaleString displayName;

	protected DataEntityProperty(DataEntityType parent, Method getter, String name, String displayName) {
		this.parent = parent;
		this.getter = getter;
		String base = getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3);
		this.name = name == null || name.isEmpty() ? base : name;
		this.displayName = new LocaleString(displayName == null || displayName.isEmpty() ? this.name : displayName);
		Method found = null;
		for (Method m : getter.getDeclaringClass().getMethods()) {
			if (m.getName().equals("set" + base) && m.getParameterCount() == 1
					&& (found == null || m.getParameterTypes()[0] == getter.getReturnType())) {
				found = m;
			}
		}
		this.setter = found;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAlias() {
		return null;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	@Override
	public Class<?> getPropertyType() {
		return getter.getReturnType();
	}

	@Override
	public Object getValue(Object dataEntity) {
		return invoke(getter, dataEntity);
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		if (setter == null) {
			throw new OrmException("setValue", String.format("Property %s of %s is read-only.", name, parent.getName()));
		}
		invoke(setter, dataEntity, value);
	}

	@Override
	public boolean isDbIgnore() {
		String alias = getAlias();
		return alias == null || alias.isEmpty();
	}

	@Override
	public String getTableGroup() {
		return null;
	}

	@Override
	public boolean getReadOnly() {
		return setter == null;
	}

	private Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new OrmException(name, cause.toString());
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new OrmException(name, String.format("Cannot access property %s of %s: %s", name, parent.getName(), e));
		}
	}
}
