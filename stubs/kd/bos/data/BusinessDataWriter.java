// Small stand-in for the platform's kd.bos.data.BusinessDataWriter, written from this module's calls.
package kd.bos.data;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Writes objects of a type into its table (the type's alias), one column per stored property (the
 * property's alias). Rows of a stored collection go to the item type's table, tied to their owner
 * by the owner's id in the column FID; the texts of locale-string properties go to the rows of the
 * type's locale table, one per language.
 */
public class BusinessDataWriter {

	static final String PARENT_COLUMN = "FID";

	/**
	 * Inserts new objects and updates stored ones; an object without a key gets a new one.
	 */
	public static Object[] save(IDataEntityType dt, Object[] dataEntities) {
		for (Object obj : dataEntities) {
			write(dt, obj, null, false);
		}
		return dataEntities;
	}

	/**
	 * Updates stored objects.
	 */
	public static void update(IDataEntityType dt, Object[] dataEntities) {
		for (Object obj : dataEntities) {
			write(dt, obj, null, true);
		}
	}

	/**
	 * Deletes the objects with these keys and the rows of their collections.
	 */
	public static void delete(IDataEntityType dt, Object[] pks) {
		for (Object pk : pks) {
			deleteChildren(dt, pk);
			DB.execute(route(dt), String.format("DELETE FROM %s WHERE %s = ?", dt.getAlias(), dt.getPrimaryKey().getAlias()),
					new Object[] { pk });
		}
	}

	static DBRoute route(IDataEntityType dt) {
		String key = dt.getDBRouteKey();
		return key == null || key.isEmpty() ? DBRoute.meta : DBRoute.of(key);
	}

	private static void deleteChildren(IDataEntityType dt, Object pk) {
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ICollectionProperty && !p.isDbIgnore()) {
				IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
				List<Object> childPks = DB.query(route(itemType), String.format("SELECT %s FROM %s WHERE %s = ?",
						itemType.getPrimaryKey().getAlias(), itemType.getAlias(), PARENT_COLUMN), new Object[] { pk }, rs -> {
							List<Object> ids = new ArrayList<>();
							while (rs.next()) {
								ids.add(rs.getObject(1));
							}
							return ids;
						});
				delete(itemType, childPks.toArray());
			}
		}
	}

	private static void write(IDataEntityType dt, Object obj, Object parentPk, boolean updateOnly) {
		ISimpleProperty pk = dt.getPrimaryKey();
		Object pkValue = pk.getValue(obj);
		if (isEmptyKey(pkValue)) {
			pkValue = pk.getPropertyType() == String.class ? DB.genStringId(dt.getAlias()) : (Object) DB.genGlobalLongId();
			pk.setValue(obj, pkValue);
		}
		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ISimpleProperty && !p.isDbIgnore() && p != pk) {
				columns.add(p.getAlias());
				values.add(toDbValue(p.getValue(obj)));
			}
		}
		int parentAt = indexOfIgnoreCase(columns, PARENT_COLUMN);
		if (parentPk != null && parentAt >= 0) {
			values.set(parentAt, parentPk);
		} else if (parentPk != null) {
			columns.add(PARENT_COLUMN);
			values.add(parentPk);
		}
		DBRoute route = route(dt);
		if (updateOnly || isStored(dt, obj, pk, pkValue)) {
			if (!columns.isEmpty()) {
				values.add(pkValue);
				DB.execute(route, String.format("UPDATE %s SET %s = ? WHERE %s = ?", dt.getAlias(),
						String.join(" = ?, ", columns), pk.getAlias()), values.toArray());
			}
		} else {
			columns.add(0, pk.getAlias());
			values.add(0, pkValue);
			DB.execute(route, String.format("INSERT INTO %s (%s) VALUES (%s)", dt.getAlias(), String.join(", ", columns),
					String.join(", ", java.util.Collections.nCopies(columns.size(), "?"))), values.toArray());
		}
		markStored(obj);
		deleteChildren(dt, pkValue);
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ICollectionProperty && !p.isDbIgnore()) {
				IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
				if (p instanceof DynamicLocaleProperty) {
					syncLocaleRows(dt, (DynamicObject) obj, (DynamicObjectCollection) p.getValue(obj));
				}
				List<?> rows = (List<?>) p.getValue(obj);
				if (rows != null) {
					for (Object row : rows) {
						forgetStored(itemType, row);
						write(itemType, row, pkValue, false);
					}
				}
			}
		}
	}

	/**
	 * Puts the texts of the locale-string properties into the locale rows, one row per language.
	 */
	private static void syncLocaleRows(IDataEntityType dt, DynamicObject obj, DynamicObjectCollection rows) {
		for (IDataEntityProperty p : dt.getProperties()) {
			ILocaleString texts = isLocaleText(p, rows) ? (ILocaleString) p.getValue(obj) : null;
			if (texts == null) {
				continue;
			}
			for (Map.Entry<String, String> text : texts.entrySet()) {
				DynamicObject row = null;
				for (DynamicObject r : rows) {
					if (text.getKey().equals(r.getString("LocaleId"))) {
						row = r;
					}
				}
				if (row == null) {
					row = rows.addNew();
					row.set("LocaleId", text.getKey());
				}
				row.set(p.getName(), text.getValue());
			}
		}
	}

	static void markStored(Object obj) {
		if (obj instanceof DynamicObject) {
			((DynamicObject) obj).getDataEntityState().setFromDatabase(true);
			((DynamicObject) obj).getDataEntityState().setDirty(false);
		}
	}

	/**
	 * True for a locale-string property whose texts the locale rows hold.
	 */
	static boolean isLocaleText(IDataEntityProperty p, DynamicObjectCollection rows) {
		return p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).isLocalizable()
				&& rows.getDynamicObjectType().getProperties().containsKey(p.getName());
	}

	private static void forgetStored(IDataEntityType itemType, Object row) {
		if (row instanceof DynamicObject) {
			((DynamicObject) row).getDataEntityState().setFromDatabase(false);
		} else if (itemType instanceof DataEntityType) {
			((DataEntityType) itemType).setPkSnapshot(row, null);
		}
	}

	private static boolean isStored(IDataEntityType dt, Object obj, ISimpleProperty pk, Object pkValue) {
		if (obj instanceof DynamicObject && ((DynamicObject) obj).getDataEntityState().getFromDatabase()) {
			return true;
		}
		if (dt instanceof DataEntityType && ((DataEntityType) dt).getPkSnapshot(obj) != null) {
			return true;
		}
		return DB.query(route(dt), String.format("SELECT 1 FROM %s WHERE %s = ?", dt.getAlias(), pk.getAlias()),
				new Object[] { pkValue }, rs -> rs.next());
	}

	private static boolean isEmptyKey(Object pkValue) {
		return pkValue == null || pkValue.toString().trim().isEmpty()
				|| pkValue instanceof Number && ((Number) pkValue).longValue() == 0;
	}

	private static int indexOfIgnoreCase(List<String> columns, String column) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).equalsIgnoreCase(column)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A property value as it is stored: booleans as '1'/'0', enums by name, dates as timestamps, a
	 * locale string as its current text, maps and lists as JSON.
	 */
	static Object toDbValue(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Date && !(value instanceof Timestamp)) {
			return new Timestamp(((Date) value).getTime());
		}
		if (value instanceof ILocaleString) {
			return ((ILocaleString) value).getLocaleValue();
		}
		if (value instanceof Map || value instanceof List) {
			return SerializationUtils.toJsonString(value);
		}
		if (value instanceof Character) {
			return value.toString();
		}
		return value instanceof BigDecimal || value == null || value instanceof Number || value instanceof String
				|| value instanceof Timestamp || value instanceof byte[] ? value : value.toString();
	}
}
