// Small stand-in for the platform's kd.bos.service.metadata.MetadataService, written from this module's calls.
package kd.bos.service.metadata;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Reads stored runtime metadata.
 */
public class MetadataService {

	/**
	 * The data of the entity's runtime row (T_META_ENTITY) of this type and key; null when none is stored.
	 */
	public String loadEntityRuntimeMeta(String entityNumber, int type, String key) {
		return DB.query(DBRoute.meta, "SELECT FDATA FROM T_META_ENTITY WHERE FNUMBER = ? AND FTYPE = ? AND FKEY = ?",
				new Object[] { entityNumber, type, key }, rs -> rs.next() ? rs.getString(1) : null);
	}
}
