/*
 * Maps one locale row of T_META_MENURUNTIME_L through the aliases on its getters. FPKID keys the
 * row, while FID holds the menu's id. A menu can therefore have several such rows, told apart by
 * FLOCALEID.
 */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The name, description and form name of a published menu in one language, in T_META_MENURUNTIME_L;
 * FID is the menu's id.
 */
@DataEntityTypeAttribute(tableName = "T_META_MENURUNTIME_L", dbRouteKey = "sys.meta")
public class MenuRuntimeMetaL {

	private String pkid;
	/**
	 * Not this row's key: it is the id of the MenuRuntimeMeta the texts belong to, and it repeats
	 * across locales.
	 */
	private String id;
	private String localeid;
	private String name;
	private String description;
	/**
	 * Name of the form the menu opens, kept per language beside the menu's own name and
	 * description.
	 */
	private String formname;

	@SimplePropertyAttribute(name = "Pkid", alias = "FPKID", isPrimaryKey = true)
	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	@SimplePropertyAttribute(name = "Id", alias = "FID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	@SimplePropertyAttribute(name = "Formname", alias = "FFORMNAME")
	public String getFormname() {
		return formname;
	}

	public void setFormname(String formname) {
		this.formname = formname;
	}
}
