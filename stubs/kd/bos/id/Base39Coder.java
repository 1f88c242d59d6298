// Small stand-in for the platform's kd.bos.id.Base39Coder, written from this module's calls.
package kd.bos.id;

/**
 * Writes ids in base 39: digits, upper-case letters and "+/=".
 */
public class Base39Coder {

	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+/=";

	/** The id read as an unsigned number. */
	public static String toString(long id) {
		StringBuilder sb = new StringBuilder();
		do {
			sb.append(DIGITS.charAt((int) Long.remainderUnsigned(id, 39)));
			id = Long.divideUnsigned(id, 39);
		} while (id != 0);
		return sb.reverse().toString();
	}
}
