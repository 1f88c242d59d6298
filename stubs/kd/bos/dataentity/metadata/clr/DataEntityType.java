// Small stand-in for the platform's kd.bos.dataentity.metadata.clr.DataEntityType, written from this module's calls.
package kd.bos.dataentity.metadata.clr;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.DataEntityTypeFlag;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * A data entity type. Built from a Java class, its properties are the getters that carry a
 * property annotation (on the getter or on the getter it overrides), in the order the class
 * hierarchy declares them, from the topmost class down.
 */
public class DataEntityType implements IDataEntityType {

	protected String name;
	protected String alias;
	protected String dbRouteKey;
	protected LocaleString displayName;
	protected DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
	private Class<?> clrType;
	private Map<Object, PkSnapshotSet> pkSnapshots = Collections.synchronizedMap(new WeakHashMap<>());

	public DataEntityType() {
	}

	public DataEntityType(Class<?> type) {
		this.clrType = type;
		this.name = type.getSimpleName();
		DataEntityTypeAttribute attr = type.getAnnotation(DataEntityTypeAttribute.class);
		if (attr != null) {
			if (!attr.name().isEmpty()) {
				this.name = attr.name();
			}
			this.alias = attr.tableName();
			this.dbRouteKey = attr.dbRouteKey();
		}
		this.displayName = new LocaleString(LocaleString.DEFAULT_LOCALE, this.name);
		List<Class<?>> chain = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		Set<String> seen = new HashSet<>();
		for (Class<?> c : chain) {
			List<Method> methods = new ArrayList<>();
			for (Method m : c.getDeclaredMethods()) {
				if (isGetter(m) && seen.add(m.getName())) {
					methods.add(m);
				}
			}
			methods.sort((a, b) -> a.getName().compareTo(b.getName()));
			for (Method m : methods) {
				addProperty(type, m.getName());
			}
		}
	}

	private static boolean isGetter(Method m) {
		String n = m.getName();
		return Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers()) && !m.isSynthetic()
				&& m.getParameterCount() == 0 && m.getReturnType() != void.class
				&& (n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2);
	}

	private void addProperty(Class<?> type, String getterName) {
		Method getter;
		try {
			getter = type.getMethod(getterName);
		} catch (NoSuchMethodException e) {
			return;
		}
		SimplePropertyAttribute sp = findAnnotation(type, getterName, SimplePropertyAttribute.class);
		if (sp != null) {
			properties.add(new SimpleProperty(this, getter, sp,
					findAnnotation(type, getterName, kd.bos.dataentity.entity.DefaultValueAttribute.class)));
			return;
		}
		ComplexPropertyAttribute cp = findAnnotation(type, getterName, ComplexPropertyAttribute.class);
		if (cp != null) {
			properties.add(new ComplexProperty(this, getter, cp.name(), cp.displayName()));
			return;
		}
		CollectionPropertyAttribute cl = findAnnotation(type, getterName, CollectionPropertyAttribute.class);
		if (cl != null) {
			properties.add(new CollectionProperty(this, getter, cl));
		}
	}

	/**
	 * The annotation on the named getter of the type, or of the nearest class or interface above it
	 * that declares that getter.
	 */
	static <A extends Annotation> A findAnnotation(Class<?> type, String getterName, Class<A> annotation) {
		if (type == null) {
			return null;
		}
		try {
			A a = type.getDeclaredMethod(getterName).getAnnotation(annotation);
			if (a != null) {
				return a;
			}
		} catch (NoSuchMethodException e) {
			// not declared here; look above
		}
		A a = findAnnotation(type.getSuperclass(), getterName, annotation);
		for (int i = 0; a == null && i < type.getInterfaces().length; i++) {
			a = findAnnotation(type.getInterfaces()[i], getterName, annotation);
		}
		return a;
	}

	public Class<?> getClrType() {
		return clrType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String getDBRouteKey() {
		return dbRouteKey;
	}

	public void setDBRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public DataEntityTypeFlag getFlag() {
		if (clrType != null && (clrType.isPrimitive() || clrType == String.class)) {
			return DataEntityTypeFlag.Primitive;
		}
		return clrType != null && Modifier.isAbstract(clrType.getModifiers()) ? DataEntityTypeFlag.Abstract
				: DataEntityTypeFlag.Class;
	}

	@Override
	public ISimpleProperty getPrimaryKey() {
		for (IDataEntityProperty p : properties) {
			if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
				return (ISimpleProperty) p;
			}
		}
		return null;
	}

	@Override
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	@Override
	public Object createInstance() {
		return TypesContainer.createInstance(clrType);
	}

	/**
	 * Records that the entity is stored, with the keys it is stored under; a later save updates it.
	 */
	public void setPkSnapshot(Object dataEntity, PkSnapshotSet pkSnapshotSet) {
		pkSnapshots.put(dataEntity, pkSnapshotSet);
	}

	public PkSnapshotSet getPkSnapshot(Object dataEntity) {
		return pkSnapshots.get(dataEntity);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
