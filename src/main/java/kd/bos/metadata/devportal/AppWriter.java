package kd.bos.metadata.devportal;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MetadataServicePlugInProxy;
import kd.bos.metadata.deploy.gray.GrayDeployMetadataWriter;

/**
 * Saves the design rows of apps: each app's XML, for an app built on a parent only what differs from
 * the parent, into its row of t_meta_bizapp (or the app group's copy), whose other columns stay.
 */
public class AppWriter {

	private String appGroup;

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Writes the apps in array order; an empty array writes nothing. Parents are read through the
	 * same app group as the children.
	 */
	public void save(AppMetadata[] metas) {
		AppDesignMetaReader reader = new AppDesignMetaReader();
		reader.setAppGroup(appGroup);
		MetadataSerializer serializer = new MetadataSerializer(MetadataServicePlugInProxy.APP_MODEL);
		String table = AppGroupUtils.getAppGroupTableName(appGroup, OrmUtils.getDataEntityType(DesignAppMeta.class).getAlias());
		for (AppMetadata meta : metas) {
			// A blank parent id means no base. Otherwise the parent is loaded so that only the
			// differences from it are serialized.
			AppMetadata base = StringUtils.isBlank(meta.getParentId()) ? null : reader.loadMeta(meta.getParentId(), false, true);
			String xml = serializer.serializeToString(meta, base);
			// The same parameter binds FID in both the existence check and the update.
			SqlParameter id = new SqlParameter(":FID", Types.VARCHAR, meta.getId());
			// When the row exists, only FDATA is updated, so its other columns keep their values.
			// A missing table or row goes to the gray deploy writer with the whole design meta
			// converted from the app.
			if (DB.exitsTable(DBRoute.meta, table) && DB.query(DBRoute.meta, "select 1 from " + table + " where FID = ?",
					new Object[] { id }, rs -> rs.next())) {
				DB.execute(DBRoute.meta, "update " + table + " set FDATA = ? where FID = ?",
						new Object[] { new SqlParameter(":FDATA", Types.CLOB, xml), id });
			} else {
				new GrayDeployMetadataWriter(appGroup).saveDesignMeta(meta.convertToDesignMeta(xml));
			}
		}
	}
}
