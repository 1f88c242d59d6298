// Small stand-in for the platform's kd.bos.entity.property.org.OrgRelationConfig, written from this module's calls.
package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A relation a bill keeps between its main org field and another org field, of a kind of org
 * relation (e.g. sales to settlement).
 */
public class OrgRelationConfig {

	private String relationType;
	private String orgField;
	private String relOrgField;

	@SimplePropertyAttribute
	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	@SimplePropertyAttribute
	public String getOrgField() {
		return orgField;
	}

	public void setOrgField(String orgField) {
		this.orgField = orgField;
	}

	@SimplePropertyAttribute
	public String getRelOrgField() {
		return relOrgField;
	}

	public void setRelOrgField(String relOrgField) {
		this.relOrgField = relOrgField;
	}
}
