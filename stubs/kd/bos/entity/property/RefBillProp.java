// Small stand-in for the platform's kd.bos.entity.property.RefBillProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * A bill-reference field's property: its base entity is the referenced bill (billEntityId, a bill number).
 */
public class RefBillProp extends BasedataProp {

	private boolean showOnlyAudited;

	public void setBillEntityId(String billEntityId) {
		setBaseEntityId(billEntityId);
	}

	public boolean isShowOnlyAudited() {
		return showOnlyAudited;
	}

	public void setShowOnlyAudited(boolean showOnlyAudited) {
		this.showOnlyAudited = showOnlyAudited;
	}
}
