// Small stand-in for the platform's kd.bos.form.FormMetadataCache, written from this module's calls.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.form.container.FormRoot;

/**
 * A form's runtime metadata read from its rows in T_META_FORM (by form number, element key and
 * RuntimeMetaType) and kept in this process until removeLocalCache(number). A row not found gives
 * null and is not kept.
 */
public class FormMetadataCache {

	private static final Map<String, Map<String, Object>> LOCAL = new ConcurrentHashMap<>();

	public static FormConfig getFormConfig(String number) {
		return get(number, number, RuntimeMetaType.Config, FormConfig.class);
	}

	public static FormRoot getRootControl(String number) {
		return get(number, number, RuntimeMetaType.Form, FormRoot.class);
	}

	public static void removeLocalCache(String number) {
		LOCAL.remove(number);
	}

	private static <T> T get(String number, String key, RuntimeMetaType type, Class<T> cls) {
		Map<String, Object> metas = LOCAL.computeIfAbsent(number, n -> new ConcurrentHashMap<>());
		String metaKey = key + "#" + type.getValue();
		Object value = metas.get(metaKey);
		if (value == null) {
			String data = DB.query(DBRoute.meta, "SELECT FDATA FROM T_META_FORM WHERE FNUMBER = ? AND FKEY = ? AND FTYPE = ?",
					new Object[] { number, key, type.getValue() }, rs -> rs.next() ? rs.getString(1) : null);
			if (data == null) {
				return null;
			}
			value = ControlTypes.fromJsonString(data, cls);
			metas.put(metaKey, value);
		}
		return cls.cast(value);
	}
}
