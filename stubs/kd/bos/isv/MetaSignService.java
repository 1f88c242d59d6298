// Small stand-in for the platform's kd.bos.isv.MetaSignService, written from this module's calls.
package kd.bos.isv;

import java.sql.Timestamp;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Records the ISV signature of a metadata, by number and app group, in t_meta_isvsign.
 */
public class MetaSignService {

	private String appGroup = "";

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup == null ? "" : appGroup;
	}

	/** Replaces the metadata's signature row; a blank signature leaves no row. */
	public void insertSign(String number, String sign) {
		DB.execute(DBRoute.meta, "DELETE FROM t_meta_isvsign WHERE fnumber = ? AND fappgroup = ?", new Object[] { number, appGroup });
		if (StringUtils.isNotBlank(sign)) {
			DB.execute(DBRoute.meta, "INSERT INTO t_meta_isvsign (fnumber, fappgroup, fsign, fmodifytime) VALUES (?, ?, ?, ?)",
					new Object[] { number, appGroup, sign, new Timestamp(System.currentTimeMillis()) });
		}
	}
}
