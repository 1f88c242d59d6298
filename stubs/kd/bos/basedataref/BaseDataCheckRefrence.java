// Small stand-in for the platform's kd.bos.basedataref.BaseDataCheckRefrence, written from this module's calls.
package kd.bos.basedataref;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Keeps the reference table of a basedata, <base table>_R: one row a referenced basedata key, referring
 * entity and field.
 */
public class BaseDataCheckRefrence {

	/** Creates the basedata's reference table unless it exists; nothing for a basedata without a table. */
	public void createRefTable(DBRoute route, BaseDataRefenceKey key) {
		if (StringUtils.isBlank(key.getBaseTableName())) {
			return;
		}
		String refTable = key.getBaseTableName() + "_R";
		if (DB.exitsTable(route, refTable)) {
			return;
		}
		String pk = StringUtils.isBlank(key.getBasePKFieldName()) ? "FID" : key.getBasePKFieldName();
		String pkType = key.getBasePKFieldType() == 0 ? "VARCHAR(36)" : "BIGINT";
		DB.execute(route, "CREATE TABLE " + refTable + " (" + pk + " " + pkType + " NOT NULL, FREFENTITY VARCHAR(100) NOT NULL, "
				+ "FREFFIELD VARCHAR(100) NOT NULL, PRIMARY KEY (" + pk + ", FREFENTITY, FREFFIELD))");
	}
}
