// Small stand-in for the platform's kd.bos.entity.property.OrgProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * An organization field's property; orgFunc is the number of the organization function it is limited to.
 */
public class OrgProp extends BasedataProp {

	private String orgFunc;

	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}
}
