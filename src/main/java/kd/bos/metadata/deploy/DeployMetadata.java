package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.AbstractDesignMeta;

/**
 * A deploy package of a form: its design rows (form, entity and their locale rows), each with the
 * metadata XML it holds, and the app and business unit the form is placed in.
 */
public class DeployMetadata {

	/**
	 * The property names below are the element names in the package XML; renaming one breaks
	 * packages already written.
	 */
	private String id;
	private String masterId;
	/**
	 * Defaults to 0 when the package has no Version.
	 */
	private long version;
	private String bizappId;
	private String bizunitId;
	private boolean multilanguage;
	/**
	 * Starts empty, so a package with no rows gives an empty list, not null.
	 */
	private List<AbstractDesignMeta> designMetas = new ArrayList<>();

	/**
	 * The binder that reads and writes a package as XML.
	 */
	public static DcBinder getDCBinder() {
		// A new binder on every call.
		return new DeployMetadataBinder();
	}

	@SimplePropertyAttribute(name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "MasterId")
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	@SimplePropertyAttribute(name = "Version")
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@SimplePropertyAttribute(name = "BizappId")
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	@SimplePropertyAttribute(name = "BizunitId")
	public String getBizunitId() {
		return bizunitId;
	}

	public void setBizunitId(String bizunitId) {
		this.bizunitId = bizunitId;
	}

	/**
	 * True for a package of locale rows only.
	 */
	@SimplePropertyAttribute(name = "Multilanguage")
	public boolean isMultilanguage() {
		return multilanguage;
	}

	public void setMultilanguage(boolean multilanguage) {
		this.multilanguage = multilanguage;
	}

	@CollectionPropertyAttribute(name = "DesignMetas", collectionItemPropertyType = AbstractDesignMeta.class)
	public List<AbstractDesignMeta> getDesignMetas() {
		return designMetas;
	}

	public void setDesignMetas(List<AbstractDesignMeta> designMetas) {
		this.designMetas = designMetas;
	}
}
