/*
 * Maps one row of t_meta_permfunction, read and written through the sys.meta route, onto five
 * string properties by their column aliases.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A permission item of an entity, in t_meta_permfunction: the design entity id, the entity number,
 * the permission item and the entity's app.
 */
@DataEntityTypeAttribute(tableName = "t_meta_permfunction", dbRouteKey = "sys.meta")
public class PermissionMeta {

	private String id;
	private String entityId;
	private String entityNumber;
	private String permItemId;
	private String bizAppId;

	/**
	 * FID is the key of this permission row itself, not the id of the entity.
	 */
	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The entity's design id goes in FDEntityTypeId and its number goes in FEntityTypeId; the two
	 * column names differ by one letter, so mixing them up puts a number where an id belongs.
	 */
	@SimplePropertyAttribute(name = "EntityId", alias = "FDEntityTypeId")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute(name = "EntityNumber", alias = "FEntityTypeId")
	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	@SimplePropertyAttribute(name = "PermItemId", alias = "FPermItemId")
	public String getPermItemId() {
		return permItemId;
	}

	public void setPermItemId(String permItemId) {
		this.permItemId = permItemId;
	}

	@SimplePropertyAttribute(name = "BizAppId", alias = "FBizAppId")
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
}
