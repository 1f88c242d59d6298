package kd.bos.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * Design metadata of a form, an entity or an app. It is kept as XML in a design row (DesignMeta,
 * plus a DesignMetaL row per language) and built into runtime metadata. An extension (dev type
 * "2") names the metadata it extends as its parent and holds only what differs from it.
 */
public abstract class AbstractMetadata implements ISupportInitialize {

	private String id;
	private String parentId;
	private String masterId;
	/**
	 * Starts as "0" to match the DefaultValueAttribute on getDevType, so new metadata is its own,
	 * not an extension.
	 */
	private String devType = "0";
	private String modelType;
	private String isv;
	private String isvSign;
	private String inheritPath;
	private String bizappId;
	private String subSysId;
	/**
	 * There is no setter, so only convertFromDesignMeta sets this. Metadata built in memory keeps
	 * 0, and setDesignMeta writes that 0 onto the row for deployMetadata to replace.
	 */
	private long version;
	private boolean runtime;
	/**
	 * Starts true to match the DefaultValueAttribute on isEnableGlobalExtLimits.
	 */
	private boolean enableGlobalExtLimits = true;
	private MetaBuildContext buildContext;
	/**
	 * Errors of a build are collected here instead of thrown. getBuildErrors hands out this live
	 * list, not a copy.
	 */
	private List<ErrorInfo> buildErrors = new ArrayList<>();

	@SimplePropertyAttribute(name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "ParentId")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@SimplePropertyAttribute(name = "MasterId")
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	/**
	 * "0" for metadata of its own, "1" for a copy inheriting its parent, "2" for an extension.
	 */
	@SimplePropertyAttribute(name = "DevType")
	@DefaultValueAttribute("0")
	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	@SimplePropertyAttribute(name = "ModelType")
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	@SimplePropertyAttribute(name = "Isv")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	/**
	 * Unlike the properties around it, this has no SimplePropertyAttribute. It is not copied to or
	 * from the design row.
	 */
	public String getIsvSign() {
		return isvSign;
	}

	public void setIsvSign(String isvSign) {
		this.isvSign = isvSign;
	}

	@SimplePropertyAttribute(name = "InheritPath")
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	@SimplePropertyAttribute(name = "BizappId")
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	@SimplePropertyAttribute(name = "SubSysId")
	public String getSubSysId() {
		return subSysId;
	}

	public void setSubSysId(String subSysId) {
		this.subSysId = subSysId;
	}

	@SimplePropertyAttribute(name = "EnableGlobalExtLimits")
	@DefaultValueAttribute("true")
	public boolean isEnableGlobalExtLimits() {
		return enableGlobalExtLimits;
	}

	public void setEnableGlobalExtLimits(boolean enableGlobalExtLimits) {
		this.enableGlobalExtLimits = enableGlobalExtLimits;
	}

	/**
	 * The version of the design row the metadata was read from, kept when it is written back.
	 */
	public long getMergeVersion() {
		return version;
	}

	/**
	 * True when the metadata was read for building runtime metadata, with its extensions merged.
	 */
	public boolean isRuntime() {
		return runtime;
	}

	public void setRuntime(boolean runtime) {
		this.runtime = runtime;
	}

	public MetaBuildContext getBuildContext() {
		return buildContext;
	}

	public void setBuildContext(MetaBuildContext buildContext) {
		this.buildContext = buildContext;
	}

	public List<ErrorInfo> getBuildErrors() {
		return buildErrors;
	}

	public void addError(ErrorInfo errorInfo) {
		buildErrors.add(errorInfo);
	}

	public abstract String getKey();

	public abstract LocaleString getName();

	public abstract IDataEntityType getDesingerMetaType();

	public abstract IDataEntityType getDesingerMetaLType();

	public abstract boolean isInitialized();

	/**
	 * Fills the texts of the metadata's resources after it is read.
	 */
	protected abstract void fillTermRes();

	/**
	 * Writes texts per language (element id to property to text) onto the elements.
	 */
	public abstract void fillTermRes(Map<String, Map<String, Object>> map);

	/**
	 * A design row of this metadata's kind holding the XML.
	 */
	public DesignMeta convertToDesignMeta(String xml) {
		// The row's concrete class comes from the subclass's designer type. The cast requires that
		// type to create a DesignMeta.
		DesignMeta designMeta = (DesignMeta) getDesingerMetaType().createInstance();
		setDesignMeta(designMeta);
		designMeta.setDataXml(xml);
		return designMeta;
	}

	/**
	 * A locale row of this metadata's kind holding the XML of one language.
	 */
	public DesignMetaL convertToDesignMetaL(String localeId, String xml) {
		DesignMetaL designMetaL = (DesignMetaL) getDesingerMetaLType().createInstance();
		setDesignMetaL(localeId, designMetaL);
		designMetaL.setDataXml(xml);
		return designMetaL;
	}

	protected void setDesignMeta(DesignMeta designMeta) {
		designMeta.setId(id);
		designMeta.setDevType(devType);
		// Metadata without a master is its own master, so the row's master id is not null while
		// the id is set.
		designMeta.setMasterId(masterId == null ? id : masterId);
		designMeta.setParentId(parentId);
		designMeta.setInheritPath(inheritPath);
		designMeta.setModelType(modelType);
		designMeta.setIsv(isv);
		designMeta.setBizappId(bizappId);
		// Writes back the version the metadata was read with, or 0 for new metadata. No new
		// version is made here.
		designMeta.setVersion(version);
	}

	/**
	 * The locale row repeats the metadata's id and version. Its PkId, number and name are not set
	 * here.
	 */
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		designMetaL.setId(id);
		designMetaL.setLocaleId(localeId);
		designMetaL.setVersion(version);
	}

	/**
	 * Takes over what the design row knows beside the XML.
	 */
	public void convertFromDesignMeta(DesignMeta designMeta) {
		setId(designMeta.getId());
		setDevType(designMeta.getDevType());
		setMasterId(designMeta.getMasterId());
		setParentId(designMeta.getParentId());
		setInheritPath(designMeta.getInheritPath());
		setModelType(designMeta.getModelType());
		setIsv(designMeta.getIsv());
		setBizappId(designMeta.getBizappId());
		// Assigned to the field because there is no setter. getMergeVersion returns this value.
		this.version = designMeta.getVersion();
		// Runs last so the subclass sees the id, types and version already taken over from the
		// row.
		fillTermRes();
	}

	/**
	 * The designer's view of the metadata; subclasses add their controls and trees.
	 */
	public Map<String, Object> buildDesignMeta(String lang) {
		// A new map on each call, so subclasses can add to what super returns. Null properties are
		// still put, as keys with null values.
		Map<String, Object> meta = new HashMap<>();
		meta.put("key", getKey());
		meta.put("modelType", modelType);
		meta.put("parentId", parentId);
		meta.put("masterId", masterId);
		meta.put("isv", isv);
		meta.put("bizappId", bizappId);
		return meta;
	}
}
