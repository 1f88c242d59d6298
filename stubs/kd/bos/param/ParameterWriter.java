// Small stand-in for the platform's kd.bos.param.ParameterWriter, written from this module's calls.
package kd.bos.param;

/**
 * Writes parameters; after a change the app's cached parameters are dropped, keyed "<cloud>_<app>".
 */
public class ParameterWriter {

	public static void removeParameterCache(String cloudId, String appId) {
		ParameterReader.cache("app").remove(cloudId + "_" + appId);
	}

	public static void removeBatchParameterCache(String cloudId, String appId) {
		ParameterReader.cache("batch").remove(cloudId + "_" + appId);
	}
}
