// Small stand-in for the platform's kd.bos.entity.flex.CreateFlexMetaArgs, written from this module's calls.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

/**
 * What a flex form is built for: the form and flex field it belongs to, the flex type, the flex
 * properties shown (by id, in order) and those offering frequent values.
 */
public class CreateFlexMetaArgs {

	private String formNumber;
	private String flexFieldKey;
	private int flexTypeId;
	private List<Long> propertyIds = new ArrayList<>();
	private List<Long> showFrequentIds = new ArrayList<>();

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getFlexFieldKey() {
		return flexFieldKey;
	}

	public void setFlexFieldKey(String flexFieldKey) {
		this.flexFieldKey = flexFieldKey;
	}

	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	public List<Long> getPropertyIds() {
		return propertyIds;
	}

	public void setPropertyIds(List<Long> propertyIds) {
		this.propertyIds = propertyIds;
	}

	public List<Long> getShowFrequentIds() {
		return showFrequentIds;
	}
}
