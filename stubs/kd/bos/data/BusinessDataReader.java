// Small stand-in for the platform's kd.bos.data.BusinessDataReader, written from this module's calls.
package kd.bos.data;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.SimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;

/**
 * Reads objects of a type from its table, as BusinessDataWriter stores them.
 */
public class BusinessDataReader {

	/**
	 * The object with this key, or null when none is stored.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T read(Object pk, IDataEntityType dt, boolean loadReferenceData) {
		Object[] objs = load(new Object[] { pk }, dt);
		return objs.length == 0 ? null : (T) objs[0];
	}

	public static DynamicObject[] load(Object[] pks, DynamicObjectType dt, boolean loadReferenceData) {
		Object[] objs = load(pks, dt);
		return Arrays.copyOf(objs, objs.length, DynamicObject[].class);
	}

	/**
	 * The stored objects with these keys, in the order of the keys; keys not stored are skipped.
	 */
	public static Object[] load(Object[] pks, IDataEntityType dt) {
		List<Object> result = new ArrayList<>();
		for (Object pk : pks) {
			result.addAll(select(dt, dt.getPrimaryKey().getAlias(), pk));
		}
		return result.toArray();
	}

	private static List<Object> select(IDataEntityType dt, String column, Object value) {
		ISimpleProperty pk = dt.getPrimaryKey();
		List<Object> objs = DB.query(BusinessDataWriter.route(dt), String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s",
				dt.getAlias(), column, pk.getAlias()), new Object[] { value }, rs -> {
					Set<String> columns = new HashSet<>();
					ResultSetMetaData md = rs.getMetaData();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						columns.add(md.getColumnLabel(i).toUpperCase());
					}
					List<Object> list = new ArrayList<>();
					while (rs.next()) {
						list.add(readRow(dt, rs, columns));
					}
					return list;
				});
		for (Object obj : objs) {
			Object pkValue = pk.getValue(obj);
			for (IDataEntityProperty p : dt.getProperties()) {
				if (p instanceof ICollectionProperty && !p.isDbIgnore()) {
					fill(obj, (ICollectionProperty) p, select(((ICollectionProperty) p).getItemType(), BusinessDataWriter.PARENT_COLUMN, pkValue));
					if (p instanceof DynamicLocaleProperty) {
						readLocaleTexts(dt, (DynamicObject) obj, (DynamicObjectCollection) p.getValue(obj));
					}
				}
			}
			BusinessDataWriter.markStored(obj);
		}
		return objs;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void fill(Object obj, ICollectionProperty p, List<Object> rows) {
		List list = (List) p.getValue(obj);
		if (list == null) {
			p.setValue(obj, new ArrayList<>(rows));
		} else {
			list.clear();
			list.addAll(rows);
		}
	}

	private static void readLocaleTexts(IDataEntityType dt, DynamicObject obj, DynamicObjectCollection rows) {
		for (IDataEntityProperty p : dt.getProperties()) {
			if (BusinessDataWriter.isLocaleText(p, rows)) {
				LocaleString texts = new LocaleString();
				for (DynamicObject row : rows) {
					texts.setItem(row.getString("LocaleId"), row.getString(p.getName()));
				}
				obj.set(p, texts);
			}
		}
	}

	private static Object readRow(IDataEntityType dt, ResultSet rs, Set<String> columns) throws Exception {
		Object obj = dt.createInstance();
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ISimpleProperty && !p.isDbIgnore() && columns.contains(p.getAlias().toUpperCase())) {
				Object value = p.getPropertyType() == String.class ? rs.getString(p.getAlias()) : rs.getObject(p.getAlias());
				p.setValue(obj, convert(value, p.getPropertyType()));
			}
		}
		return obj;
	}

	private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

	static {
		BOXES.put(int.class, Integer.class);
		BOXES.put(long.class, Long.class);
		BOXES.put(short.class, Short.class);
		BOXES.put(boolean.class, Boolean.class);
		BOXES.put(double.class, Double.class);
	}

	/**
	 * A column value as the property's type, the reverse of BusinessDataWriter.toDbValue.
	 */
	static Object convert(Object value, Class<?> type) {
		Class<?> boxed = BOXES.getOrDefault(type, type);
		if (value == null) {
			return type.isPrimitive() ? SimpleProperty.convert("0", type) : null;
		}
		if (boxed.isInstance(value)) {
			return value;
		}
		if (boxed == Boolean.class) {
			String s = value.toString().trim();
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		}
		if (ILocaleString.class.isAssignableFrom(boxed)) {
			return new LocaleString(value.toString());
		}
		if (Date.class.isAssignableFrom(boxed) && value instanceof Date) {
			return new Date(((Date) value).getTime());
		}
		if (boxed == BigDecimal.class && value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (boxed == Object.class) {
			return value;
		}
		return SimpleProperty.convert(value.toString().trim(), boxed);
	}
}
