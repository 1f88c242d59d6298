/*
 * Maps one row of t_meta_publishapp, on the sys.meta route, onto three string properties. FID keys
 * the row itself.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * An app an entity is published to, in t_meta_publishapp: the entity number and the app id.
 */
@DataEntityTypeAttribute(tableName = "t_meta_publishapp", dbRouteKey = "sys.meta")
public class PublishAppMeta {

	private String id;
	private String bizObjId;
	private String bizAppId;

	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * An entity published to several apps has one row per app, each with its own FID and this same
	 * value.
	 */
	@SimplePropertyAttribute(name = "BizObjId", alias = "FBizObjId")
	public String getBizObjId() {
		return bizObjId;
	}

	public void setBizObjId(String bizObjId) {
		this.bizObjId = bizObjId;
	}

	@SimplePropertyAttribute(name = "BizAppId", alias = "FBizAppId")
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
}
