// Small stand-in for the platform's kd.bos.entity.ObjectTypeRef, written from this module's calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One reference from a field of an entity (table and column) to another object type, stored so
 * that the referenced data can check who uses it.
 */
@DataEntityTypeAttribute(tableName = "T_META_OBJECTTYPEREF", dbRouteKey = "sys.meta")
public class ObjectTypeRef {

	private long id;
	private String entityId;
	private String objectTypeId;
	private String refEntityId;
	private String refObjectTypeId;
	private String tableName;
	private String fieldName;
	private String asstTypeId;
	private String sqlLoadIdByTime;

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID")
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FEntityId")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute(alias = "FObjectTypeId")
	public String getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(String objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	@SimplePropertyAttribute(alias = "FRefEntityId")
	public String getRefEntityId() {
		return refEntityId;
	}

	public void setRefEntityId(String refEntityId) {
		this.refEntityId = refEntityId;
	}

	@SimplePropertyAttribute(alias = "FRefObjectTypeId")
	public String getRefObjectTypeId() {
		return refObjectTypeId;
	}

	public void setRefObjectTypeId(String refObjectTypeId) {
		this.refObjectTypeId = refObjectTypeId;
	}

	@SimplePropertyAttribute(alias = "FTableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@SimplePropertyAttribute(alias = "FFieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(alias = "FAsstTypeId")
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	@SimplePropertyAttribute(alias = "FSqlLoadIdByTime")
	public String getSqlLoadIdByTime() {
		return sqlLoadIdByTime;
	}

	public void setSqlLoadIdByTime(String sqlLoadIdByTime) {
		this.sqlLoadIdByTime = sqlLoadIdByTime;
	}
}
