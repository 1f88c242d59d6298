/*
 * Maps a form's design row in t_meta_formdesign, routed by sys.meta, onto properties. Each
 * getter's SimplePropertyAttribute gives the property name and, through its alias, the column,
 * such as EntityId to FENTITYID. Enabled, Extended and Inherit start true, so a row built in code
 * without setting them has all three true. The other fields start null.
 */
package kd.bos.metadata.form;

import java.util.Date;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * The design row of a form in t_meta_formdesign, with the entity it shows.
 */
@DataEntityTypeAttribute(tableName = "t_meta_formdesign", dbRouteKey = "sys.meta")
public class DesignFormMeta extends DesignMeta {

	/**
	 * Id of the entity the form shows; its value is not checked here.
	 */
	private String entityId;
	private String modifierId;
	private Date modifyDate;
	private boolean enabled = true;
	private String isvSign;
	private boolean extended = true;
	private boolean inherit = true;

	@SimplePropertyAttribute(name = "EntityId", alias = "FENTITYID")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute(name = "ModifierId", alias = "FMODIFIERID")
	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	/**
	 * The Date is held by reference, and the getter returns that same object, so changing it
	 * changes this row.
	 */
	@SimplePropertyAttribute(name = "ModifyDate", alias = "FMODIFYDATE")
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute(name = "Enabled", alias = "FENABLED")
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(name = "IsvSign", alias = "FISVSIGN")
	public String getIsvSign() {
		return isvSign;
	}

	public void setIsvSign(String isvSign) {
		this.isvSign = isvSign;
	}

	@SimplePropertyAttribute(name = "Extended", alias = "FEXTENDED")
	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	@SimplePropertyAttribute(name = "Inherit", alias = "FINHERIT")
	public boolean isInherit() {
		return inherit;
	}

	public void setInherit(boolean inherit) {
		this.inherit = inherit;
	}
}
