// Small stand-in for the platform's kd.bos.param.ParameterReader, written from this module's calls.
package kd.bos.param;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.ParamPublishObject;

/**
 * Reads parameters. A parameter form is published to a cloud and app (table t_bas_parampublish); the
 * publish objects, and the parameters of an app, are cached in the local caches "param"/<type>.
 */
public class ParameterReader {

	static LocalMemoryCache cache(String type) {
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("param", type, new CacheConfigInfo());
	}

	/** The publish object of the parameter form, or null when the form is not published. */
	public static ParamPublishObject getParameterObjByFormId(String formId) {
		LocalMemoryCache cache = cache("publish");
		ParamPublishObject obj = (ParamPublishObject) cache.get(formId);
		if (obj == null) {
			obj = DB.query(DBRoute.meta, "SELECT fcloudid, fappid FROM t_bas_parampublish WHERE fformid = ?", new Object[] { formId },
					rs -> {
						if (!rs.next()) {
							return null;
						}
						ParamPublishObject o = new ParamPublishObject();
						o.setCloudId(rs.getString(1));
						o.setAppId(rs.getString(2));
						return o;
					});
			if (obj != null) {
				cache.put(formId, obj);
			}
		}
		return obj;
	}
}
