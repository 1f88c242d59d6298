// Small stand-in for the platform's kd.bos.dataentity.resource.SubSystemType, written from this module's calls.
package kd.bos.dataentity.resource;

/**
 * Names of the sub-systems whose resource files hold texts.
 */
public class SubSystemType {

	public static final String BOS = "bos";
}
