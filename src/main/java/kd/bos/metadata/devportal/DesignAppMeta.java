/*
 * Maps an app's design row in t_meta_bizapp. To the columns DesignMeta maps, it adds the
 * description, industry, referenced app, and last modifier and modification time. Each field is
 * bound to the column named in its getter's alias.
 */
package kd.bos.metadata.devportal;

import java.util.Date;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * The design row of an app in t_meta_bizapp.
 */
@DataEntityTypeAttribute(tableName = "t_meta_bizapp", dbRouteKey = "sys.meta")
public class DesignAppMeta extends DesignMeta {

	private String description;
	/**
	 * The boxed Long lets a row with no industry hold null instead of 0.
	 */
	private Long industryId;
	private String refAppId;
	private String modifier;
	private Date modifyDate;

	@SimplePropertyAttribute(name = "Description", alias = "FDESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The ORM reads this getter's alias to bind FINDUSTRYID, and it returns null while the
	 * industry is unset.
	 */
	@SimplePropertyAttribute(name = "IndustryId", alias = "FINDUSTRYID")
	public Long getIndustryId() {
		return industryId;
	}

	public void setIndustryId(Long industryId) {
		this.industryId = industryId;
	}

	@SimplePropertyAttribute(name = "RefAppId", alias = "FREFAPPID")
	public String getRefAppId() {
		return refAppId;
	}

	public void setRefAppId(String refAppId) {
		this.refAppId = refAppId;
	}

	/**
	 * The modifier is kept as a String in FMODIFIERID, while the industry id is numeric.
	 */
	@SimplePropertyAttribute(name = "Modifier", alias = "FMODIFIERID")
	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	@SimplePropertyAttribute(name = "ModifyDate", alias = "FMODIFYDATE")
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
