// Small stand-in for the platform's kd.bos.form.FormMetadataCache, written from this module's calls.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.RuntimeMetaType;

/**
 * A form's runtime configuration read from its Config row in T_META_FORM (FNUMBER = FKEY = form
 * number) and kept in this process until removeLocalCache(number). A row not found gives null and
 * is not kept.
 */
public class FormMetadataCache {

	private static final Map<String, FormConfig> LOCAL = new ConcurrentHashMap<>();

	public static FormConfig getFormConfig(String number) {
		FormConfig config = LOCAL.get(number);
		if (config == null) {
			String data = DB.query(DBRoute.meta, "SELECT FDATA FROM T_META_FORM WHERE FNUMBER = ? AND FKEY = ? AND FTYPE = ?",
					new Object[] { number, number, RuntimeMetaType.Config.getValue() }, rs -> rs.next() ? rs.getString(1) : null);
			if (data == null) {
				return null;
			}
			config = ControlTypes.fromJsonString(data, FormConfig.class);
			LOCAL.put(number, config);
		}
		return config;
	}

	public static void removeLocalCache(String number) {
		if (number != null) {
			LOCAL.remove(number);
		}
	}
}
