package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The design row of a metadata in one language: its name and XML in that language.
 */
public abstract class DesignMetaL extends AbstractDesignMeta {

	/**
	 * The row's own key. Id holds the metadata id, which repeats across the rows of different
	 * languages.
	 */
	private String pkId;
	private String localeId;
	private String name;

	@SimplePropertyAttribute(name = "PkId", alias = "FPKID", isPrimaryKey = true)
	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	@SimplePropertyAttribute(name = "LocaleId", alias = "FLOCALEID")
	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	@SimplePropertyAttribute(name = "Name", alias = "FNAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
