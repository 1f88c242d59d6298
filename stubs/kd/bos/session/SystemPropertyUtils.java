// Small stand-in for the platform's kd.bos.session.SystemPropertyUtils, written from this module's calls.
package kd.bos.session;

/**
 * Tenant settings, read from system properties: "<tenant>.<key>", else "<key>".
 */
public class SystemPropertyUtils {

	/** True when the setting is "true"; false when it is unset. */
	public static boolean getBooleanExt(String tenantId, String key) {
		return Boolean.parseBoolean(System.getProperty(tenantId + "." + key, System.getProperty(key)));
	}
}
