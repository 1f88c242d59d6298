package kd.bos.metadata.deploy;

/**
 * How a package is deployed: the app group whose tables receive it; blank for the base tables.
 */
public class DeployParameter {

	/**
	 * Null by default, which counts as blank, so the base tables are used.
	 */
	private String appGroup;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}
}
