package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A row of the design store: a metadata's number, its XML and the version it was deployed with.
 */
public abstract class AbstractDesignMeta {

	private String id;
	private String number;
	private String dataXml;
	/**
	 * Milliseconds since the epoch once deployMetadata has stamped it; 0 means the row has no
	 * version yet.
	 */
	private long version;

	@SimplePropertyAttribute(name = "Id", alias = "FID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Number", alias = "FNUMBER")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(name = "DataXml", alias = "FDATA")
	public String getDataXml() {
		return dataXml;
	}

	public void setDataXml(String dataXml) {
		this.dataXml = dataXml;
	}

	@SimplePropertyAttribute(name = "Version", alias = "FVERSION")
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * Prepares the row for a deploy: a row without a version is stamped with the deploy time.
	 */
	public void deployMetadata() {
		// Only 0 counts as unset. A version already on the row is kept, so calling this twice
		// stamps the row once.
		if (version == 0) {
			version = System.currentTimeMillis();
		}
	}
}
