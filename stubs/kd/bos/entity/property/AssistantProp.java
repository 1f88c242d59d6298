// Small stand-in for the platform's kd.bos.entity.property.AssistantProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * An assistant-data field's property: basedata of one assistant data type.
 */
public class AssistantProp extends BasedataProp {

	private String asstTypeId;

	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}
}
