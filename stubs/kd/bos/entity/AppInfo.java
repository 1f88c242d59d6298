// Small stand-in for the platform's kd.bos.entity.AppInfo, written from this module's calls.
package kd.bos.entity;

/**
 * An app as the metadata builders see it: its id, number, the cloud it belongs to and its developer.
 */
public class AppInfo {

	private String id;
	private String number;
	private String cloudId;
	private String isv;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
}
