package kd.bos.metadata.dao;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * A data control table of a basedata, "&lt;main table&gt;&lt;suffix&gt;", created when missing: the
 * data's id (FDATAID, of the basedata's key type) and the org columns of the control.
 */
abstract class CreateBDCtrlTable {

	private final String suffix;
	private final String columns;

	CreateBDCtrlTable(String suffix, String columns) {
		this.suffix = suffix;
		this.columns = columns;
	}

	public void create(EntityMetadata entityMeta) {
		MainEntity root = entityMeta.getRootEntity();
		// Only a basedata root with a table gets control tables; anything else returns without a
		// change.
		if (!(root instanceof BaseEntity) || StringUtils.isBlank(root.getTableName())) {
			return;
		}
		String table = root.getTableName() + suffix;
		// A pk type of 0 means string ids, so VARCHAR(36); any other value gives BIGINT. FDATAID
		// must match the basedata's own key.
		String pkType = root.getPkType() == 0 ? "VARCHAR(36) DEFAULT ' '" : "BIGINT DEFAULT 0";
		// The existence check runs in the same statement, so calling create again does nothing
		// once the table exists.
		DB.execute(DBRoute.of(entityMeta.getDBRouteKey()), String.format("IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE "
				+ "KSQL_TABNAME = '%s') CREATE TABLE %s (FDATAID %s NOT NULL, %s)", table, table, pkType, columns));
	}
}
