// Small stand-in for the platform's kd.bos.service.InteTimeZone, written from this module's calls.
package kd.bos.service;

/**
 * Time-zone settings of date-time values.
 */
public class InteTimeZone {

	/** How a date-time field's value is converted between time zones; each has a code. */
	public enum TransType {
		NoTrans("0"), UserTimeZone("1"), OrgTimeZone("2");

		private final String code;

		TransType(String code) {
			this.code = code;
		}

		/** The type whose code or name is the value's text, or null. */
		public static TransType get(Object value) {
			String text = String.valueOf(value);
			for (TransType type : values()) {
				if (type.code.equals(text) || type.name().equalsIgnoreCase(text)) {
					return type;
				}
			}
			return null;
		}
	}
}
