/*
 * A basedata field whose runtime property is an AssistantProp tied to one assistant data type id.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;

/**
 * A field holding an assistant data item of one assistant data type.
 */
public class AssistantField extends BasedataField {

	private String asstTypeId;

	@SimplePropertyAttribute(name = "AsstTypeId")
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		// Returned as a BasedataProp. asstTypeId is copied even when null, and
		// buildDynamicProperty then passes the prop to setDynamicProperty.
		AssistantProp prop = new AssistantProp();
		prop.setAsstTypeId(asstTypeId);
		return prop;
	}
}
