package kd.bos.metadata.deploy.gray;

import java.sql.Types;
import java.util.List;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetadataReader;

/**
 * Writes the design rows of a deploy into the tables of their classes, or, for a gray app group,
 * into copies of those tables named "&lt;table&gt;_&lt;group&gt;", created from the base table's
 * columns and primary key when first written.
 */
public class GrayDeployMetadataWriter {

	private final String appGroup;

	public GrayDeployMetadataWriter(String appGroup) {
		this.appGroup = appGroup;
	}

	public void saveDesignMeta(AbstractDesignMeta dmeta) {
		BusinessDataWriter.save(getDataEntityType(dmeta), new Object[] { dmeta });
	}

	/**
	 * Deletes the stored row of the design meta: a design row by its id, a locale row by its id and
	 * language.
	 */
	public void deleteDesignMeta(AbstractDesignMeta dmeta) {
		String table = getDataEntityType(dmeta).getAlias();
		SqlParameter id = new SqlParameter(":FID", Types.VARCHAR, dmeta.getId());
		if (dmeta instanceof DesignMetaL) {
			DB.execute(DBRoute.meta, "delete from " + table + " where FID = ? and FLOCALEID = ?", new Object[] { id,
					new SqlParameter(":FLOCALEID", Types.VARCHAR, ((DesignMetaL) dmeta).getLocaleId()) });
		} else {
			DB.execute(DBRoute.meta, "delete from " + table + " where FID = ?", new Object[] { id });
		}
	}

	private IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
		IDataEntityType dt = OrmUtils.getDataEntityType(dmeta.getClass());
		IDataEntityType det = MetadataReader.getGroupType(dt, appGroup);
		if (det != dt) {
			createGrayTable(dt.getAlias(), det.getAlias());
		}
		return det;
	}

	/**
	 * Creates the gray table outside the deploy's transaction, since a table definition commits the
	 * transaction it runs in.
	 */
	private static void createGrayTable(String table, String grayTable) {
		if (DB.exitsTable(DBRoute.meta, grayTable)) {
			return;
		}
		try (TXHandle h = TX.notSupported()) {
			DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS " + grayTable + " AS SELECT * FROM " + table + " WITH NO DATA");
			List<String> keys = DB.getPrimaryKeys(DBRoute.meta, table);
			if (!keys.isEmpty() && DB.getPrimaryKeys(DBRoute.meta, grayTable).isEmpty()) {
				for (String key : keys) {
					DB.execute(DBRoute.meta, "ALTER TABLE " + grayTable + " ALTER COLUMN " + key + " SET NOT NULL");
				}
				DB.execute(DBRoute.meta, "ALTER TABLE " + grayTable + " ADD PRIMARY KEY (" + String.join(",", keys) + ")");
			}
		}
	}
}
