// Small stand-in for the platform's kd.bos.entity.EntityItemTypes, written from this module's calls.
package kd.bos.entity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Writes runtime entity types as JSON and reads them back. Each type and property is an object
 * with "_Type_" (its class's simple name) and its bean properties (a setter with a getter) that
 * differ from a new instance's, under the name after get/is/set; a type also has "Properties", a
 * collection property its "ItemType", a complex property its "ComplexType", a stored property
 * marked dbIgnore "DbIgnore". Type names are found in the registry: the classes of
 * kd.bos.entity, kd.bos.entity.property and the dynamic object package; other classes by full name.
 */
public class EntityItemTypes {

	private static final String TYPE = "_Type_";
	private static final String[] PACKAGES = { "kd.bos.entity.", "kd.bos.entity.property.",
			"kd.bos.dataentity.metadata.dynamicobject." };
	private static final Set<String> SPECIAL = Set.of("Parent", "PropertyType", "Properties", "ItemType", "ComplexType",
			"DefaultValue", "RefIdProp", "DbIgnore");
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
	private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Map<String, Method[]>> BEANS = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Object> PROTOTYPES = new ConcurrentHashMap<>();

	public static String toJsonString(IDataEntityType dt) {
		try {
			return MAPPER.writeValueAsString(write(dt, Collections.newSetFromMap(new IdentityHashMap<>())));
		} catch (JsonProcessingException e) {
			throw new KDException(e, BosErrorCode.jSONParsing, e.getMessage());
		}
	}

	public static DynamicObjectType fromJsonString(String json) {
		try {
			return (DynamicObjectType) read(MAPPER.readValue(json, Map.class));
		} catch (JsonProcessingException e) {
			throw new KDException(e, BosErrorCode.jSONParsing, e.getMessage());
		}
	}

	static DynamicObjectType fromMap(Map<String, Object> map) {
		return (DynamicObjectType) read(map);
	}

	/**
	 * The class of a "_Type_" name, or null.
	 */
	static Class<?> getType(String name) {
		Class<?> c = name == null ? void.class : TYPES.computeIfAbsent(name, EntityItemTypes::findType);
		return c == void.class ? null : c;
	}

	private static Class<?> findType(String name) {
		for (String pkg : name.contains(".") ? new String[] { "" } : PACKAGES) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// not in this package
			}
		}
		return void.class;
	}

	private static Map<String, Object> write(Object obj, Set<Object> writing) {
		Class<?> c = obj.getClass();
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE, getType(c.getSimpleName()) == c ? c.getSimpleName() : c.getName());
		Object fresh = PROTOTYPES.computeIfAbsent(c, EntityItemTypes::newInstance);
		for (Map.Entry<String, Method[]> bean : beans(c).entrySet()) {
			Object value = invoke(bean.getValue()[0], obj);
			if (!Objects.equals(value, invoke(bean.getValue()[0], fresh))) {
				map.put(bean.getKey(), value == null ? null : MAPPER.convertValue(value, Object.class));
			}
		}
		writing.add(obj);
		if (obj instanceof DynamicProperty && !(obj instanceof DynamicCollectionProperty) && ((DynamicProperty) obj).isDbIgnore()
				&& StringUtils.isNotBlank(((DynamicProperty) obj).getAlias())) {
			map.put("DbIgnore", true);
		}
		if (obj instanceof DynamicComplexProperty) {
			writeType(map, "ComplexType", ((DynamicComplexProperty) obj).getDynamicComplexPropertyType(), writing);
		}
		if (obj instanceof DynamicCollectionProperty) {
			writeType(map, "ItemType", ((DynamicCollectionProperty) obj).getDynamicCollectionItemPropertyType(), writing);
		}
		if (obj instanceof IDataEntityType) {
			List<Object> props = new ArrayList<>();
			for (IDataEntityProperty p : ((IDataEntityType) obj).getProperties()) {
				props.add(write(p, writing));
			}
			map.put("Properties", props);
		}
		writing.remove(obj);
		return map;
	}

	private static void writeType(Map<String, Object> map, String key, IDataEntityType dt, Set<Object> writing) {
		if (dt != null && !writing.contains(dt)) {
			map.put(key, write(dt, writing));
		}
	}

	@SuppressWarnings("unchecked")
	private static Object read(Map<String, Object> map) {
		Class<?> c = getType((String) map.get(TYPE));
		if (c == null) {
			throw new KDException(BosErrorCode.jSONParsing, "Unknown entity item type " + map.get(TYPE));
		}
		Object obj = newInstance(c);
		Map<String, Method[]> beans = beans(c);
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object value = e.getValue();
			switch (e.getKey()) {
			case TYPE:
				break;
			case "Properties":
				for (Object p : (List<Object>) value) {
					((DynamicObjectType) obj).addProperty((DynamicProperty) read((Map<String, Object>) p));
				}
				break;
			case "ItemType":
				((DynamicCollectionProperty) obj).setItemType((DynamicObjectType) read((Map<String, Object>) value));
				break;
			case "ComplexType":
				((DynamicComplexProperty) obj).setComplexType((DynamicObjectType) read((Map<String, Object>) value));
				break;
			case "DbIgnore":
				((DynamicProperty) obj).setDbIgnore(Boolean.parseBoolean(String.valueOf(value)));
				break;
			default:
				Method[] bean = beans.get(e.getKey());
				if (bean != null) {
					invoke(bean[1], obj, convert(value, bean[1]));
				}
			}
		}
		return obj;
	}

	private static Object convert(Object value, Method setter) {
		Class<?> type = setter.getParameterTypes()[0];
		if (type == Object.class || value == null) {
			return value;
		}
		if (type.isAssignableFrom(LocaleString.class) && value instanceof String) {
			return new LocaleString(value.toString());
		}
		return MAPPER.convertValue(value, MAPPER.constructType(setter.getGenericParameterTypes()[0]));
	}

	/**
	 * The bean properties of a class (getter, setter) by name, in name order, found without regard to case.
	 */
	private static Map<String, Method[]> beans(Class<?> c) {
		return BEANS.computeIfAbsent(c, k -> {
			Map<String, Method[]> beans = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (Method setter : k.getMethods()) {
				String name = setter.getName().startsWith("set") ? setter.getName().substring(3) : "";
				if (name.isEmpty() || setter.getParameterCount() != 1 || Modifier.isStatic(setter.getModifiers()) || SPECIAL.contains(name)) {
					continue;
				}
				Method getter = getter(k, name);
				if (getter != null && (!beans.containsKey(name) || setter.getParameterTypes()[0] == getter.getReturnType())) {
					beans.put(name, new Method[] { getter, setter });
				}
			}
			return beans;
		});
	}

	private static Method getter(Class<?> c, String name) {
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method m = c.getMethod(prefix + name);
				if (m.getReturnType() != void.class) {
					return m;
				}
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return null;
	}

	private static Object newInstance(Class<?> c) {
		try {
			return c.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new KDException(e, BosErrorCode.jSONParsing, "Cannot create " + c.getName());
		}
	}

	private static Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new KDException(e, BosErrorCode.jSONParsing, m.getName() + ": " + e.getCause());
		}
	}
}
