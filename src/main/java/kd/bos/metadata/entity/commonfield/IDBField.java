package kd.bos.metadata.entity.commonfield;

import java.util.List;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.SqlObject;
import kd.bos.db.SqlParameter;

/**
 * A column a field keeps in its entity's table: its DDL in CREATE TABLE and ALTER TABLE, and its
 * comment.
 */
public interface IDBField {

	String getFieldName();

	/**
	 * The column's type and default, e.g. "NVARCHAR(50) DEFAULT(' ') NOT NULL".
	 */
	String getColumnType();

	String getColumnComment();

	/**
	 * "name type," for a CREATE TABLE, or "" for a field with no column.
	 */
	default String getCreateTableFieldDesc() {
		String desc = genFieldDesc(this);
		// Fields with no column add nothing, so the CREATE TABLE list gets no stray comma.
		return desc.isEmpty() ? "" : desc + ",";
	}

	/**
	 * Adds the ALTER TABLE of the column and its comment when the table lacks the column.
	 */
	default void addAlterTableField(List<SqlObject> sqlList, String tableName, DbMetadataTable tableSchema, List<String> fieldsCommentSql) {
		String name = getFieldName();
		// With no schema known the column is always added; an existing column, matched by name,
		// adds nothing.
		if (StringUtils.isBlank(name) || (tableSchema != null
				&& tableSchema.getColumns().TryGetValue(name, new RefObject<DbMetadataColumn>()))) {
			return;
		}
		sqlList.add(new SqlObject(String.format("ALTER TABLE %s ADD %s;", tableName, genFieldDesc(this)), new SqlParameter[0]));
		// The comment is added only together with a new column.
		generateFieldsComment(tableName, fieldsCommentSql);
	}

	default void generateFieldsComment(String tableName, List<String> fieldsCommentSql) {
		if (StringUtils.isNotBlank(getFieldName())) {
			// Single quotes are doubled: "it's" becomes 'it''s'; without a name the field name is
			// the comment.
			String comment = getColumnComment() == null ? getFieldName() : getColumnComment().replace("'", "''");
			fieldsCommentSql.add(String.format("COMMENT ON COLUMN %1$s.%2$s IS '%3$s';", tableName, getFieldName(), comment));
		}
	}

	/**
	 * "name type" of the field's column, or "" when it has no column name.
	 */
	static String genFieldDesc(IDBField field) {
		return StringUtils.isBlank(field.getFieldName()) ? "" : field.getFieldName() + " " + field.getColumnType();
	}
}
