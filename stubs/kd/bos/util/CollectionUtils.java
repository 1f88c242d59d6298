// Small stand-in for the platform's kd.bos.util.CollectionUtils, written from this module's calls.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}
}
