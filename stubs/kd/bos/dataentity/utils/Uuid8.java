// Small stand-in for the platform's kd.bos.dataentity.utils.Uuid8, written from this module's calls.
package kd.bos.dataentity.utils;

public final class Uuid8 {

	private Uuid8() {
	}

	/**
	 * A random id of 8 letters and digits.
	 */
	public static String generateShortUuid() {
		return Uuid16.random(8);
	}
}
