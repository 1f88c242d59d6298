package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * A sub-entry whose rows are kept as JSON text in a column (JsonFieldName) of the parent entry's
 * table rather than in a table of their own.
 */
public class JsonSubEntryEntity extends SubEntryEntity {

	private String jsonFieldName;

	@SimplePropertyAttribute(name = "JsonFieldName")
	public String getJsonFieldName() {
		return jsonFieldName;
	}

	public void setJsonFieldName(String jsonFieldName) {
		this.jsonFieldName = jsonFieldName;
	}

	/**
	 * Adds the JSON column to the parent entry's table when the table lacks it.
	 */
	public void genAddSubEntryField(EntityMetadata entityMetadata) {
		EntityItem<?> parent = entityMetadata.getItemById(getParentId());
		// Does nothing when the parent is missing or not an entity, or when the JSON column or the
		// parent's table name is blank.
		if (!(parent instanceof Entity) || StringUtils.isBlank(jsonFieldName)
				|| StringUtils.isBlank(((Entity<?, ?>) parent).getTableName())) {
			return;
		}
		String table = ((Entity<?, ?>) parent).getTableName();
		String routeKey = entityMetadata.getDBRouteKey();
		DBRoute route = DBRoute.of(routeKey);
		// Alters only an existing table, and only when no column has the JSON column's name in any
		// letter case, so repeated runs add it once.
		if (DB.exitsTable(route, table) && DB.getColumnNames(route, table).stream().noneMatch(jsonFieldName::equalsIgnoreCase)) {
			DB.execute(route, String.format("ALTER TABLE %s ADD %s NCLOB NULL", table, jsonFieldName));
		}
	}
}
