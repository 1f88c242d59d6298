// Small stand-in for the platform's kd.bos.entity.FlexEntityType, written from this module's calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.flex.FlexProperty;

/**
 * The type of a flex field's data: a row of the flex data table holding the chosen values of the
 * flex properties; flexDataFormNumber is the number of the flex data form.
 */
public class FlexEntityType extends MainEntityType {

	private String flexDataFormNumber;
	private List<FlexProperty> flexProperties = new ArrayList<>();

	public String getFlexDataFormNumber() {
		return flexDataFormNumber;
	}

	public void setFlexDataFormNumber(String flexDataFormNumber) {
		this.flexDataFormNumber = flexDataFormNumber;
	}

	public List<FlexProperty> getFlexProperties() {
		return flexProperties;
	}

	public void setFlexProperties(List<FlexProperty> flexProperties) {
		this.flexProperties = flexProperties;
	}
}
