package kd.bos.metadata.deploy.gray;

import java.sql.Types;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetadataReader;

/**
 * Writes the design rows of a deploy into the tables of their classes, or, for a gray app group,
 * into the group's copies of those tables, named "&lt;table&gt;_&lt;group&gt;".
 */
public class GrayDeployMetadataWriter {

	private final String appGroup;

	public GrayDeployMetadataWriter(String appGroup) {
		this.appGroup = appGroup;
	}

	public void saveDesignMeta(AbstractDesignMeta dmeta) {
		// Saved through the group's type, so the row goes to the group's table when there is a
		// group.
		BusinessDataWriter.save(getDataEntityType(dmeta), new Object[] { dmeta });
	}

	/**
	 * Deletes the stored row of the design meta: a design row by its id, a locale row by its id and
	 * language.
	 */
	public void deleteDesignMeta(AbstractDesignMeta dmeta) {
		// The table name is joined into the SQL, while the ids are bound as parameters.
		String table = getDataEntityType(dmeta).getAlias();
		SqlParameter id = new SqlParameter(":FID", Types.VARCHAR, dmeta.getId());
		if (dmeta instanceof DesignMetaL) {
			// Locale rows share the id of their design row, so the language keeps the other
			// languages' rows.
			DB.execute(DBRoute.meta, "delete from " + table + " where FID = ? and FLOCALEID = ?", new Object[] { id,
					new SqlParameter(":FLOCALEID", Types.VARCHAR, ((DesignMetaL) dmeta).getLocaleId()) });
		} else {
			// A design row is removed by its id alone.
			DB.execute(DBRoute.meta, "delete from " + table + " where FID = ?", new Object[] { id });
		}
	}

	private IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
		return MetadataReader.getGroupType(OrmUtils.getDataEntityType(dmeta.getClass()), appGroup);
	}
}
