/*
 * Maps the main design row's columns onto properties through the aliases in
 * SimplePropertyAttribute. AbstractMetadata.setDesignMeta fills these properties before a row is
 * written, and convertFromDesignMeta copies them back after a row is read; number, XML and version
 * come from AbstractDesignMeta.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The design row of a metadata: its id, the metadata it extends or inherits, its app and its model type.
 */
public abstract class DesignMeta extends AbstractDesignMeta {

	/**
	 * Stored in FTYPE. BillTypeReader finds a bill's inheriting layouts as rows with FTYPE '1'
	 * whose FPARENTID is the FID of the bill's own form.
	 */
	private String devType;
	/**
	 * AbstractMetadata.setDesignMeta writes the metadata's own id here when the metadata has no
	 * master id, so a row it builds has a null master id only when its id is null too.
	 */
	private String masterId;
	private String parentId;
	private String inheritPath;
	private String bizappId;
	private String modelType;
	private String isv;
	private boolean template;

	/**
	 * Declares the inherited Id property again so that FID is marked as the row's primary key; the
	 * setter stays the inherited one.
	 */
	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return super.getId();
	}

	@SimplePropertyAttribute(name = "DevType", alias = "FTYPE")
	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	@SimplePropertyAttribute(name = "MasterId", alias = "FMASTERID")
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	@SimplePropertyAttribute(name = "ParentId", alias = "FPARENTID")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@SimplePropertyAttribute(name = "InheritPath", alias = "FINHERITPATH")
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	@SimplePropertyAttribute(name = "BizappId", alias = "FBIZAPPID")
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	@SimplePropertyAttribute(name = "ModelType", alias = "FMODELTYPE")
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	@SimplePropertyAttribute(name = "Isv", alias = "FISV")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	@SimplePropertyAttribute(name = "Template", alias = "FISTEMPLATE")
	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}
}
