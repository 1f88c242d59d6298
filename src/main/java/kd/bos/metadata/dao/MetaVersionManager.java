package kd.bos.metadata.dao;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;

/**
 * The version of a form's runtime metadata: the latest deploy version of the design rows it is
 * built from, the form's own and its extensions' (the app group's table in a group).
 */
public class MetaVersionManager {

	private String appGroup;

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * The runtime version of the form; null when none of its rows has a version.
	 */
	public String buildRuntimeVersion(String formId) {
		String table = AppGroupUtils.getAppGroupTableName(appGroup, "t_meta_formdesign");
		// A blank id, or a group table that does not exist, gives null rather than an error.
		if (StringUtils.isBlank(formId) || !DB.exitsTable(DBRoute.meta, table)) {
			return null;
		}
		// Rows whose FMASTERID is the form are its extensions. Over no rows MAX is SQL NULL, and
		// getLong reads it as 0.
		long version = DB.query(DBRoute.meta, "select max(FVERSION) from " + table + " where FID = ? or FMASTERID = ?",
				new Object[] { formId, formId }, rs -> rs.next() ? rs.getLong(1) : 0L);
		// Zero means no version, so a version of 0 is also reported as null.
		return version == 0 ? null : String.valueOf(version);
	}
}
