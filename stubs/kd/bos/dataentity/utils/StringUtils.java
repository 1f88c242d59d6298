// Small stand-in for the platform's kd.bos.dataentity.utils.StringUtils, written from this module's calls.
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * A value is blank when it is null or its text is only white space; a non-string value is
	 * judged by its toString.
	 */
	public static boolean isBlank(Object o) {
		return o == null || o.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object o) {
		return !isBlank(o);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static String join(Object[] items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items[i] == null ? "" : items[i]);
		}
		return sb.toString();
	}

	/**
	 * Splits on the separator text itself (not a pattern); empty pieces are dropped.
	 */
	public static String[] split(String s, String separator) {
		if (s == null) {
			return null;
		}
		List<String> parts = new ArrayList<>();
		int from = 0;
		int at;
		while ((at = s.indexOf(separator, from)) >= 0) {
			if (at > from) {
				parts.add(s.substring(from, at));
			}
			from = at + separator.length();
		}
		if (from < s.length()) {
			parts.add(s.substring(from));
		}
		return parts.toArray(new String[0]);
	}
}
