// Small stand-in for the platform's kd.bos.entity.param.ParamPublishObject, written from this module's calls.
package kd.bos.entity.param;

/**
 * Where a parameter form is published: the cloud and the app whose parameters it holds.
 */
public class ParamPublishObject {

	private String cloudId;
	private String appId;

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
