/*
 * Maps an entity's design row in t_meta_entitydesign. To DesignMeta's columns it adds the last
 * modifier, the modification time and an enabled flag, each bound to the column in its getter's
 * alias.
 */
package kd.bos.metadata.entity;

import java.util.Date;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * The design row of an entity in t_meta_entitydesign.
 */
@DataEntityTypeAttribute(tableName = "t_meta_entitydesign", dbRouteKey = "sys.meta")
public class DesignEntityMeta extends DesignMeta {

	private String modifierId;
	private Date modifyDate;
	/**
	 * A new bean is enabled unless set otherwise, and this primitive boolean cannot be null.
	 */
	private boolean enabled = true;

	@SimplePropertyAttribute(name = "ModifierId", alias = "FMODIFIERID")
	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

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
}
