// Small stand-in for the platform's kd.bos.entity.BOSRuntime, written from this module's calls.
package kd.bos.entity;

/**
 * The platform's version (system property kd.bos.version) and the id of its own cloud (system
 * property kd.bos.cloud.id).
 */
public class BOSRuntime {

	public static String getVersion() {
		return System.getProperty("kd.bos.version", "1.0");
	}

	public static boolean isBOSCloud(String cloudId) {
		return cloudId != null && cloudId.equals(System.getProperty("kd.bos.cloud.id", "bos"));
	}
}
