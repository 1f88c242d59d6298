/*
 * Maps one row of T_META_APPRUNTIME_L onto a bean that the ORM reads and writes through the
 * aliases on its getters. FPKID is the row's own key. FAPPID ties the row to its app and FLOCALEID
 * to its language.
 */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The name and description of a published app in one language, in T_META_APPRUNTIME_L.
 */
@DataEntityTypeAttribute(tableName = "T_META_APPRUNTIME_L", dbRouteKey = "sys.meta")
public class AppRuntimeMetaL {

	/**
	 * This is the row's primary key, separate from the app id, so one app can have several rows
	 * told apart by locale.
	 */
	private String pkid;
	private String appid;
	private String localeid;
	private String name;
	private String description;

	@SimplePropertyAttribute(name = "Pkid", alias = "FPKID", isPrimaryKey = true)
	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	/**
	 * Not a key, so the same app id repeats across this app's locale rows.
	 */
	@SimplePropertyAttribute(name = "Appid", alias = "FAPPID")
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@SimplePropertyAttribute(name = "Localeid", alias = "FLOCALEID")
	public String getLocaleid() {
		return localeid;
	}

	public void setLocaleid(String localeid) {
		this.localeid = localeid;
	}

	@SimplePropertyAttribute(name = "Name", alias = "FNAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "Description", alias = "FDESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
